/*
 * Lets the user pick a new avatar image, either by taking a camera photo that is then cropped or
 * by opening an album to pick a picture. Albums are loaded on a background thread through
 * ImageProvider and handed to the main thread by a Handler, which rebuilds mGalleryList with a
 * null entry at index 0 for the camera cell. Loading runs again on every resume and whenever a
 * media mount, eject or scan broadcast arrives. A photo goes first to CropActivity4 using the URI
 * saved in static state; a crop or album result is passed to the caller with setResult and the
 * activity finishes.
 */
package com.cyrero.movebond.models.me.crop_view;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalAvatarChangeActivity extends BaseActivity {
    private Context mContext;
    public static final int REQUEST_CODE_ASK_CALL_CAMERA = 1;

    private ImageButton imgBack;

    public final static String EXTRA_CLICK_ALBUM_NAME = "extra.wearable.smartband2.click.albumname";
    public final static String EXTRA_CLICK_ALBUM_BUCKID = "extra.wearable.smartband2.click.albumbuketiD";

    private List<ImageAlbum> albumList = null;
    private GridView mCustomChooseWallpaper;
    private final int MSG_LOAD_ALBUM_SUCCESS = 3;

    private AlbumListAdater albumListAdater = null;
    public static final String TAG = "PersonalAvatarChange";
    private static final int RESULT_CODE_FORM_CROP = 1;
    private static final int RESULT_CODE_FORM_CAMERA = 2;
    private static final int RESULT_CODE_FORM_PICTURE = 3;
    public static final String TEMP_ICON_FILE_NAME = "_avator_temp.png";

    /**
     * For TEMP_ICON_FILE_NAME this returns the shared camera file, which stays null until
     * getEmptyAvatorPicFile has created it in this process; any other name maps to a file of that
     * name in the external storage root.
     */
    public static File getAvatorPicFile(String filename) {
        if (TEMP_ICON_FILE_NAME.equals(filename)) {
            return mTmpAvatorFromCamera;
        }

        return new File(Environment.getExternalStorageDirectory() + File.separator + filename);
    }

    /**
     * The camera file is created once per process and reused; its name gets a millisecond count as
     * prefix, so each process run writes a differently named photo. Any other name has its
     * existing file deleted first, so the caller gets a path with nothing at it.
     */
    private File getEmptyAvatorPicFile(String filename) {

        if (TEMP_ICON_FILE_NAME.equals(filename)) {
            if (mTmpAvatorFromCamera == null) {
                mTmpAvatorFromCamera = new File(Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + filename);
            }
            return mTmpAvatorFromCamera;
        }

        File old = new File(Environment.getExternalStorageDirectory() + File.separator + filename);
        if (old.exists()) {
            old.delete();
            old = new File(Environment.getExternalStorageDirectory() + File.separator + filename);
        }
        return old;
    }

    /**
     * Both fields are static so that the camera file and URI survive from callCamera to the camera
     * result and can be reached from getAvatorPicFile.
     */
    private static File mTmpAvatorFromCamera;
    private static Uri mCameraUri;
    public static final String TEMP_CROP_ICON_FILE_NAME = "crop_temp.png";

    public static File getEmptyCropAvatarPicFile() {
        File old = new File(Environment.getExternalStorageDirectory() + File.separator + TEMP_CROP_ICON_FILE_NAME);
        if (old.exists()) {
            old.delete();
            old = new File(Environment.getExternalStorageDirectory() + File.separator + TEMP_CROP_ICON_FILE_NAME);
        }
        return old;
    }

    private List<ImageAlbum> mGalleryList = new ArrayList<>();
    /**
     * Reloads the album grid when storage is mounted or ejected or a media scan finishes, so new
     * or vanished pictures show up.
     */
    private BroadcastReceiver filescanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAlbumList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_change);
        imgBack = (ImageButton) this.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCustomChooseWallpaper = (GridView) findViewById(R.id.custom_wallpaper_layout);
        mCustomChooseWallpaper.setOnItemClickListener(new OnItemClickListeneImpl());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_EJECT");
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        // Media broadcasts carry file: data, so without this scheme the filter would match none of
        // them.
        intentFilter.addDataScheme("file");
        registerReceiver(filescanReceiver, intentFilter);
        mContext = this.getApplicationContext();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(filescanReceiver);
    }

    @Override
    protected void onResume() {
        getAlbumList();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera, crop or album pick leaves this screen open so the user can
        // choose again.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (RESULT_CODE_FORM_CAMERA == requestCode) {
            Log.d(TAG, "RESULT_CODE_FORM_CAMERA");
            // A new photo is cropped before it is returned; the URI is the one the camera was
            // given to write to.
            startCallSystemCrop(mCameraUri);
        } else if (RESULT_CODE_FORM_CROP == requestCode || RESULT_CODE_FORM_PICTURE == requestCode) {
            Log.d(TAG, "RESULT_CODE_FORM_PICTURE");
            // The crop and album activities put their result in data, and it is forwarded
            // unchanged to whoever started this activity.
            setResult(Activity.RESULT_OK, data);
            this.finish();
        }

    }

    /**
     * A null URI starts nothing, so the activity simply stays on the album grid.
     */
    private void startCallSystemCrop(Uri uri) {
        if (uri != null) {
            // crop_temp.png is not the camera name, so this takes the delete-then-return branch
            // and the cropper always writes into an empty path.
            File output = getEmptyAvatorPicFile(TEMP_CROP_ICON_FILE_NAME);
            Intent intent = new Intent(this, CropActivity4.class);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // Asks for a square 1:1 crop scaled to 456 by 456 pixels, written to the output file
            // rather than returned inside the result intent.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 456);
            intent.putExtra("outputY", 456);
            intent.putExtra("scale", true);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);
            intent.putExtra("output", Uri.fromFile(output));
            intent.putExtra("parent_tag", TAG);
            startActivityForResult(intent, RESULT_CODE_FORM_CROP);
        }
    }

    private void callCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri uri;
        // From Android N a file: URI handed to another app is rejected, so the camera gets a
        // MediaStore content URI whose display name is the temp file's name instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = getEmptyAvatorPicFile(TEMP_ICON_FILE_NAME);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            uri = Uri.fromFile(getEmptyAvatorPicFile(TEMP_ICON_FILE_NAME));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera reports no URI of its own, so the URI it was told to write to is kept for
        // startCallSystemCrop.
        mCameraUri = uri;
        startActivityForResult(intent, RESULT_CODE_FORM_CAMERA);

    }

    private class OnItemClickListeneImpl implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The first grid cell is the camera entry, the rest are albums
            if (position == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On M and above the camera opens only once CAMERA is granted; otherwise the
                    // request's answer arrives in onRequestPermissionsResult, which then opens it.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        try {
                            ActivityCompat.requestPermissions(PersonalAvatarChangeActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CALL_CAMERA);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.toast_camera_permission, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent, REQUEST_CODE_ASK_CALL_CAMERA);
                        }
                    } else {
                        callCamera();
                    }
                } else {
                    callCamera();
                }
            } else {
                // The null placeholder at index 0 keeps grid positions equal to list indexes, so
                // position 3 is the third album.
                ImageAlbum albumBean = mGalleryList.get(position);
                Intent intent = new Intent(PersonalAvatarChangeActivity.this, PhotoPickActivity.class);
                // PhotoPickActivity reads the album by these keys; its result comes back as
                // RESULT_CODE_FORM_PICTURE.
                intent.putExtra(EXTRA_CLICK_ALBUM_BUCKID, albumBean.getBuket_id());
                intent.putExtra(EXTRA_CLICK_ALBUM_NAME, albumBean.getAblumName());
                intent.putExtra("parent_tag", TAG);
                PersonalAvatarChangeActivity.this.startActivityForResult(intent, RESULT_CODE_FORM_PICTURE);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_CAMERA:
                // An empty grantResults, as when the request is interrupted, counts as a denial
                // and only shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCamera();
                } else {
                    Toast.makeText(mContext, R.string.toast_camera_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Each call starts a new thread, so several loads can overlap; albumList is written off the
     * main thread and read only after the message reaches the Handler.
     */
    public void getAlbumList() {
        new Thread(() -> {
            ImageProvider imageProvider = new ImageProvider(PersonalAvatarChangeActivity.this);
            albumList = imageProvider.getAlbumList();
            mhandler.sendEmptyMessage(MSG_LOAD_ALBUM_SUCCESS);
        }).start();
    }

    /**
     * Created while the activity is being constructed, this Handler is bound to the main looper,
     * so the grid is touched only on the main thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_ALBUM_SUCCESS:
                    if (mGalleryList != null) {
                        // The list is rebuilt from scratch on every load so repeated loads do not
                        // pile up duplicate albums.
                        mGalleryList.clear();
                    }
                    // Placeholder for the camera entry at position 0
                    mGalleryList.add(0, null);
                    // When the provider returns null the grid still shows the camera cell alone.
                    if (albumList != null) {
                        mGalleryList.addAll(albumList);
                    }
                    // The adapter is made once over mGalleryList itself, so later loads show up by
                    // changing that same list, and setAdapter below then redraws the grid.
                    if (albumListAdater == null) {
                        albumListAdater = new AlbumListAdater(PersonalAvatarChangeActivity.this, mGalleryList);
                    }
                    mCustomChooseWallpaper.setAdapter(albumListAdater);
                    break;
                default:
                    break;
            }

        }
    };

}
