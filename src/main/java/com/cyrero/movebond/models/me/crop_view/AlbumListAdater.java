/*
 * Shows photo albums in a list whose first row is a fixed take-photo entry; every other row shows
 * an album thumbnail, name and count. getView reuses rows through a holder kept in the view tag.
 * Each thumbnail comes from an in-memory LruCache keyed by image id or, on a miss, from an
 * AsyncTask that loads the MediaStore mini thumbnail off the main thread. The task stores its
 * result in the cache and sets it on the row only if the ImageView's tag still holds the same
 * image id, because rows are recycled while loads run.
 */
package com.cyrero.movebond.models.me.crop_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movebond.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlbumListAdater extends BaseAdapter {

    private List<ImageAlbum> mlist;

    private Context mContext;
    /**
     * Keyed by image id and bounded by total bitmap bytes, not entry count; initMemory sizes it.
     */
    private LruCache<Integer, Bitmap> mLruCache;

    public AlbumListAdater(Context context, List<ImageAlbum> data) {
        mContext = context;
        this.mlist = data;
        initMemory();
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageAlbumHolder mImageAlbumHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.album_list_item, null);
            mImageAlbumHolder = new ImageAlbumHolder();
            mImageAlbumHolder.thumbNail = (ImageView) convertView.findViewById(R.id.album_dir_thumb);
            mImageAlbumHolder.dirname = (TextView) convertView.findViewById(R.id.album_dir_name);
            mImageAlbumHolder.album_dir_item_num = (TextView) convertView.findViewById(R.id.album_dir_item_num);
            convertView.setTag(mImageAlbumHolder);
        } else {
            mImageAlbumHolder = (ImageAlbumHolder) convertView.getTag();
        }

        // Row 0 never reads mlist.get(0) and always shows the camera icon. Its thumbnail tag is
        // cleared so that a pending load started for this recycled row will not overwrite the
        // icon.
        if (position == 0) {
            Drawable item = mContext.getResources().getDrawable(R.drawable.default_camera);
            mImageAlbumHolder.thumbNail.setBackgroundColor(mContext.getResources().getColor(R.color.take_photo_background));
            mImageAlbumHolder.thumbNail.setImageDrawable(item);
            mImageAlbumHolder.dirname.setText(mContext.getResources().getString(R.string.smartband_setting_wallpaper_take_photo));
            mImageAlbumHolder.album_dir_item_num.setVisibility(View.GONE);
            mImageAlbumHolder.thumbNail.setScaleType(ImageView.ScaleType.CENTER);
            mImageAlbumHolder.thumbNail.setTag(null);

        } else {

            ImageAlbum mAlbum = mlist.get(position);
            // The tag records which image this row now expects; LoadImageTask checks it before
            // setting its result.
            mImageAlbumHolder.thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageAlbumHolder.thumbNail.setTag(mAlbum.getImageid());
            Bitmap mBitmap = getBitmapFromLruCache(mAlbum.getImageid());
            if (mBitmap != null) {
                mImageAlbumHolder.thumbNail.setImageBitmap(mBitmap);
            } else {
                // The placeholder stays until the background load finishes. Each cache miss starts
                // a new task, so scrolling back to an uncached row can start another load for the
                // same id.
                Drawable item = mContext.getResources().getDrawable(R.drawable.empty_photo);
                mImageAlbumHolder.thumbNail.setImageDrawable(item);
                LoadImageTask mLoadImageTask = new LoadImageTask(mContext, mAlbum, mImageAlbumHolder.thumbNail);
                mLoadImageTask.execute();
            }
            mImageAlbumHolder.dirname.setText(mAlbum.getAblumName());
            // a recycled "take photo" row has the count hidden
            mImageAlbumHolder.album_dir_item_num.setVisibility(View.VISIBLE);
            mImageAlbumHolder.album_dir_item_num.setText(mAlbum.getCount());
        }
        return convertView;
    }

    /**
     * Stored in the row's tag, so findViewById runs only when a row is first inflated.
     */
    private class ImageAlbumHolder {
        ImageView thumbNail;

        TextView dirname;

        TextView album_dir_item_num;


    }


    private void initMemory() {
        // One eighth of the heap limit, in bytes. A 256 MB limit gives a 32 MB cache, which holds
        // 42 bitmaps of 512×384 ARGB_8888 (2048 row bytes × 384 rows = 786,432 bytes each).
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        mLruCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override

            protected int sizeOf(Integer key, Bitmap bitmap) {
                // Reports each entry's size in bytes, so the cache limit above is a byte budget.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Keeps the first bitmap stored for a key; a later load of the same id does not replace it.
     */
    public void addBitmapToLruCache(Integer key, Bitmap bitmap) {
        Bitmap b = getBitmapFromLruCache(key);
        if (b == null) {
            mLruCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromLruCache(Integer key) {
        // LruCache.get also marks the entry as most recently used.
        return mLruCache.get(key);
    }

    private class LoadImageTask extends AsyncTask<Object, Object, Bitmap> {
        private Context mContext;
        private ImageAlbum mimage;
        /**
         * Weak, so a pending task does not keep a row view alive after the list drops it.
         */
        private WeakReference<ImageView> mimageViewReference;

        public LoadImageTask(Context context, ImageAlbum image, ImageView imageView) {
            mContext = context;
            mimage = image;
            mimageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Object... arg0) {
            try {
                // 在后台加载相册缩略图
                Bitmap mBitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), mimage.getImageid(), MediaStore.Images.Thumbnails.MINI_KIND, null);
                return mBitmap;

            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                addBitmapToLruCache(mimage.getImageid(), result);
                if (mimageViewReference != null) {
                    ImageView iv = mimageViewReference.get();
                    // Compares the boxed id with the tag, so a row recycled for another album or
                    // for the take-photo row (tag null) keeps its own image. The bitmap is cached
                    // either way.
                    if (iv != null && Integer.valueOf(mimage.getImageid()).equals(iv.getTag())) {
                        iv.setImageBitmap(result);
                    }
                }

            }

        }

    }


}
