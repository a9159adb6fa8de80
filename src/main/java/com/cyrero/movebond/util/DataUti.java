/*
 * Static helpers for three jobs: parsing strings that may be null or empty, formatting millisecond
 * timestamps, and saving bitmaps as PNG files. Timestamps are formatted in the device's default
 * time zone. storeImage and storeImageReturnFile get a fresh, minute-stamped name from
 * getOutputMediaFile. storeDevicePortrait writes to a fixed per-IMEI name from
 * getDevicePortraitFile, so a later portrait for the same IMEI replaces the earlier one. The store
 * methods log any failure and return null instead of throwing.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * describe: 数据转化/获取辅助类
 */
public class DataUti {
    /**
     * Returns 0 for null or "", so a caller cannot tell "0" from a missing value; other bad text
     * such as "abc" or " 12" still throws NumberFormatException, because Integer.parseInt does not
     * trim.
     */
    public static int parseInt(String value) {
        if (value != null && value.length() != 0) {
            return Integer.parseInt(value);
        }
        return 0;
    }

    /**
     * Only "true" in any letter case yields true; Boolean.parseBoolean never throws, so the empty
     * check only short-circuits.
     */
    public static boolean parseBoolean(String value) {
        if (value != null && value.length() != 0) {
            return Boolean.parseBoolean(value);
        }
        return false;
    }

    /**
     * Same rules as parseInt but with long range, so "9999999999" parses here while parseInt would
     * throw on it.
     */
    public static long parseLong(String value) {
        if (value != null && value.length() != 0) {
            return Long.parseLong(value);
        }
        return 0;
    }

    /**
     * Float.parseFloat trims surrounding whitespace, so " 1.5" gives 1.5, but a blank string like
     * "  " passes the length check and then throws.
     */
    public static float parseFloat(String value) {
        if (value != null && value.length() != 0) {
            return Float.parseFloat(value);
        }
        return 0;
    }

    public static double parseDouble(String value) {
        if (value != null && value.length() != 0) {
            return Double.parseDouble(value);
        }
        return 0;
    }

