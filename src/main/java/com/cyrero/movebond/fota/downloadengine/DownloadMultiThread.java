/*
 * Fetches one SmallDownloadTask's byte range with an HTTP Range request and writes it at the
 * range's own offset in the update file, starting from the bytes already counted. run loops over
 * download: on success it adds the final chunk and marks the range done under the controller's
 * lock; on an IOException it either hands the range back to the controller after a short wait
 * while online, or parks in waitWhilePaused until resumeDownload or a stop wakes it.
 * cancelDownload and killDownload each set a flag and call stop, which wakes a paused thread and
 * disconnects the live connection so a blocked read fails. A static set keeps the running threads
 * for cancelAllDownload.
 */
package com.cyrero.movebond.fota.downloadengine;

import android.content.Context;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads one byte range with an HTTP Range request into its place in the update file. It
 * goes on from the bytes it already has, waits paused while the network is away, and hands
 * other failures to the controller to retry.
 */
public class DownloadMultiThread implements Runnable {

    private static final String TAG = DownloadMultiThread.class.getSimpleName();

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 25000;

    /**
     * Minimum gap in milliseconds between onDownloading calls, so progress goes to the controller
     * at most about twice a second.
     */
    private static final long PROGRESS_INTERVAL = 500;

    /**
     * Wait in milliseconds before a failed range is handed back to the controller while the
     * network is up.
     */
    private static final long RETRY_DELAY = 1000;

    /**
     * The threads running now, for cancelAllDownload.
     */
    private static final Set<DownloadMultiThread> sThreads = new HashSet<DownloadMultiThread>();

    /**
     * Set only for the span of run after the finished check; killDownload refuses to act while it
     * is false.
     */
    public volatile boolean mIsRunning = false;

    /**
     * True while the thread waits for the network to come back.
     */
    public volatile boolean mRunningButPaused = false;

    /**
     * mCanceled stops the range for good, mKilled stops it so the controller can run it again;
     * both end every loop here through isStopped.
     */
    private volatile boolean mCanceled = false;

    private volatile boolean mKilled = false;

    /**
     * Kept so stop, called from another thread, can disconnect it and make a blocking read fail at
     * once.
     */
    private volatile HttpURLConnection mConnection;

    /**
     * Monitor shared by waitWhilePaused and resumeDownload.
     */
    private final Object mPauseLock = new Object();

    private TaskController mController;

    private SmallDownloadTask mTask;

    public DownloadMultiThread(TaskController controller, SmallDownloadTask task) {
        mController = controller;
        mTask = task;
    }

    public SmallDownloadTask getSmallDownloadTask() {
        return mTask;
    }

    @Override
    public void run() {
        // a range resubmitted after it was done has nothing left to do
        if (checkFinished()) {
            return;
        }
        mIsRunning = true;
        // Added only after the finished check, so a done range is never handed to
        // cancelAllDownload.
        synchronized (sThreads) {
            sThreads.add(this);
        }
        try {
            mTask.setStatus(SmallDownloadTask.STATUS_RUNNING);
            mController.onDownloadStarted();
            // Loops again only after a pause, since both success and retry return; each pass
            // starts a new request from the current offset.
            while (!isStopped()) {
                try {
                    long last = download();
                    // The last bytes count only together with the done status, under the
                    // controller's lock: so the controller finds the whole package done exactly
                    // once, on the last range.
                    synchronized (mController) {
                        if (!isStopped()) {
                            mTask.addCurrentBytes(last);
                            mTask.setStatus(SmallDownloadTask.STATUS_SUCCESSFUL);
                            mController.onDownloadSuccessed(mTask);
                        }
                    }
                    return;
                } catch (IOException e) {
                    // stop disconnects the connection, which shows up here as an IOException;
                    // after a stop it must not count as a failure.
                    if (isStopped()) {
                        return;
                    }
                    LogUtil.w(TAG, "range " + mTask + " failed: " + e);
                    Context context = AndroidApplication.getInstance();
                    // Under the wifi-only setting, a mobile network does not count as online.
                    boolean online = FotaUtil.isDownloadWifiOnly(context)
                            ? FotaUtil.isWifiOnline(context) : FotaUtil.isOnline(context);
                    if (online) {
                        // Back to pending so the controller, not this thread, decides how the
                        // range runs next.
                        mTask.setStatus(SmallDownloadTask.STATUS_PENDING);
                        sleep(RETRY_DELAY);
                        if (!isStopped()) {
                            mController.onDownloadRetry(mTask);
                        }
                        return;
                    }
                    // Reason 2 when some network is up but not the one the setting needs, 1 when
                    // there is none; after waking the loop tries again.
                    mTask.setPausedReason(FotaUtil.isOnline(context) ? 2 : 1);
                    waitWhilePaused();
                }
            }
        } finally {
            // The finally block runs on every return as well, so no exited thread stays in the
            // set.
            mIsRunning = false;
            synchronized (sThreads) {
                sThreads.remove(this);
            }
        }
    }

