package com.cyrero.movebond.fota.misc;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the files of the package are downloaded from: the servers and the path of each file on
 * them. Stored on the download task as JSON.
 */
public class DownloadInfo {

    public List<String> mServers = new ArrayList<String>();

    public List<FileInfo> mFiles = new ArrayList<FileInfo>();

    public static class FileInfo {
        public String mFileId;
        public String mUrl;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
