/*
 * A single shared instance wraps one private SharedPreferences file. The public string accessors
 * and the package-private int and boolean accessors are the generic store that FotaUtil uses with
 * its own keys, next to the few typed setters here. Every write commits before returning.
 */
package com.cyrero.movebond.fota.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The firmware update's own preferences file: the current task id, the save path, the package
 * description and the settings the server pushes.
 */
public class FotaPref {

    /**
     * FotaUtil's settings are kept in this same file under their own keys, so clear() removes them
     * too.
     */
    private static final String PREF_NAME = "fota_pref";

    private static final String KEY_PACKAGE_DESC = "package_desc";
    private static final String KEY_AUTO_INSTALL = "auto_install";
    private static final String KEY_REMIND_PERIOD = "remind_period";
    private static final String KEY_CLEAR_STATUS = "clear_status";

    /**
     * Made on the first getInstance call; the contexts passed to later calls are ignored.
     */
    private static FotaPref sInstance;

    private SharedPreferences mPreferences;

    private FotaPref(Context context) {
        // Only the preferences object is kept, taken through the application context, so no
        // caller's context is held.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls on different threads cannot build two instances.
     */
    public static synchronized FotaPref getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FotaPref(context);
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // commit writes to storage before returning, so a value is stored once the caller goes on,
        // at the cost of blocking the calling thread.
        mPreferences.edit().putString(key, value).commit();
    }

    /**
     * Package-private: the int and boolean values are read and written through FotaUtil's helpers.
     */
    int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Removes every key in the file, the save path and the pushed settings included.
     */
    public void clear() {
        mPreferences.edit().clear().commit();
    }

    /**
     * The description of the update package the last check found.
     */
    public String getPackageDesc() {
        // Empty string when no check has stored a description yet.
        return mPreferences.getString(KEY_PACKAGE_DESC, "");
    }

    void setPackageDesc(String desc) {
        setString(KEY_PACKAGE_DESC, desc);
    }

    public void setAutoInstall(boolean autoInstall) {
        setBoolean(KEY_AUTO_INSTALL, autoInstall);
    }

    public void setRemindPeriod(int period) {
        setInt(KEY_REMIND_PERIOD, period);
    }

    public void setClearStatus(boolean clear) {
        setBoolean(KEY_CLEAR_STATUS, clear);
    }
}
