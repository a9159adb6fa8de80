/*
 * Shows a small image of the latest picture in a corner of the camera screen. The constructor
 * calls show() at once, so ViewManager builds the square ImageView through getView and adds it to
 * RemoteCamera's normal layer. UpdateThumbnail decodes a reduced copy of a stored picture from its
 * content URI and hands the bitmap to the UI thread. onRelease drops the view reference, so
 * updates that arrive after release change nothing.
 */
package com.cyrero.movebond.bleTask.camera.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Small image of the last picture taken, in a corner of the camera screen.
 */
public class ThumbnailManager extends ViewManager {
    private static final String TAG = "ThumbnailManager";
    private static final int THUMBNAIL_DP = 64;

    private ImageView mThumbnailView;

    public ThumbnailManager(RemoteCamera context) {
        super(context);
        show();
    }

    @Override
    protected View getView() {
        // 64 dp turned into pixels; at density 2.0 the view is 128 by 128 px.
        int size = (int) (THUMBNAIL_DP * mContext.getResources().getDisplayMetrics().density);
        mThumbnailView = new ImageView(mContext);
        mThumbnailView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        mThumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mThumbnailView;
    }

    /**
     * Loads a small copy of the stored picture; may be called off the UI thread.
     */
    public void UpdateThumbnail(Uri uri) {
        if (uri == null) {
            return;
        }
        Bitmap thumbnail = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes every eighth pixel each way, so a 4000x3000 picture becomes 500x375, one
            // sixty-fourth of the memory.
            options.inSampleSize = 8;
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            if (in != null) {
                thumbnail = BitmapFactory.decodeStream(in, null, options);
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "UpdateThumbnail " + uri, e);
        }
        final Bitmap bitmap = thumbnail;
        // Views may be touched only on the UI thread; the null check there skips the update when
        // release ran in between.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mThumbnailView != null && bitmap != null) {
                    mThumbnailView.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Lets a pending UI runnable find no view and do nothing instead of setting a bitmap on a
        // removed view.
        mThumbnailView = null;
    }
}
