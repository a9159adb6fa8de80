/*
 * Helpers for the firmware update that read the band's identity from FotaManager, pick an update
 * server from a system property, and compute SHA-1 hex digests of strings and files for checksum
 * checks. The update folder is the save path stored in FotaPref joined with ".fotadownload".
 * copyFile moves that folder's files into FotaManager's download folder, and the delete helpers
 * empty it. The settings the server pushes live in FotaPref under the keys below, except the check
 * interval. The network helpers read the active network from ConnectivityManager.
 */
package com.cyrero.movebond.fota.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.fota.downloadengine.DownloadEngine;
import com.cyrero.movebond.fota.downloadengine.DownloadTask;
import com.cyrero.movebond.util.LogUtil;
import com.android.fota.jni.FotaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Helpers of the firmware update: the band's identity for the server, the server choice, hashes,
 * the update files, the network state and the settings the server pushes.
 */
public class FotaUtil {

    private static final String TAG = "FotaUtil";

    /**
     * System property naming the update servers ("host[:port]", comma separated); a run points it
     * at its own server.
     */
    public static final String SERVER_PROPERTY = "fota.server";

    /**
     * Used only while the system property is unset.
     */
    private static final String DEFAULT_SERVER = "update-server.example";

    // shared with the server, appended to cltp in the vk hash
    private static final String VK_TAIL = "5f2a9c71e04b8d36a1c7e9024b6d3f18";

    // folder under the save location where the files are downloaded
    private static final String UPDATE_FOLDER = ".fotadownload";

    // the new-firmware notification of otaTask
    private static final int NOTIFICATION_ID = 101;

    private static final int DEFAULT_AUTO_CHECK_DAYS = 7;

    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_AUTO_DOWNLOAD = "auto_download";
    private static final String KEY_ROOT_UPDATE = "root_update";
    private static final String KEY_DOWNLOAD_WIFI_ONLY = "download_wifi_only";
    private static final String KEY_CHECK_WIFI_ONLY = "check_wifi_only";
    private static final String KEY_OFF_PEAK_START = "off_peak_start";
    private static final String KEY_OFF_PEAK_END = "off_peak_end";
    private static final String KEY_MAX_POSTPONE_TIMES = "max_postpone_times";
    private static final String KEY_MAX_WIFI_DOWNLOAD_SIZE = "max_wifi_download_size";
    /**
     * getUpdateFolder joins the value stored under this key with UPDATE_FOLDER.
     */
    private static final String KEY_SAVE_PATH = "path_saving_update_package";

    /**
     * One generator shared by the server pick and salt().
     */
    private static final Random sRandom = new Random();

    /**
     * The band's id for the server: its MAC address.
     */
    public static String IMEI(Context context) {
        return FotaManager.getInstance().getMacAdd();
    }

    public static String REF() {
        return FotaManager.getInstance().getCuref();
    }

    public static String VERSION() {
        return FotaManager.getInstance().getVersion();
    }

    /**
     * The reference tried when the server knows no package for the band's own one: the one
     * derived from its ROM version.
     */
    public static String getMapREF(String ref) {
        // A null or empty mapped reference falls back to the reference passed in.
        String mapped = FotaManager.getInstance().getWatchCuref();
        return TextUtils.isEmpty(mapped) ? ref : mapped;
    }

