package com.cyrero.movebond.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MultProcessPrefrecenSharedUtil {
    /**
     * A single lock guards every read and write. It orders threads within this process only, not
     * other processes.
     */
    static Object lock = new Object();

    /**
     * write string to sharedperference
     *
     * @param context context
     * @param key     String key
     * @param value   String value
     */
    public static void write(Context context, String key, String value) {
        synchronized (lock) {
            // MODE_MULTI_PROCESS makes getSharedPreferences reload the file if another process has
            // changed it since the last load.
            SharedPreferences.Editor sharedata = context.getSharedPreferences(
                    DataConstants.PREFERENCE_PACKAGE_ACCOUNT,
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
            sharedata.putString(key, value);
            // commit writes to disk before returning, so a process that reads afterwards sees the
            // value. It blocks the calling thread while writing.
            sharedata.commit();
        }
    }

    /**
     * write int to sharedperference
     *
     * @param context context
     * @param key     String key
     * @param value   int value
     */
    public static void write(Context context, String key, int value) {
        synchronized (lock) {
            SharedPreferences.Editor sharedata = context.getSharedPreferences(
                    DataConstants.PREFERENCE_PACKAGE_ACCOUNT,
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
            sharedata.putInt(key, value);
            sharedata.commit();
        }
    }

    /**
     * write boolean to sharedperference
     *
     * @param context context
     * @param key     String key
     * @param value   boolean value
     */
    public static void write(Context context, String key, boolean value) {
        synchronized (lock) {
            SharedPreferences.Editor sharedata = context.getSharedPreferences(
                    DataConstants.PREFERENCE_PACKAGE_ACCOUNT,
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
            sharedata.putBoolean(key, value);
            sharedata.commit();
        }
    }

    /**
     * read string from sharedperference
     *
     * @param context context
     * @param key     String key
     * @param value   default String value
     */

    public static String read(Context context, String key, String value) {
        // The value argument is returned when the key is absent. A key stored with another type
        // makes the getter throw ClassCastException.
        synchronized (lock) {
            return context
                    .getSharedPreferences(
                            DataConstants.PREFERENCE_PACKAGE_ACCOUNT,
                            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                    .getString(key, value);
        }
    }

    /**
     * read boolean from sharedperference
     *
     * @param context context
     * @param key     String key
     * @param value   default boolean value
     */
    public static boolean read(Context context, String key, boolean value) {
        // Falls back to the given default when the key is missing.
        synchronized (lock) {
            return context
                    .getSharedPreferences(
                            DataConstants.PREFERENCE_PACKAGE_ACCOUNT,
                            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                    .getBoolean(key, value);
        }
    }

    /**
     * read int from sharedperference
     *
     * @param context context
     * @param key     String key
     * @param value   default int value
     */
    public static int read(Context context, String key, int value) {
        // Falls back to the given default when the key is missing.
        synchronized (lock) {
            return context
                    .getSharedPreferences(
                            DataConstants.PREFERENCE_PACKAGE_ACCOUNT,
                            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                    .getInt(key, value);
        }
    }
}