    /**
     * 解析String基准时间：1970-1-1 00:00:00 到毫秒数
     * 
     * @return
     */
    public static long getBaseTimeMillSecs() {
        long time = 0;
        String baseTime = "1970-01-01 00:00:00";
        try {
            // No time zone is set, so the text is read in the device default zone: in UTC it gives
            // 0, in UTC+8 it gives -28800000. A failed parse leaves 0.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = sdf.parse(baseTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * 1453178145132 =
     * yyyy-MM-dd HH:mm:ss
     * 
     * @param unitTime
     * @return
     */
    public static String convertUnitTimeToDateWithTime(long unitTime) {
        // A new formatter is built on each call, so no instance is shared between threads; output
        // is in the default zone, e.g. 0 prints "1970-01-01 00:00:00" under UTC.
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(unitTime);
        return sdFormat.format(date);
    }

    public static String convertUnitTimeToDateWithTimeToMin(long unitTime) {
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date date = new Date(unitTime);
        return sdFormat.format(date);
    }

    public static String convertUnitTimeToDateWithTimezone(long unitTime) {
        // The z pattern appends the default zone's short name, e.g. "GMT".
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.getDefault());
        Date date = new Date(unitTime);
        return sdFormat.format(date);
    }

    /**
     * @param unitTime
     *            Unit: millisecond
     * @return
     */
    public static String convertUnitTimeToDate(long unitTime) {
        // The time of day is dropped, and the calendar day is taken in the default zone, so the
        // same instant can print as different dates on devices in different zones.
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(unitTime);
        return sdFormat.format(date);
    }

    /**
     * Public and non-final; it holds the same pattern used by convertUnitTimeToDate.
     */
    public static String DATE_FORMATE = "yyyy-MM-dd";

    /**
     * @param date
     *            yyyy-MM-dd
     * @return
     */
    public static long getTodayBeginTime(String date) {
        long time = 0;
        // Appends midnight and parses in the default zone. The formatter is lenient, so
        // "2016-02-30" rolls to March 1. A null date becomes "null 00:00:00", fails to parse, and
        // returns 0.
        String baseTime = date + " 00:00:00";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            time = sdf.parse(baseTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static File getDevicePortraitFile(String imei) {
        // Unlike getOutputMediaFile, the package path is fixed here rather than taken from a
        // Context. The method returns null only when the folder is missing and mkdirs fails.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/com.cyrero.movebond/Files");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Removes every character outside [A-Za-z0-9_], e.g. "35-123 45" becomes "3512345.png".
        // IMEIs that differ only in stripped characters map to the same file, and a null imei
        // throws NullPointerException.
        String imeiWithoutSpecialCar = imei.replaceAll("[^\\w]", "");
        String picName = imeiWithoutSpecialCar + ".png";

        return new File(mediaStorageDir.getPath() + File.separator + picName);
    }

    /** Create a file for saving an image */
    public static File getOutputMediaFile(Context context) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getPackageName() + "/Files");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm", Locale.getDefault()).format(new Date());
        // The name has only minute resolution, so a later image saved in the same minute gets a
        // numbered suffix instead of reusing an existing file.
        String picName = "MI_" + timeStamp + ".png";

        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + picName);
        int index = 1;
        // Tries MI_<stamp>.png, then MI_<stamp>_1.png, _2 and so on, until no file with that name
        // exists; the file itself is not created here.
        while (mediaFile.exists()) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "MI_" + timeStamp + "_" + index++ + ".png");
        }
        return mediaFile;
    }

    /**
     * 图片文件存储
     *
     * @param bmp     图片
     * @param context 上下文
     * @return 若失败则返回null
     */
    public static String storeImage(Bitmap bmp, Context context) {
        // A null file means the folder could not be made, so nothing is written.
        File FileM = getOutputMediaFile(context);
        if (FileM == null) {
            Log.d("Store FileM", "Error creating media file, check storage permissions: ");
            return null;
        }

        try {
            boolean isSuccess;
            // Opening the stream creates or truncates the file, so it can remain on disk even when
            // compress fails and null is returned.
            FileOutputStream fos = new FileOutputStream(FileM);
            Log.v("Store FileM", FileM.getAbsolutePath());
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            isSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return isSuccess ? FileM.getAbsolutePath() : null;
        } catch (FileNotFoundException e) {
            Log.d("Store FileM", "FileM not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d("Store FileM", "Error accessing file: " + e.getMessage());
            return null;
        } catch (Exception e) {
            // Catches anything else, such as the NullPointerException from a null bitmap, so
            // callers only ever see null.
            Log.d("Store FileM", "Unknown Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 图片文件存储
     *
     * @param bmp     图片
     * @param context 上下文
     * @return 若失败则返回null
     */
    public static File storeImageReturnFile(Bitmap bmp, Context context) {
        File saveFile;
        File FileM = getOutputMediaFile(context);
        if (FileM == null) {
            Log.d("Store FileM", "Error creating media file, check storage permissions: ");
            return null;
        }

        try {
            boolean isSuccess;
            FileOutputStream fos = new FileOutputStream(FileM);
            // Alias for FileM, returned only when compression succeeds.
            saveFile = FileM;
            Log.v("Store FileM", FileM.getAbsolutePath());
            isSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return isSuccess ? saveFile : null;
        } catch (FileNotFoundException e) {
            Log.d("Store FileM", "FileM not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d("Store FileM", "Error accessing file: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.d("Store FileM", "Unknown Error: " + e.getMessage());
            return null;
        }
    }

    public static String storeDevicePortrait(Bitmap bmp, Context context, String imei) {
        // The name is derived from the IMEI alone, so storing again for the same device overwrites
        // the previous portrait.
        File FileM = getDevicePortraitFile(imei);

        if (FileM == null) {
            Log.d("Store FileM", "Error creating media file, check storage permissions: ");
            return null;
        }

        try {
            boolean isSuccess;
            FileOutputStream fos = new FileOutputStream(FileM);
            Log.v("Store FileM", FileM.getAbsolutePath());
            isSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return isSuccess ? FileM.getAbsolutePath() : null;
        } catch (FileNotFoundException e) {
            Log.d("Store FileM", "FileM not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d("Store FileM", "Error accessing file: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.d("Store FileM", "Unknown Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Maps null to "" and returns any other value, including "", unchanged.
     */
    public static String parseString(String value) {
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }
}
