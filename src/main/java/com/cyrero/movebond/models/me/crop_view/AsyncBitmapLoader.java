/*
 * Fills ImageViews with MediaStore image thumbnails. Hits come from an in-memory LRU cache keyed
 * by image id, and each miss starts a background task. Each call tags the view with the requested
 * id; a finished task caches its bitmap but sets it on the view only if the tag still matches, so
 * a reused view doesn't show a stale image. Running tasks are tracked so that onDestory can cancel
 * them all and empty the cache.
 */
package com.cyrero.movebond.models.me.crop_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads image thumbnails off the main thread into grid cells, keeping the loaded ones in memory.
 * A recycled cell shows only the image it was last asked for.
 */
public class AsyncBitmapLoader {

    private Context mContext;
    /**
     * The cache budget and its entries are both measured in bytes through sizeOf, and the keys are
     * MediaStore image ids.
     */
    private LruCache<Integer, Bitmap> mCache;
    /**
     * Changed only from loadBitmap and onPostExecute, both on the main thread, so the list is not
     * synchronized.
     */
    private List<LoadTask> mTasks = new ArrayList<>();

    public AsyncBitmapLoader(Context context) {
        mContext = context;
        // an eighth of the heap, counted in bytes
        mCache = new LruCache<Integer, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // Byte size of the pixel rows: a 96x96 ARGB_8888 thumbnail counts 384 * 96 =
                // 36,864 bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * @param id   MediaStore image id
     * @param kind MediaStore.Images.Thumbnails kind
     */
    public void loadBitmap(ImageView imageView, Uri uri, int id, int kind) {
        // Tagging first lets an older task for this view see that the view has been given another
        // image.
        imageView.setTag(id);
        Bitmap bitmap = mCache.get(id);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Clears the previous image so a recycled cell doesn't show another picture while loading.
        imageView.setImageBitmap(null);
        LoadTask task = new LoadTask(imageView, uri, id, kind);
        mTasks.add(task);
        // The thread pool lets several cells load in parallel, instead of AsyncTask's serial
        // default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onDestory() {
        for (LoadTask task : mTasks) {
            // Cancelled tasks skip onPostExecute, so they neither touch views nor refill the
            // evicted cache.
            task.cancel(true);
        }
        mTasks.clear();
        mCache.evictAll();
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView mImageView;
        private Uri mUri;
        private int mId;
        private int mKind;

        LoadTask(ImageView imageView, Uri uri, int id, int kind) {
            mImageView = imageView;
            mUri = uri;
            mId = id;
            mKind = kind;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // The system thumbnail is tried first; an exception or a null result falls through
                // to decoding the image itself.
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), mId, mKind, null);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // no thumbnail: the image itself, at an eighth of its size
            try (InputStream in = mContext.getContentResolver().openInputStream(mUri)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes every eighth pixel in each direction: 4000x3000 becomes 500x375, a
                // sixty-fourth of the memory.
                options.inSampleSize = 8;
                return BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                // Any failure yields null, which onPostExecute ignores.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The task removes itself whatever the result, so the list holds only tasks that have
            // not finished.
            mTasks.remove(this);
            if (bitmap == null) {
                return;
            }
            mCache.put(mId, bitmap);
            // The tag is the Integer set by loadBitmap; a mismatch means the view now wants
            // another image, which that image's own task will deliver.
            if (Integer.valueOf(mId).equals(mImageView.getTag())) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }
}
