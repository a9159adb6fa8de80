/*
 * onCreate reads the crop extras and decodes the picture, then hands it to a CropView that keeps
 * the frame in the loaded bitmap's pixel coordinates. save reads that frame back and cuts it from
 * the same bitmap. When the picture was downsampled on load, the saved crop therefore comes from
 * the smaller copy, not the full-resolution source. CropView maps bitmap pixels to the screen with
 * one fit scale and offset. Every drag and pinch ends in keepInside, so save can pass the frame
 * straight to Bitmap.createBitmap.
 */
package com.cyrero.movebond.models.me.crop_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cyrero.movebond.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture of the intent's data Uri, as the system crop screen is asked: a frame of
 * aspectX:aspectY that the user drags and pinches, scaled to outputX x outputY on save. The result
 * is written as PNG to the file of the "output" Uri, and also returned as the "data" bitmap when
 * return-data is set; the activity then finishes with RESULT_OK.
 */
public class CropActivity4 extends Activity {

    private static final String TAG = "CropActivity4";
    /**
     * Pictures are loaded at most this large on their longer side.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Decoded picture, possibly downsampled; both the crop frame and save work in its pixels.
     */
    private Bitmap mBitmap;
    private CropView mCropView;
    /**
     * Aspect defaults to 1:1; outputX or outputY left at 0 means save keeps the cropped size
     * unscaled.
     */
    private int mAspectX, mAspectY, mOutputX, mOutputY;
    /**
     * When no output Uri is given, save writes no file and the result carries no data Uri.
     */
    private Uri mOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Intent intent = getIntent();
        mAspectX = intent.getIntExtra("aspectX", 1);
        mAspectY = intent.getIntExtra("aspectY", 1);
        mOutputX = intent.getIntExtra("outputX", 0);
        mOutputY = intent.getIntExtra("outputY", 0);
        mOutput = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // Null here means no Uri or a failed decode; the activity cancels before CropView is
        // built, because CropView's constructor reads mBitmap.
        mBitmap = loadBitmap(intent.getData());
        if (mBitmap == null) {
            Toast.makeText(this, R.string.crop_no_image, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Must come after mBitmap is set, since the constructor sizes the initial frame from it.
        mCropView = new CropView(this);
        ((FrameLayout) findViewById(R.id.crop_fl)).addView(mCropView);
        findViewById(R.id.crop_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Decodes in two passes: bounds only, then the real decode with a power-of-two sample size.
     * For example, 5000x3000 gives 5000 > 2048 and 2500 > 2048, but 1250 fits, so sample 4 yields
     * about 1250x750.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened again for the second decode because the bounds pass has
            // consumed it.
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // If the bounds could not be read, outWidth and outHeight are -1 and the loop ends at
            // once; the second decode then returns null, which onCreate treats as no image.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "loadBitmap " + uri, e);
            return null;
        }
    }

    private void save() {
        RectF crop = mCropView.mCrop;
        // The frame is rounded to whole pixels, and width and height are kept at least 1 so
        // createBitmap gets a non-empty size.
        Bitmap cropped = Bitmap.createBitmap(mBitmap, Math.round(crop.left), Math.round(crop.top),
                Math.max(1, Math.round(crop.width())), Math.max(1, Math.round(crop.height())));
        // Scaling ignores the frame's aspect, so an output size of another ratio stretches the
        // picture; a 600x600 frame with output 200x200 shrinks by a third.
        if (mOutputX > 0 && mOutputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
        }
        Intent result = new Intent();
        // A failed write cancels the whole result, even when return-data was requested.
        if (mOutput != null) {
            try {
                // the callers' outputs are files
                OutputStream out = new FileOutputStream(mOutput.getPath());
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "save " + mOutput, e);
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            result.setData(mOutput);
        }
        if (getIntent().getBooleanExtra("return-data", false)) {
            result.putExtra("data", cropped);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The picture fitted into the view with the crop frame over it. The frame is kept in the
     * picture's pixels, so it never depends on the view's size.
     */
    private class CropView extends View {
        /**
         * The frame in bitmap pixels; save reads it directly, and onDraw draws it under the
         * bitmap-to-view transform.
         */
        private RectF mCrop;
        /**
         * These hold scale 1 and offset 0 until onSizeChanged sets them from the view size.
         */
        private float mScale = 1, mLeft, mTop;  //图片到视图的缩放和偏移
        /**
         * Last pointer position in view pixels, used to turn moves into drag deltas.
         */
        private float mLastX, mLastY;
        private Paint mShadePaint = new Paint();
        private Paint mFramePaint = new Paint();
        private ScaleGestureDetector mScaleDetector;

        CropView(Context context) {
            super(context);
            float width = mBitmap.getWidth();
            float height = mBitmap.getHeight();
            // the largest frame of the asked aspect, in the middle of the picture
            float cropWidth = Math.min(width, height * mAspectX / mAspectY);
            float cropHeight = cropWidth * mAspectY / mAspectX;
            mCrop = new RectF((width - cropWidth) / 2, (height - cropHeight) / 2,
                    (width + cropWidth) / 2, (height + cropHeight) / 2);
            mShadePaint.setColor(0x99000000);
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStyle(Paint.Style.STROKE);
            // Pinch steps reach resize as relative factors, each applied to the current frame
            // width.
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    resize(detector.getScaleFactor());
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The smaller ratio makes the whole picture fit and centres it. For example, a
            // 1080x1600 view and a 1250x750 bitmap give scale 0.864, a 1080x648 image and mTop =
            // (1600-648)/2 = 476.
            mScale = Math.min(w * 1f / mBitmap.getWidth(), h * 1f / mBitmap.getHeight());
            mLeft = (w - mBitmap.getWidth() * mScale) / 2;
            mTop = (h - mBitmap.getHeight() * mScale) / 2;
            // The stroke is divided by the scale because onDraw scales the canvas, which keeps the
            // line about 3 view pixels wide.
            mFramePaint.setStrokeWidth(3 / mScale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = mBitmap.getWidth();
            float height = mBitmap.getHeight();
            // After translate and scale the canvas draws in bitmap pixels, so the frame and shades
            // use mCrop unchanged.
            canvas.save();
            canvas.translate(mLeft, mTop);
            canvas.scale(mScale, mScale);
            canvas.drawBitmap(mBitmap, 0, 0, null);
            // shade what is cut away
            canvas.drawRect(0, 0, width, mCrop.top, mShadePaint);
            canvas.drawRect(0, mCrop.bottom, width, height, mShadePaint);
            canvas.drawRect(0, mCrop.top, mCrop.left, mCrop.bottom, mShadePaint);
            canvas.drawRect(mCrop.right, mCrop.top, width, mCrop.bottom, mShadePaint);
            canvas.drawRect(mCrop, mFramePaint);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees every event first, so isInProgress is current when ACTION_MOVE is
            // checked.
            mScaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag applies only with one pointer and no pinch. Dividing by mScale
                    // converts view pixels to bitmap pixels: at 0.864, an 86.4 px finger move
                    // shifts the frame 100 px.
                    if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        mCrop.offset((event.getX() - mLastX) / mScale, (event.getY() - mLastY) / mScale);
                        keepInside();
                    }
                    // The last position is updated even when a move is ignored, so a drag after a
                    // pinch does not jump.
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When one finger lifts, tracking moves to another remaining pointer (index 1
                    // if index 0 lifted, else 0), which avoids a jump on the next move.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    mLastX = event.getX(index);
                    mLastY = event.getY(index);
                    break;
            }
            // Returning true keeps this view receiving the rest of the gesture.
            return true;
        }

        /**
         * Grows or shrinks the frame about its centre, between a tenth of the picture and the
         * whole of it.
         */
        private void resize(float factor) {
            float maxWidth = Math.min(mBitmap.getWidth(), mBitmap.getHeight() * mAspectX / (float) mAspectY);
            // The width is clamped between maxWidth/10 and maxWidth. With maxWidth 1000, a
            // 900-wide frame at factor 1.2 asks for 1080 and gets 1000.
            float cropWidth = Math.max(maxWidth / 10, Math.min(maxWidth, mCrop.width() * factor));
            float cropHeight = cropWidth * mAspectY / mAspectX;
            float centerX = mCrop.centerX();
            float centerY = mCrop.centerY();
            // A frame resized about its centre can cross an edge. Because its width is at most the
            // picture width and its height at most the picture height, keepInside can always shift
            // it back fully.
            mCrop.set(centerX - cropWidth / 2, centerY - cropHeight / 2, centerX + cropWidth / 2, centerY + cropHeight / 2);
            keepInside();
        }

        private void keepInside() {
            // The frame is shifted by however far it overflows each side: left at -20 moves it
            // +20, and right 15 past the width moves it -15.
            mCrop.offset(Math.max(0, -mCrop.left) - Math.max(0, mCrop.right - mBitmap.getWidth()),
                    Math.max(0, -mCrop.top) - Math.max(0, mCrop.bottom - mBitmap.getHeight()));
            // Invalidating here makes both the drag and resize paths redraw.
            invalidate();
        }
    }
}
