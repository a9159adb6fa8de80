/*
 * Keeps the selected camera id in a per-user SharedPreferences file, reached through a lazily
 * created singleton.
 */
package com.cyrero.movebond.bleTask.camera.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrero.movebond.ble.Tracker;

public class CameraSettingsPreference {
    private static CameraSettingsPreference mInstance;
    /**
     * Must be set before the constructor runs, because it names the file: a name u gives the file
     * settings_sync_u.
     */
    private static String mUid;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public static final String KEY_SETTING_CURRENT_CAMERA_ID = "key_setting_current_camera_id";
    private CameraSettingsPreference(Context context) {
        mPreferences = context.getSharedPreferences("settings_sync_"+mUid,
                Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public static CameraSettingsPreference getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CameraSettingsPreference.class) {
                mUid = Tracker.getName();
                mInstance = new CameraSettingsPreference(context);
            }
        }
        return mInstance;
    }

    /**
     * Dropping the instance makes the next getInstance read Tracker.getName() again, so another
     * user gets another file.
     */
    public static void close() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public boolean clear() {
        // Removes every key in this user's file and writes synchronously; the return value is
        // commit's success flag.
        return mEditor.clear().commit();
    }

    public void setCurrentCameraID(int id) {
        mEditor.putInt(KEY_SETTING_CURRENT_CAMERA_ID, id).commit();
    }
    public int getCurrentCameraID() {
        // Returns 0 when no id has been stored.
        return mPreferences.getInt(KEY_SETTING_CURRENT_CAMERA_ID, 0);
    }
}
