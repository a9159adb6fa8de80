/*
 * Holds one update package download: id, state name, byte counts, a paused reason and three JSON
 * strings stored as they are. The update and download info are parsed from their JSON with Gson
 * only when first asked for, and a new JSON drops the cached object. equals and hashCode use only
 * the id, so a copy read back from storage matches the live task.
 */
package com.cyrero.movebond.fota.downloadengine;

import com.cyrero.movebond.fota.misc.DownloadInfo;
import com.cyrero.movebond.fota.misc.State;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;
import com.google.gson.Gson;

/**
 * One update package download: the package and server information as JSON, its state and its
 * progress. Tasks are equal when their ids are, so a task read back from the database finds its
 * controller in the engine.
 */
public class DownloadTask {

    /**
     * True while download threads work on this task.
     */
    public volatile boolean mAlive = false;

    private String mId;

    /**
     * Stored as the name of a State constant and starts at IDLE.
     */
    private String mState = State.IDLE.name();

    private long mTotalBytes;

    private long mCurrentBytes;

    private String mUpdateInfoJson;

    private String mDownloadInfoJson;

    private String mSmallTasksJson;

    // 1, 2: the network went away; 3: paused by the user
    private int mPausedReason;

    /**
     * Parsed from mUpdateInfoJson on demand and cached until that JSON is replaced.
     */
    private UpdatePackageInfo mUpdateInfo;

    private DownloadInfo mDownloadInfo;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public synchronized UpdatePackageInfo getUpdateInfo() {
        // Parses only when no object is cached; with null JSON it returns null and checks again
        // next call.
        if (mUpdateInfo == null && mUpdateInfoJson != null) {
            mUpdateInfo = new Gson().fromJson(mUpdateInfoJson, UpdatePackageInfo.class);
        }
        return mUpdateInfo;
    }

    public synchronized DownloadInfo getDownloadInfo() {
        if (mDownloadInfo == null && mDownloadInfoJson != null) {
            mDownloadInfo = new Gson().fromJson(mDownloadInfoJson, DownloadInfo.class);
        }
        return mDownloadInfo;
    }

    /**
     * Package-private raw getters, used to write the row in SqlLiteTaskManager.
     */
    String getUpdateInfoJson() {
        return mUpdateInfoJson;
    }

    public synchronized void setUpdateInfoJson(String json) {
        mUpdateInfoJson = json;
        // Clearing the cache makes the next getUpdateInfo parse the new JSON.
        mUpdateInfo = null;
    }

    String getDownloadInfoJson() {
        return mDownloadInfoJson;
    }

    public synchronized void setDownlaodInfoJson(String json) {
        mDownloadInfoJson = json;
        // Same cache drop as for the update info.
        mDownloadInfo = null;
    }

    String getSmallTasksJson() {
        return mSmallTasksJson;
    }

    public void setSmallTasksJson(String json) {
        mSmallTasksJson = json;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        mTotalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        mCurrentBytes = currentBytes;
    }

    public int getPausedReason() {
        return mPausedReason;
    }

    public void setPausedReason(int pausedReason) {
        mPausedReason = pausedReason;
    }

    @Override
    public boolean equals(Object o) {
        // A task with a null id equals nothing, not even itself.
        return o instanceof DownloadTask && mId != null && mId.equals(((DownloadTask) o).mId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; this agrees with equals, which never matches such a task.
        return mId == null ? 0 : mId.hashCode();
    }
}