    /**
     * Fetches what the range still misses. Returns the count of the last bytes written, which
     * are not yet added to the range.
     */
    private long download() throws IOException {
        long from;
        synchronized (mTask) {
            // Read under the task lock, the same lock the copy loop holds while it writes and
            // counts bytes.
            from = mTask.getStartPos() + mTask.getCurrentBytes();
        }
        // The end is inclusive: a range at 1000 of 500 bytes with 200 done asks for
        // bytes=1200-1499.
        long to = mTask.getStartPos() + mTask.getTotalBytes() - 1;
        if (from > to) {
            // All bytes are already counted; returning 0 lets run mark the range done without a
            // request.
            return 0;
        }
        File file = FotaUtil.updateFile(mTask.getFileName());
        if (file == null) {
            throw new IOException("no update folder");
        }
        // Mode rw creates the file if needed and leaves the bytes of other ranges in place.
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(mTask.getUrl()).openConnection();
            mConnection = connection;
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Range", "bytes=" + from + "-" + to);
            connection.setRequestProperty("User-Agent", FotaUtil.getUserAgentString(AndroidApplication.getInstance()));
            int code = connection.getResponseCode();
            // Only 206 is accepted: a 200 would carry the whole file from byte 0, which would be
            // written at the wrong offset.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + mTask.getUrl());
            }
            in = connection.getInputStream();
            raf.seek(from);
            byte[] buffer = new byte[8192];
            long lastReport = System.currentTimeMillis();
            int count;
            while ((count = in.read(buffer)) != -1) {
                synchronized (mTask) {
                    // Checked before each write, so once a cancel or kill is seen nothing more is
                    // written.
                    if (isStopped()) {
                        return 0;
                    }
                    // never write past the end of the range
                    long left = mTask.getTotalBytes() - mTask.getCurrentBytes();
                    // Trims overlong data: with 8192 bytes read and 3000 left, only 3000 are
                    // written.
                    count = (int) Math.min(count, left);
                    raf.write(buffer, 0, count);
                    if (count == left) {
                        // The final chunk is returned, not added, so run can add it together with
                        // the done status under the controller's lock.
                        return count;
                    }
                    mTask.addCurrentBytes(count);
                }
                if (System.currentTimeMillis() - lastReport >= PROGRESS_INTERVAL) {
                    lastReport = System.currentTimeMillis();
                    mController.onDownloading();
                }
            }
            // The server closed the stream before the range was full; run treats this like any
            // other failure.
            throw new IOException("range ended early at " + mTask.getCurrentBytes());
        } finally {
            mConnection = null;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Runs even when the request throws, after the stream and connection are closed.
            raf.close();
        }
    }

    private void waitWhilePaused() {
        // Status and flag are set before the controller hears of the pause, so it sees a paused
        // range.
        mTask.setStatus(SmallDownloadTask.STATUS_PAUSED);
        mRunningButPaused = true;
        mController.onDownloadPaused();
        synchronized (mPauseLock) {
            // Waits in a loop to survive spurious wakeups; stop calls resumeDownload, so a cancel
            // or kill also ends the wait.
            while (mRunningButPaused && !isStopped()) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait; the loop in run then tries again unless a stop
                    // was requested.
                    return;
                }
            }
        }
        // Left alone after a stop, so a cancel keeps its STATUS_CANCELED.
        if (!isStopped()) {
            mTask.setStatus(SmallDownloadTask.STATUS_RUNNING);
        }
    }

    public void resumeDownload() {
        synchronized (mPauseLock) {
            mRunningButPaused = false;
            mPauseLock.notifyAll();
        }
    }

    /**
     * Stops the range for good.
     */
    public void cancelDownload() {
        mCanceled = true;
        mTask.setStatus(SmallDownloadTask.STATUS_CANCELED);
        stop();
    }

    public static void cancelAllDownload() {
        List<DownloadMultiThread> threads;
        synchronized (sThreads) {
            // Copied under the lock because cancelDownload runs outside it while exiting threads
            // remove themselves from the set.
            threads = new ArrayList<DownloadMultiThread>(sThreads);
        }
        for (DownloadMultiThread thread : threads) {
            thread.cancelDownload();
        }
    }

    /**
     * Stops a running thread so the controller can run its range again. False when the thread
     * was not running or its range is done.
     */
    public boolean killDownload() {
        // A done range has nothing left to run again, so the controller is told no.
        if (!mIsRunning || checkFinished()) {
            return false;
        }
        mKilled = true;
        stop();
        return true;
    }

    public boolean checkFinished() {
        return mTask.getStatus() == SmallDownloadTask.STATUS_SUCCESSFUL;
    }

    private boolean isStopped() {
        return mCanceled || mKilled;
    }

    private void stop() {
        // Wakes a paused thread first so it sees the stop flag and leaves.
        resumeDownload();
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            // Makes a read blocked in download throw, so the transfer ends without waiting for the
            // timeout.
            connection.disconnect();
        }
    }

    private void sleep(long millis) {
        try {
            // An interrupt only cuts the delay short.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // go on
        }
    }
}
