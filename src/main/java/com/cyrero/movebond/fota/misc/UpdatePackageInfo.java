package com.cyrero.movebond.fota.misc;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The update package the check found: from version, to version, firmware id and its files.
 * Stored on the download task as JSON.
 */
public class UpdatePackageInfo {

    public String mFv;

    public String mTv;

    public String mFirmwareId;

    public int mFileCount;

    public List<UpdateFile> mFiles = new ArrayList<UpdateFile>();

    public static class UpdateFile {
        public String mFileName;
        public long mFileSize;
        // SHA1 of the file, hex
        public String mCheckSum;
        public String mFileId;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