    /**
     * One of the update servers, picked at random.
     */
    public static String getRandomUrl() {
        // For example, the property "a:80, b" splits into "a:80" and " b", and trim then removes
        // the space. With the property unset there is one entry.
        String[] servers = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).split(",");
        // nextInt(length) gives 0 to length-1, so each listed server is equally likely.
        return servers[sRandom.nextInt(servers.length)].trim();
    }

    public static String getUserAgentString(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(TAG, e.toString());
        }
        // Package name, version name and Android release. The version stays empty when the package
        // lookup fails.
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static String appendTail() {
        return VK_TAIL;
    }

    /**
     * A fresh random value, also used as task id.
     */
    public static String salt() {
        // 100000 + nextInt(900000) runs from 100000 to 999999, so the milliseconds are always
        // followed by exactly six digits.
        return System.currentTimeMillis() + String.valueOf(100000 + sRandom.nextInt(900000));
    }

    public static String SHA1(String text) {
        try {
            // Hashes the UTF-8 bytes of the text. Null on failure, so callers must handle a null
            // hash.
            return toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | IOException e) {
            LogUtil.w(TAG, e.toString());
            return null;
        }
    }

    public static String SHA1(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            in = new FileInputStream(file);
            // Streams the file in 8 KB pieces instead of loading it whole.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            LogUtil.w(TAG, "SHA1 " + file + " " + e);
            return null;
        } finally {
            // Runs on success and on failure alike.
            close(in);
        }
    }

    public static boolean checkSum(String checksum, File file) {
        // A missing checksum or file, or a path that is not a regular file, never matches.
        if (checksum == null || file == null || !file.isFile()) {
            return false;
        }
        // Ignoring case lets uppercase hex match toHex's lowercase output. A null hash from a
        // failed read gives false.
        return checksum.equalsIgnoreCase(SHA1(file));
    }

    /**
     * The file of the update package with this name in the update folder, null while no save
     * location is chosen.
     */
    public static File updateFile(String name) {
        File folder = getUpdateFolder();
        return folder == null ? null : new File(folder, name);
    }

    /**
     * Hands the downloaded files to the folder the band is updated from, in place of the old ones.
     */
    public static void copyFile() {
        File folder = getUpdateFolder();
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        FotaManager manager = FotaManager.getInstance();
        // Old files are removed first so none stays next to the new ones.
        manager.deleteFotaFile();
        File target = manager.getDownloadFolder();
        // The result of mkdirs is not checked. If the folder cannot be made, the first
        // FileOutputStream throws and the error branch runs.
        target.mkdirs();
        for (File file : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(file);
                out = new FileOutputStream(new File(target, file.getName()));
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                LogUtil.w(TAG, "copyFile " + file + " " + e);
                // Closed before the deletion so the partly written file can be removed with the
                // rest.
                close(out);
                // A failed copy leaves the target folder emptied of update files rather than
                // holding part of the set.
                manager.deleteFotaFile();
                return;
            } finally {
                close(in);
                close(out);
            }
        }
    }

    public static void deleteUpdateFiles() {
        // Only regular files are removed; the folder itself stays.
        deleteFiles(getUpdateFolder());
    }

    public static void clearUpdateFolder() {
        File folder = getUpdateFolder();
        deleteFiles(folder);
        if (folder != null) {
            // Deleting a folder only works when it is empty, so the folder stays if deleteFiles
            // left a subfolder in it.
            folder.delete();
        }
    }

    public static void clearLogFolder() {
        // The "fota" folder inside the app's internal files directory.
        deleteFiles(new File(AndroidApplication.getInstance().getFilesDir(), "fota"));
    }

    public static void makeUpdateFolder(String path) {
        // Makes the folder and any missing parents under the given path.
        new File(path, UPDATE_FOLDER).mkdirs();
    }

    /**
     * The folder to save the package in, or the reason there is none: "no_available_storage",
     * "storage_not_available" or "storage_space_not_enough".
     */
    public static String chooseSaveLocation(Context context, DownloadTask task) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The app's external files folder is preferred while external storage is mounted. It
            // can still be null, which leads to the internal folder.
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            return "no_available_storage";
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "storage_not_available";
        }
        // For example, a package of 10 MB with 8 MB usable gives "storage_space_not_enough". The
        // check compares the whole task size, not what is still left to download.
        if (dir.getUsableSpace() < task.getTotalBytes()) {
            return "storage_space_not_enough";
        }
        // Returns the chosen location itself; the update folder lies below it.
        return dir.getPath();
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Only the new-firmware notification with this id is cancelled.
            manager.cancel(NOTIFICATION_ID);
        }
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiOnline(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Requires a connected active network of the Wi-Fi type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isRoaming(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Reports roaming from the active network even when it is not connected.
        return info != null && info.isRoaming();
    }

    public static boolean isDeviceRooted() {
        // True as soon as any one of these paths exists.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static int getPriority(Context context) {
        // Defaults to 0 when the server has pushed no priority.
        return FotaPref.getInstance(context).getInt(KEY_PRIORITY, 0);
    }

    public static void setPriority(Context context, int priority) {
        FotaPref.getInstance(context).setInt(KEY_PRIORITY, priority);
    }

    public static boolean isAutoDownload(Context context) {
        return FotaPref.getInstance(context).getBoolean(KEY_AUTO_DOWNLOAD, false);
    }

    public static void setAutoDownload(Context context, boolean autoDownload) {
        FotaPref.getInstance(context).setBoolean(KEY_AUTO_DOWNLOAD, autoDownload);
    }

    public static boolean getRootUpdate(Context context) {
        return FotaPref.getInstance(context).getBoolean(KEY_ROOT_UPDATE, false);
    }

    public static void setRootUpdate(Context context, boolean rootUpdate) {
        FotaPref.getInstance(context).setBoolean(KEY_ROOT_UPDATE, rootUpdate);
    }

    public static boolean isDownloadWifiOnly(Context context) {
        return FotaPref.getInstance(context).getBoolean(KEY_DOWNLOAD_WIFI_ONLY, false);
    }

    public static void setDownloadWifiOnly(Context context, boolean wifiOnly) {
        FotaPref.getInstance(context).setBoolean(KEY_DOWNLOAD_WIFI_ONLY, wifiOnly);
    }

    public static void setCheckWifiOnly(Context context, boolean wifiOnly) {
        FotaPref.getInstance(context).setBoolean(KEY_CHECK_WIFI_ONLY, wifiOnly);
    }

    /**
     * Days between automatic checks, kept where the check service reads them.
     */
    public static void setCheckFrequency(Context context, int days) {
        // Stored in the default shared preferences, not in FotaPref, under the key the check
        // interval is read from.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_update_check_interval", days).apply();
    }

    public static int getDefaultAutoCheckVal() {
        return DEFAULT_AUTO_CHECK_DAYS;
    }

    public static int getOffPeakStartTime(Context context) {
        return FotaPref.getInstance(context).getInt(KEY_OFF_PEAK_START, 0);
    }

    public static void setOffPeakStartTime(Context context, int hour) {
        FotaPref.getInstance(context).setInt(KEY_OFF_PEAK_START, hour);
    }

    public static int getOffPeakEndTime(Context context) {
        return FotaPref.getInstance(context).getInt(KEY_OFF_PEAK_END, 0);
    }

    public static void setOffPeakEndTime(Context context, int hour) {
        FotaPref.getInstance(context).setInt(KEY_OFF_PEAK_END, hour);
    }

    public static void setMaxPostponeTimes(Context context, int times) {
        FotaPref.getInstance(context).setInt(KEY_MAX_POSTPONE_TIMES, times);
    }

    /**
     * The largest package downloaded without Wi-Fi, in bytes; 0 for no limit.
     */
    public static int getMaxWifiDownloadSize() {
        // Takes the application instance because this method receives no context.
        return FotaPref.getInstance(AndroidApplication.getInstance()).getInt(KEY_MAX_WIFI_DOWNLOAD_SIZE, 0);
    }

    public static void setMaxWifiDownloadSize(int size) {
        FotaPref.getInstance(AndroidApplication.getInstance()).setInt(KEY_MAX_WIFI_DOWNLOAD_SIZE, size);
    }

    /**
     * Total bytes of the current download task, 0 without one.
     */
    public static long getPackageSize() {
        // Empty id when no task was stored. A task that is not found gives a size of 0.
        String taskId = FotaPref.getInstance(AndroidApplication.getInstance()).getString("download_id", "");
        DownloadTask task = DownloadEngine.getInstance().findDownloadTaskByTaskId(taskId);
        return task == null ? 0 : task.getTotalBytes();
    }

    private static File getUpdateFolder() {
        String path = FotaPref.getInstance(AndroidApplication.getInstance()).getString(KEY_SAVE_PATH, "");
        // An empty save path means no location has been chosen, and callers get null.
        return TextUtils.isEmpty(path) ? null : new File(path, UPDATE_FOLDER);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which the callers treat as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static void deleteFiles(File folder) {
        // listFiles gives null for a missing folder or one that is not a directory.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are skipped; deletion does not recurse.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff gives the unsigned value, and %02x pads to two digits, so byte
            // 0x0a becomes "0a" and a SHA-1 digest always becomes 40 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are dropped so the cleanup does not replace the outcome already
                // reached.
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
