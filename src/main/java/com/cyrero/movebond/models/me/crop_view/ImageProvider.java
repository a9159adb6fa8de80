package com.cyrero.movebond.models.me.crop_view;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the photo albums from MediaStore: every bucket holding images, newest image first.
 */
public class ImageProvider {

    private Context mContext;

    public ImageProvider(Context context) {
        mContext = context;
    }

    /**
     * One ImageAlbum per bucket, in the order of each bucket's newest image; the newest image is
     * the album's cover.
     */
    public List<ImageAlbum> getAlbumList() {
        String[] projection = {MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID};
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
        List<ImageAlbum> albums = new ArrayList<>();
        if (cursor == null) {
            return albums;
        }
        // bucket id -> {name, cover id, count}
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            String bucketId = cursor.getString(0);
            Object[] bucket = buckets.get(bucketId);
            if (bucket == null) {
                buckets.put(bucketId, new Object[]{cursor.getString(1), cursor.getInt(2), 1});
            } else {
                bucket[2] = (Integer) bucket[2] + 1;
            }
        }
        cursor.close();
        for (Map.Entry<String, Object[]> entry : buckets.entrySet()) {
            Object[] bucket = entry.getValue();
            albums.add(new ImageAlbum(entry.getKey(), (String) bucket[0], (Integer) bucket[1], String.valueOf(bucket[2])));
        }
        return albums;
    }
}
