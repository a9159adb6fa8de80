package com.cyrero.movebond.util;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;

/**
 * Log wrapper with one level for the whole process. Lines below the level are dropped; the level
 * is kept in a preference shared by all processes and read again on ACTION_LOG_CHANGE.
 */
public class LogUtil {

    public static final String ACTION_GET_LOG = "com.cyrero.movebond.action.GET_LOG";
    public static final String ACTION_LOG_CHANGE = "com.cyrero.movebond.action.LOG_CHANGE";

    private static final String PREF_NAME = "log_setting";
    private static final String KEY_LOG_LEVEL = "log_level";

    private static int sLevel = Log.VERBOSE;

    /**
     * Reads the level stored for every process; verbose when nothing is stored.
     */
    public static void readLogLevel(Context context) {
        sLevel = new SettingSharedPreferences(context, PREF_NAME).getInt(KEY_LOG_LEVEL, Log.VERBOSE);
    }

    /**
     * Debug files live in the app's store folder on external storage.
     */
    public static String getDebugFileName(String name) {
        return AndroidApplication.getStoreFilePath() + name;
    }

    public static void v(String tag, String msg) {
        if (sLevel <= Log.VERBOSE) Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.VERBOSE) Log.v(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sLevel <= Log.INFO) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sLevel <= Log.WARN) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.WARN) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (sLevel <= Log.ERROR) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.ERROR) Log.e(tag, msg, tr);
    }

    /**
     * Bytes as space separated hex at debug level, e.g. "ab ba 00 08".
     */
    public static void dumpHex(String tag, byte[] data) {
        if (sLevel <= Log.DEBUG && data != null) Log.d(tag, toHex(data, data.length));
    }

    /**
     * Bytes written to or read from the band, kept at info level.
     */
    public static void dumpHexWrite(String tag, byte[] data) {
        if (data != null) dumpHexWrite(tag, data, data.length);
    }

    public static void dumpHexWrite(String tag, byte[] data, int length) {
        if (sLevel <= Log.INFO && data != null) Log.i(tag, toHex(data, Math.min(length, data.length)));
    }

    private static String toHex(byte[] data, int length) {
        StringBuilder sb = new StringBuilder(length * 3);
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02x ", data[i] & 0xff));
        }
        return sb.toString();
    }
}
