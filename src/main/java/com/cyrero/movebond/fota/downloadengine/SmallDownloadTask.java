/*
 * Describes one byte range of one update file: its offset and length, the bytes already written, a
 * status and the current mirror URL out of a list. Each instance takes an id from a class-wide
 * counter, and every status or progress change stamps the time so the controller can tell how long
 * a range has been idle.
 */
package com.cyrero.movebond.fota.downloadengine;

import java.util.List;

/**
 * One byte range of one file of the update package, with the mirror URLs it can be fetched from.
 */
public class SmallDownloadTask {

    /**
     * The status values are distinct powers of two.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_CANCELED = 8;
    public static final int STATUS_SUCCESSFUL = 16;

    /**
     * Last id handed out.
     */
    public static int sTaskId = 0;

    /**
     * Retries on the current URL, counted by the controller.
     */
    public int mRetryTimes = 0;

    private int mId;

    private String mUrl;

    private List<String> mUrls;

    private String mFileName;

    private long mStartPos;

    private long mTotalBytes;

    /**
     * volatile because the download thread writes it while other threads read progress.
     */
    private volatile long mCurrentBytes;

    private volatile int mStatus = STATUS_PENDING;

    private volatile long mUpdateTime;

    private int mPausedReason;

    public SmallDownloadTask(String url, long startPos, long size, String fileName, List<String> urls) {
        // Locked on the class so two ranges built at once never get the same id.
        synchronized (SmallDownloadTask.class) {
            mId = ++sTaskId;
        }
        mUrl = url;
        mStartPos = startPos;
        mTotalBytes = size;
        mFileName = fileName;
        mUrls = urls;
        mUpdateTime = System.currentTimeMillis();
    }

    public int getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public List<String> getUrls() {
        return mUrls;
    }

    /**
     * The URL after the current one in the mirror list.
     */
    public String retryUrl() {
        // Moves to the next mirror and wraps after the last: with three URLs and the current at
        // index 2, index 0 is returned. An unknown current URL gives index -1, hence the first
        // mirror; an empty list throws from the modulo.
        int index = mUrls.indexOf(mUrl);
        return mUrls.get((index + 1) % mUrls.size());
    }

    public String getFileName() {
        return mFileName;
    }

    public long getStartPos() {
        return mStartPos;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    void addCurrentBytes(long count) {
        mCurrentBytes += count;
        // Stamps the time too, so getElapsedUpdateTime counts from the last progress.
        mUpdateTime = System.currentTimeMillis();
    }

    public int getStatus() {
        return mStatus;
    }

    void setStatus(int status) {
        mStatus = status;
        mUpdateTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds since the status or the progress last changed.
     */
    public long getElapsedUpdateTime() {
        // Example: a range last changed 3000 ms ago returns 3000.
        return System.currentTimeMillis() - mUpdateTime;
    }

    public int getPausedReason() {
        return mPausedReason;
    }

    void setPausedReason(int pausedReason) {
        mPausedReason = pausedReason;
    }

    @Override
    public String toString() {
        return mId + " " + mFileName + " " + mStartPos + "+" + mTotalBytes + " " + mUrl;
    }
}
