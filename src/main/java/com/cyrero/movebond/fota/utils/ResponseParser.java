/*
 * Turns the update server's JSON bodies into model objects. A check response becomes an
 * UpdatePackageInfo, and any pushed settings are forwarded to a listener; a download-request
 * response becomes a DownloadInfo; the small JSON string carried by each setting is read as a
 * single value. The two stream parsers first read the whole stream into a UTF-8 string through
 * readAll and then build a JSONObject, and they leave the stream open for the caller. The
 * per-setting parsers each build a fresh JSONObject from one data string and read one key: most
 * throw JSONException, while the check-period and remind-period parsers fall back to defaults.
 */
package com.cyrero.movebond.fota.utils;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.fota.listener.OnGotSpopsListener;
import com.cyrero.movebond.fota.misc.DownloadInfo;
import com.cyrero.movebond.fota.misc.Spop;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the JSON answers of the update server (see the FOTA API note): the check response, the
 * download request response and the data of the settings (spops) it pushes.
 */
public class ResponseParser {

    /**
     * Returned by parseRemindPeriod when the data is not JSON or has no integer remind_period.
     */
    private static final int DEFAULT_REMIND_PERIOD = 1;

    /**
     * Reads the update package of a check response. The pushed settings go to the listener first
     * and the package description to FotaPref.
     */
    public static UpdatePackageInfo parseCheckResponse(InputStream in, OnGotSpopsListener listener)
            throws IOException, JSONException {
        // Malformed JSON throws here, before the listener or FotaPref is touched.
        JSONObject json = new JSONObject(readAll(in));

        JSONArray spops = json.optJSONArray("spops");
        // Settings are built only when a listener is given; with a null listener the spops array
        // is skipped and never validated.
        if (spops != null && listener != null) {
            List<Spop> list = new ArrayList<Spop>();
            for (int i = 0; i < spops.length(); i++) {
                JSONObject spop = spops.getJSONObject(i);
                // data may be any JSON value and is kept in string form, so an object becomes its
                // JSON text for the parse methods below; an absent key gives null.
                Object data = spop.opt("data");
                list.add(new Spop(spop.getInt("type"), data == null ? null : data.toString()));
            }
            // The listener runs before the package fields are read, so it still gets the settings
            // if a later file entry fails to parse.
            listener.onGotSpops(list);
        }

        UpdatePackageInfo info = new UpdatePackageInfo();
        // Missing version keys give null, not empty strings.
        info.mFv = json.optString("fv", null);
        info.mTv = json.optString("tv", null);
        info.mFirmwareId = json.optString("fw_id", null);
        JSONArray files = json.optJSONArray("files");
        // files is optional, and without it the package has zero files; each entry that is present
        // must have all four keys, or getString or getLong throws.
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            UpdatePackageInfo.UpdateFile updateFile = new UpdatePackageInfo.UpdateFile();
            updateFile.mFileId = file.getString("file_id");
            updateFile.mFileName = file.getString("name");
            updateFile.mFileSize = file.getLong("size");
            updateFile.mCheckSum = file.getString("checksum");
            info.mFiles.add(updateFile);
        }
        // The count comes from the parsed list, not from the response.
        info.mFileCount = info.mFiles.size();

        // Side effect: stores the description, or an empty string when it is absent, through the
        // app-wide instance. It overwrites any earlier description, even for a response with no
        // files.
        FotaPref.getInstance(AndroidApplication.getInstance()).setPackageDesc(json.optString("description", ""));
        return info;
    }

    /**
     * Reads the servers and the file paths of a download request response.
     */
    public static DownloadInfo parsePreDownloadResponse(InputStream in) throws IOException, JSONException {
        JSONObject json = new JSONObject(readAll(in));
        DownloadInfo info = new DownloadInfo();
        // Unlike in the check response, both arrays are required here, and a missing one throws
        // JSONException.
        JSONArray servers = json.getJSONArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            info.mServers.add(servers.getString(i));
        }
        JSONArray files = json.getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            DownloadInfo.FileInfo fileInfo = new DownloadInfo.FileInfo();
            fileInfo.mFileId = file.getString("file_id");
            fileInfo.mUrl = file.getString("url");
            info.mFiles.add(fileInfo);
        }
        return info;
    }

    // spop 2: days between automatic checks
    public static int parseCheckPeriod(String data) {
        // If the data is not JSON or lacks an integer check_period, the default auto-check value
        // is returned; for example, data "{}" gives that default.
        try {
            return new JSONObject(data).getInt("check_period");
        } catch (JSONException e) {
            return FotaUtil.getDefaultAutoCheckVal();
        }
    }

    // spop 6
    public static boolean parseCheckWifiOnly(String data) throws JSONException {
        return new JSONObject(data).getBoolean("check_wifi_only");
    }

    // spop 6
    public static boolean parseDownloadWifiOnly(String data) throws JSONException {
        return new JSONObject(data).getBoolean("download_wifi_only");
    }

    // spop 7: 1 marks an optional package
    public static int parsePriority(String data) throws JSONException {
        return new JSONObject(data).getInt("priority");
    }

    // spop 7
    public static boolean parseAutoDownload(String data) throws JSONException {
        return new JSONObject(data).getBoolean("auto_download");
    }

    // spop 7
    public static boolean parseAutoInstall(String data) throws JSONException {
        return new JSONObject(data).getBoolean("auto_install");
    }

    // spop 8: days between reminders
    public static int parseRemindPeriod(String data) {
        try {
            return new JSONObject(data).getInt("remind_period");
        } catch (JSONException e) {
            return DEFAULT_REMIND_PERIOD;
        }
    }

    // spop 9
    public static boolean parseRootUpdate(String data) throws JSONException {
        return new JSONObject(data).getBoolean("root_update");
    }

    // spop 10: hour of day
    public static int parseCheckTimeBegin(String data) throws JSONException {
        return new JSONObject(data).getInt("check_time_begin");
    }

    // spop 10: hour of day
    public static int parseCheckTimeEnd(String data) throws JSONException {
        return new JSONObject(data).getInt("check_time_end");
    }

    // spop 11
    public static boolean parseClearStatus(String data) throws JSONException {
        return new JSONObject(data).getBoolean("clear_status");
    }

    // spop 12: bytes, 0 for no limit
    public static int parseMaxWifiDownloadSize(String data) throws JSONException {
        return new JSONObject(data).getInt("max_wifi_download_size");
    }

    // spop 13
    public static int parseRemindCount(String data) throws JSONException {
        return new JSONObject(data).getInt("remind_count");
    }

    // spop 14
    public static boolean parseLogUpload(String data) throws JSONException {
        return new JSONObject(data).getBoolean("log_upload");
    }

    /**
     * Reads to the end of the stream in 4 KB chunks and holds the whole body in memory.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // The bytes are decoded all at once, so a multi-byte UTF-8 character split across two
        // reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
