package com.cyrero.movebond.bleTask.camera.app;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the remote camera: screen state, orientation arithmetic, size choice and storing the
 * pictures in DCIM/Camera and the media store.
 */
public class RemoteCameraUtil {
    private static final String TAG = "RemoteCameraUtil";
    private static final double ASPECT_TOLERANCE = 0.07;
    private static final int ORIENTATION_HYSTERESIS = 5;

    /** The camera screen is open. */
    public static boolean isLaunched = false;
    /** The band asked the camera screen to close and it is closing. */
    public static boolean isIntheProgressOfExit = false;

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * Turns the screen on for a few seconds and lifts a keyguard without a secure lock.
     */
    public static void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        wakeLock.acquire(10 * 1000);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        km.newKeyguardLock(TAG).disableKeyguard();
    }

    /**
     * Rounds a sensor orientation to 0, 90, 180 or 270, keeping the previous value until the
     * device has turned a little past the half-way angle.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return orientationHistory;
        }
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Clockwise rotation of the picture for a device orientation, as Camera.Parameters.setRotation
     * takes it.
     */
    public static int getJpegRotation(int orientation, int cameraId) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return info.orientation;
        }
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Rotation for Camera.setDisplayOrientation, the front camera's preview being mirrored.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Sizes of the given aspect ratio (either way round; 0 takes any), no larger than the screen.
     * When none fits, all sizes are kept.
     */
    public static List<Size> buildSupportedPreviewSize(Context context, List<Size> sizes, double ratio) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(dm.widthPixels, dm.heightPixels);
        List<Size> result = new ArrayList<Size>();
        for (Size size : sizes) {
            if (Math.max(size.width, size.height) <= screenLong && matchRatio(size, ratio)) {
                result.add(size);
            }
        }
        return result.isEmpty() ? sizes : result;
    }

    /**
     * Picture sizes of the given aspect ratio (either way round; 0 takes any). When none fits,
     * all sizes are kept.
     */
    public static List<Size> buildSupportedPictureSize(Context context, List<Size> sizes, double ratio) {
        List<Size> result = new ArrayList<Size>();
        for (Size size : sizes) {
            if (matchRatio(size, ratio)) {
                result.add(size);
            }
        }
        return result.isEmpty() ? sizes : result;
    }

    private static boolean matchRatio(Size size, double ratio) {
        if (ratio <= 0) {
            return true;
        }
        double target = Math.max(ratio, 1 / ratio);
        double actual = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
        return Math.abs(actual - target) <= ASPECT_TOLERANCE;
    }

    /**
     * Free space at the path, in KB.
     */
    public static long getAvailableStore(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
    }

    /**
     * DCIM/Camera on the external storage, made if missing.
     */
    public static String getFileDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Writes the JPEG as the camera gave it and records the rotation in its EXIF orientation; false
     * when the file could not be written.
     */
    public static boolean RotateAndWritData(byte[] jpegData, int orientation, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(jpegData);
            out.close();
            out = null;
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(getExifOrientation(orientation)));
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "RotateAndWritData failed " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
            }
        }
    }

    private static int getExifOrientation(int degrees) {
        switch ((degrees + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Adds the stored picture to the media store, so the gallery shows it.
     */
    public static Uri addImage(ContentResolver cr, String title, int length, String path) {
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, length);
        try {
            return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write MediaStore", e);
            return null;
        }
    }
}
