/*
 * Downloads an update package by cutting each file into byte ranges, running every range as a
 * DownloadMultiThread on a cached thread pool and reacting to the callbacks those threads make
 * back into this controller. mSmallTaskThreads ties each range to its current thread and is the
 * shared state most methods read or rewrite, with this controller's monitor serializing them.
 * calculateFastUrls may run first to order servers by ping. downloadTask then builds the ranges,
 * preallocates the files and starts a watchdog that kills and reroutes stalled ranges. Checksums
 * are verified before success reaches the engine, and pause, resume, retry and failure are relayed
 * with the task state updated.
 */
package com.cyrero.movebond.fota.downloadengine;

import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.fota.misc.DownloadInfo;
import com.cyrero.movebond.fota.misc.State;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskController {

    private static final String TAG = TaskController.class.getSimpleName();

    /**
     * Each byte range mapped to the thread currently running it. A resubmission puts a new thread
     * under the same key, replacing the old entry. The keys are also summed for progress and
     * serialized to JSON in onDownloading.
     */
    private ConcurrentHashMap<SmallDownloadTask, DownloadMultiThread> mSmallTaskThreads = new ConcurrentHashMap<SmallDownloadTask, DownloadMultiThread>();

    private DownloadTask mDownloadTask;

    private long mTotalBytes;

    private int mRetryTimes = 0;

    private DownloadEngine mEngine;

    /**
     * Set once a start or resume has been reported to the engine and cleared on pause, so each
     * transition is reported to the engine only once.
     */
    private boolean mStarted = false;

    /**
     * Shut down and set to null by cancelDownload, then recreated by submit when work is submitted
     * again.
     */
    private ExecutorService mPool;

    /**
     * Server list built from the download info. Reads and writes of this reference, and its sort,
     * are guarded by the monitor of mDownloadTask rather than by this controller.
     */
    private List<Server> mServer;

    /**
     * Pairs a server address with its measured ping so that servers can be sorted fastest first.
     */
    private class Server implements Comparable<Server> {
        String url;
        float pingTime;

        Server(String url) {
            this.url = url;
        }

        @Override
        public int compareTo(Server another) {
            // Ascending by ping. The float difference is cast to int, so for example pings of 12.3
            // and 12.9 compare as equal.
            return (int) (this.pingTime - another.pingTime);
        }

        @Override
        public String toString() {
            return url + " " + pingTime;
        }
    }

    public TaskController(DownloadEngine engine, DownloadTask task) {
        mDownloadTask = task;
        mTotalBytes = task.getTotalBytes();
        mEngine = engine;
        mPool = Executors.newCachedThreadPool();
    }

    private void submit(Runnable runnable, int priority) {
        // A cancelled controller has a null or shut-down pool, so any later submit starts a fresh
        // cached pool.
        if (mPool == null || mPool.isShutdown()) {
            mPool = Executors.newCachedThreadPool();
        }
        mPool.submit(runnable);
    }

    private void submit(Runnable runnable) {
        submit(runnable, 0);
    }

    /**
     * Registers the new thread for the range before submitting it, so callbacks and the watchdog
     * find the current thread in the map.
     */
    private void executeTask(SmallDownloadTask sdt) {
        LogUtil.v(TAG, "executeTask SmallDownloadTask:" + sdt.getId());
        DownloadMultiThread dm = new DownloadMultiThread(this, sdt);
        mSmallTaskThreads.put(sdt, dm);
        submit(dm, 5);
    }

    private void executeTask(SmallDownloadTask sdt, int priority) {
        LogUtil.v(TAG, "executeTask SmallDownloadTask:" + sdt.getId());
        DownloadMultiThread dm = new DownloadMultiThread(this, sdt);
        mSmallTaskThreads.put(sdt, dm);
        submit(dm, priority);
    }

    private String getFileVersion() {
        String version = "";
        try {
            UpdatePackageInfo updatePackageInfo = mDownloadTask.getUpdateInfo();
            // A missing update info throws NullPointerException, which is caught so that the
            // initial default is returned.
            version = updatePackageInfo.mTv;
            LogUtil.i(TAG, "getFileVersion " + version);
        } catch (NullPointerException e) {
            LogUtil.w(TAG, e.toString(), e);
        }
        return version;
    }

    private int getFileCount() {
        int size = 0;
        try {
            UpdatePackageInfo updatePackageInfo = mDownloadTask.getUpdateInfo();
            LogUtil.i(TAG, updatePackageInfo.toString());
            // When the update info or its file list is missing, 0 is returned and the per-file
            // loops of the callers do nothing.
            size = updatePackageInfo.mFiles.size();
        } catch (NullPointerException e) {
            LogUtil.w(TAG, e.toString(), e);
        }
        return size;
    }

    private String getCheckSum(int index) {
        String checksum = null;
        try {
            // Entries of mFiles may be typed UpdateFile objects or, when Gson deserialized them
            // without a concrete type, LinkedTreeMap instances keyed by field name, and both are
            // read. Any exception, such as an index past the end, is logged and null is returned.
            Object obj = mDownloadTask.getUpdateInfo().mFiles.get(index);
            if (obj instanceof UpdatePackageInfo.UpdateFile) {
                checksum = ((UpdatePackageInfo.UpdateFile) obj).mCheckSum;
            } else if (obj instanceof LinkedTreeMap) {
                checksum = (String) ((LinkedTreeMap<String, Object>) obj).get("mCheckSum");
            }
        } catch (Exception e) {
            LogUtil.w(TAG, e.toString(), e);
        }
        return checksum;
    }

    private String getFileName(int index) {
        String filename = null;
        try {
            Object obj = mDownloadTask.getUpdateInfo().mFiles.get(index);
            if (obj instanceof UpdatePackageInfo.UpdateFile) {
                filename = ((UpdatePackageInfo.UpdateFile) obj).mFileName;
            } else if (obj instanceof LinkedTreeMap) {
                filename = (String) ((LinkedTreeMap<String, Object>) obj).get("mFileName");
            }
        } catch (Exception e) {
            LogUtil.w(TAG, e.toString(), e);
        }
        return filename;
    }

    private String getFileID(int index) {
        String fileid = null;
        try {
            Object obj = mDownloadTask.getUpdateInfo().mFiles.get(index);
            if (obj instanceof UpdatePackageInfo.UpdateFile) {
                fileid = ((UpdatePackageInfo.UpdateFile) obj).mFileId;
            } else if (obj instanceof LinkedTreeMap) {
                fileid = (String) ((LinkedTreeMap<String, Object>) obj).get("mFileId");
            }
        } catch (Exception e) {
            LogUtil.w(TAG, e.toString(), e);
        }
        return fileid;
    }

    private long getFileSize(int index) {
        long filesize = 0;
        try {
            Object obj = mDownloadTask.getUpdateInfo().mFiles.get(index);
            if (obj instanceof UpdatePackageInfo.UpdateFile) {
                filesize = ((UpdatePackageInfo.UpdateFile) obj).mFileSize;
            } else if (obj instanceof LinkedTreeMap) {
                // Gson stores JSON numbers in untyped maps as Double, hence the cast before
                // converting to long. On any failure 0 is returned.
                filesize = ((Double) ((LinkedTreeMap<String, Object>) obj)
                        .get("mFileSize")).longValue();
            }
        } catch (Exception e) {
            LogUtil.w(TAG, e.toString(), e);
        }
        return filesize;
    }

    /**
     * Pings every server once and sorts the shared server list fastest first, so calculateUrls
     * later lists URLs from the quickest server first. Any exception is logged and leaves the list
     * as far as it got.
     */
    public void calculateFastUrls() {
        try {
            DownloadInfo downloadInfo = mDownloadTask.getDownloadInfo();
            List<Server> listServer = new ArrayList<>();
            for (String server : downloadInfo.mServers) {
                listServer.add(new Server(server));
            }

            synchronized (mDownloadTask) {
                // The new list is published before pinging. The later sort works in place on this
                // same object, so mServer ends up ordered.
                mServer = listServer;
            }

            LogUtil.v(TAG, "ping ...");
            for (Server server : listServer) {
                float pingTime = NetworkUtil.ping(1, server.url);
                if (pingTime > 0) {
                    server.pingTime = pingTime;
                } else {
                    // A failed or non-positive ping is given 999 so unreachable servers sort after
                    // responsive ones. For example, a ping of 40 and a failed ping give the order
                    // 40, 999.
                    server.pingTime = 999;
                }
            }

            synchronized (mDownloadTask) {
                Collections.sort(listServer);
                LogUtil.i(TAG, Arrays.toString(listServer.toArray()));
            }
        } catch (Exception e) {
            LogUtil.w(TAG, e.toString(), e);
        }
    }

    /**
     * Builds every download URL for the file at the given update index. For each server in list
     * order, each DownloadInfo file entry whose id matches is joined to the server address.
     * Returns an empty list when the index has no DownloadInfo entry.
     */
    private ArrayList<String> calculateUrls(int index) {
        DownloadInfo downloadInfo = mDownloadTask.getDownloadInfo();
        String fileid = getFileID(index);
        LogUtil.i(TAG, downloadInfo.toString() + " " + index + " " + fileid);

        ArrayList<String> urls = new ArrayList<>();
        if (index >= downloadInfo.mFiles.size()) {
            return urls;
        }

        List<Server> servers;
        synchronized (mDownloadTask) {
            // Without a prior calculateFastUrls, the servers are taken unsorted from the download
            // info. The copy taken under the lock lets the loops below run without holding it.
            if (mServer == null || mServer.size() == 0) {
                if (mServer == null) {
                    mServer = new ArrayList<>();
                }
                for (String server : downloadInfo.mServers) {
                    mServer.add(new Server(server));
                }
            }
            servers = new ArrayList<>(mServer);
        }

        for (Server serv : servers) {
            for (int j = 0; j < downloadInfo.mFiles.size(); j++) {
                try {
                    String url = "";
                    Object obj = downloadInfo.mFiles.get(j);
                    if (obj instanceof DownloadInfo.FileInfo) {
                        DownloadInfo.FileInfo file = (DownloadInfo.FileInfo) obj;
                        if (!file.mFileId.equals(fileid)) {
                            continue;
                        }
                        if (serv.url.startsWith("http")) {
                            url = serv.url + file.mUrl;
                        } else {
                            url = "http://" + serv.url + file.mUrl;
                        }
                    } else if (obj instanceof LinkedTreeMap) {
                        LinkedTreeMap<String, Object> file = (LinkedTreeMap<String, Object>) obj;
                        String fid = (String) file.get("mFileId");
                        if (!fid.equals(fileid)) {
                            continue;
                        }
                        if (serv.url.startsWith("http")) {
                            url = serv.url + ((String) file.get("mUrl"));
                        } else {
                            url = "http://" + serv.url + ((String) file.get("mUrl"));
                        }
                    }
                    urls.add(url);
                    LogUtil.v(TAG, url);
                } catch (Exception e) {
                    LogUtil.w(TAG, e.toString(), e);
                }
            }
        }
        return urls;
    }

    /**
     * Deletes old update files. Then, for each file with at least one URL, it preallocates the
     * target file at full size and splits it into ranges spread round-robin across that file's
     * URLs. Files without URLs are skipped and get no ranges.
     */
    private Set<SmallDownloadTask> generateSmallTasks() {
        Set<SmallDownloadTask> smallTasks = new HashSet<SmallDownloadTask>();
        int filecount = getFileCount();
        LogUtil.v(TAG, "create new smalltasks getFileCount=" + filecount);

        int urlIndex = 0;
        FotaUtil.deleteUpdateFiles();
        for (int i = 0; i < filecount; i++) {
            List<String> url = calculateUrls(i);
            int urlsize = url.size();
            if (urlsize == 0) {
                LogUtil.w(TAG, "no url for file index " + i);
                continue;
            }
            long fileSize = getFileSize(i);
            int threads = 1;
            // Files of 0x20000 bytes or more get one range per whole 0x20000 bytes plus one,
            // capped at twice the URL count. For example, 1000001 bytes holds 7 whole blocks,
            // giving 8 ranges, but with one URL the cap gives 2.
            if (fileSize >= 0x20000) {
                threads = (int) (fileSize / 0x20000 + 1);
                threads = Math.min(threads, urlsize * 2);
            }

            // The remainder goes to the last range. Continuing the example: tail is 1 and perSize
            // is 500000, giving ranges at offset 0 with length 500000 and at offset 500000 with
            // length 500001. A file under 0x20000 bytes gets a single range covering all of it.
            long tail = fileSize % threads;
            long perSize = (fileSize - tail) / threads;
            LogUtil.i(TAG, "fileSize: " + fileSize);
            LogUtil.i(TAG, "threads: " + threads);
            LogUtil.i(TAG, "tail: " + tail);
            LogUtil.i(TAG, "perSize: " + perSize);
            File file = FotaUtil.updateFile(getFileName(i));
            // The file is recreated and sized with RandomAccessFile.setLength so that each range
            // thread can write at its own offset. Failures here are only logged, and range
            // creation continues.
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                    LogUtil.v(TAG, "createNewFile: " + file.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                RandomAccessFile raf = null;
                try {
                    raf = new RandomAccessFile(file, "rw");
                    raf.setLength(fileSize);
                    LogUtil.v(TAG, "createNewFile: setLength=" + fileSize);
                } catch (FileNotFoundException e) {
                    LogUtil.v(TAG, "createUpdateFile  raf e = " + Log.getStackTraceString(e));
                } catch (IOException e) {
                    LogUtil.v(TAG, "createUpdateFile  raf e = " + Log.getStackTraceString(e));
                } finally {
                    try {
                        raf.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (perSize > 0 && threads > 1) {
                // Every range but the last gets perSize bytes at offset perSize times j, each
                // taking the next URL in turn.
                for (int j = 0; j < threads - 1; j++) {
                    SmallDownloadTask downloadTask = new SmallDownloadTask(url.get(urlIndex % urlsize),
                            perSize * j, perSize, getFileName(i), url);
                    smallTasks.add(downloadTask);
                    urlIndex++;
                }
            }
            long lastPerSize = perSize;
            lastPerSize += tail;
            // A zero-byte file produces no range at all.
            if (lastPerSize > 0) {
                SmallDownloadTask downloadTask = new SmallDownloadTask(url.get(urlIndex % urlsize),
                        perSize * (threads - 1), lastPerSize, getFileName(i), url);
                smallTasks.add(downloadTask);
                urlIndex++;
            }

            // The rotation position carries over into the next file, reduced modulo 3, so the next
            // file's first range need not start at its first URL.
            urlIndex %= 3;
        }
        LogUtil.v(TAG, "new generateSmallTasks ### mDownloadTask.getSmallTasks() :" + smallTasks + " smallTasks.size = " + smallTasks.size());
        return smallTasks;
    }

    /**
     * Replaces any previous ranges with freshly generated ones and starts a thread for each.
     * generateSmallTasks deletes and recreates the update files, so earlier progress on disk is
     * discarded.
     */
    public void downloadTask() {
        LogUtil.v(TAG, "downloadTask");
        Set<SmallDownloadTask> smallTasks = generateSmallTasks();
        LogUtil.v(TAG, "smallTasks: " + smallTasks);
        mSmallTaskThreads.clear();
        for (SmallDownloadTask s : smallTasks) {
            DownloadMultiThread dm = new DownloadMultiThread(this, s);
            mSmallTaskThreads.put(s, dm);
            submit(dm);
        }
        // The watchdog is submitted only after all ranges are in the map. With an empty map it
        // ends on its first pass.
        submit(checkThreads, 3);
        LogUtil.v(TAG, "mSmallTaskThreads: " + mSmallTaskThreads);
    }

    /**
     * Sums the downloaded bytes over all ranges currently in the map. An empty map yields 0.
     */
    public synchronized long getCurrentBytes() {
        Set<SmallDownloadTask> smallTasks = mSmallTaskThreads.keySet();
        if (smallTasks == null) {
            LogUtil.v(TAG, "mSmallTaskThreads: is null");
            return 0;
        }
        long size = 0;
        for (SmallDownloadTask s : mSmallTaskThreads.keySet()) {
            if (s != null) {
                size += s.getCurrentBytes();
            }
        }
        LogUtil.v(TAG, "getCurrentBytes = " + size);
        return size;
    }

    /**
     * Stops every range thread and also calls the static DownloadMultiThread.cancelAllDownload. It
     * then empties the map, so later onDownloadKilled calls find nothing to resubmit, reports the
     * cancellation and shuts the pool down.
     */
    public synchronized void cancelDownload() {
        LogUtil.v(TAG, "cancelDownload");
        for (DownloadMultiThread dm : mSmallTaskThreads.values()) {
            dm.cancelDownload();
        }
        DownloadMultiThread.cancelAllDownload();
        clear();
        mEngine.onDownloadCanceled(mDownloadTask);

        if (mPool != null) {
            mPool.shutdown();
            LogUtil.i(TAG, "mPool shutdown");
            mPool = null;
        }
    }

    /**
     * True only if every thread reports finished. An empty map gives true.
     */
    public synchronized boolean checkFinished() {
        boolean allDownloadFinished = true;
        for (DownloadMultiThread dm : mSmallTaskThreads.values()) {
            LogUtil.v(TAG, "dt.mIsRunning:" + dm.mIsRunning + ", dt.mRunningButPaused:" + dm.mRunningButPaused);

            if (!dm.checkFinished()) {
                allDownloadFinished = false;
            }
        }
        return allDownloadFinished;
    }

    /**
     * Paused threads are woken. A range whose thread is not running is resubmitted on a new thread,
     * which replaces its map entry. ConcurrentHashMap iteration tolerates these puts without throwing.
     */
    public synchronized void resumeDownload() {
        LogUtil.v(TAG, "resumeDownload");
        for (DownloadMultiThread t : mSmallTaskThreads.values()) {
            LogUtil.w(TAG, "resumeDownload : t.mIsRunning:" + t.mIsRunning + " ,t.mRunningButPaused:" + t.mRunningButPaused);
            if (t.mIsRunning && t.mRunningButPaused) {
                LogUtil.v(TAG, "resumeDownload t.resumeDownload();");
                t.resumeDownload();
            } else if (!t.mIsRunning) {
                LogUtil.v(TAG, "resumeDownload executeTask(sdt);;");
                SmallDownloadTask sdt = t.getSmallDownloadTask();
                executeTask(sdt);
            }
        }

        // If every thread already reports finished, the task is marked downloaded and success is
        // reported. Otherwise a resume is reported.
        if (checkFinished()) {
            mDownloadTask.setState(State.DOWNLOADED.name());
            mEngine.onDownloadSuccessed(mDownloadTask);
            mDownloadTask.mAlive = false;
        } else {
            onDownloadResumed();
        }

    }

    /**
     * Only the first call after construction or after a pause notifies the engine. Later calls
     * just keep the task marked alive.
     */
    public synchronized void onDownloadStarted() {
        if (!mStarted) {
            mDownloadTask.setState(State.DOWNLOADING.name());
            mEngine.onDownloadStarted(mDownloadTask);
        }
        mStarted = true;
        mDownloadTask.mAlive = true;
    }

    /**
     * Watchdog pass used by checkThreads and onDownloadSuccessed. It counts the ranges not yet at
     * status 16, and kills and reroutes those that are neither recently updated nor in status 1, 2
     * or 4. Ranges at status 8, which the log labels canceled, are passed over. An empty map
     * returns true at once.
     */
    public boolean checkAllThreadsIsFinished() {
        boolean allFinished = true;
        if (mSmallTaskThreads == null || mSmallTaskThreads.isEmpty()) {
            return true;
        }
        // This locks the controller, the same lock the retry call below takes.
        synchronized (this) {
            List<SmallDownloadTask> resetTasks = new ArrayList<SmallDownloadTask>();
            int count = 0;
            for (SmallDownloadTask s : mSmallTaskThreads.keySet()) {
                if (s.getStatus() == 8) {
                    LogUtil.i(TAG, "checkAllThreads SmallDownloadTask not finished" +
                            " getId=" + s.getId() + " STATUS_CANCELED");
                    continue;
                }
                if (s.getStatus() != 16) {
                    LogUtil.i(TAG, "checkAllThreads SmallDownloadTask not finished getId="
                            + s.getId() + " getStatus=" + s.getStatus()
                            + " " + s.getElapsedUpdateTime()
                            + " " + s.getFileName()
                            + " " + (s.getCurrentBytes() * 100) / s.getTotalBytes() + "%"
                            + " " + s.getTotalBytes() + " " + s.getUrl());
                    count++;
                    allFinished = false;

                    // tasks that are still active and updated within the last 61s are left alone
                    if (((s.getStatus() == 4
                            || s.getStatus() == 2
                            || s.getStatus() == 1)
                            && s.getElapsedUpdateTime() <= 61000)) {
                        continue;
                    }
                    LogUtil.i(TAG, "checkAllThreads SmallDownloadTask should killDownload getId="
                            + s.getId());
                    resetTasks.add(s);
                }
            }

            LogUtil.i(TAG, "checkAllThreads SmallDownloadTask not finished count=" + count);
            // Only a range whose kill succeeds is moved to another URL. Java monitors are
            // reentrant, so the synchronized retry call can run inside this block.
            if (resetTasks.size() > 0) {
                for (SmallDownloadTask s : resetTasks) {
                    if (mSmallTaskThreads.get(s).killDownload()) {
                        onDownloadRetryGoodUrl(s);
                    }
                }
            }
        }
        return allFinished;
    }

    /**
     * Reports paused if either check agrees: no range has status 2, or no thread is running
     * unpaused. For example, a range at status 2 whose thread has mRunningButPaused set still
     * counts as paused through the second check.
     */
    public synchronized boolean checkAllThreadsPaused() {
        boolean allPaused = true;
        for (SmallDownloadTask s : mSmallTaskThreads.keySet()) {
            LogUtil.v(TAG, "onDownloadPaused:" + s.sTaskId + " status :" + s.getStatus());
            if (s.getStatus() == 2) {
                allPaused = false;
            }
        }
        boolean allPaused2 = true;
        for (DownloadMultiThread dt : mSmallTaskThreads.values()) {
            LogUtil.v(TAG, "dt.mIsRunning:" + dt.mIsRunning + ", dt.mRunningButPaused:" + dt.mRunningButPaused);
            if (dt.mIsRunning && !dt.mRunningButPaused) {
                allPaused2 = false;
            }
        }

        LogUtil.v(TAG, "onDownloadPaused,taskPaused:" + allPaused + " ,threadPaused:" + allPaused2);
        return allPaused || allPaused2;
    }

    /**
     * Reports a pause only when every range is paused, and clears mStarted so that the next resume
     * is reported.
     */
    public synchronized void onDownloadPaused() {
        if (checkAllThreadsPaused()) {
            mDownloadTask.mAlive = false;
            mDownloadTask.setState(State.PAUSED.name());
            mEngine.onDownloadPaused(mDownloadTask);
            mStarted = false;
        }
    }

    /**
     * Works like onDownloadStarted but reports a resume to the engine.
     */
    public synchronized void onDownloadResumed() {
        if (!mStarted) {
            mDownloadTask.setState(State.DOWNLOADING.name());
            mEngine.onDownloadResumed(mDownloadTask);
        }
        mStarted = true;
        mDownloadTask.mAlive = true;
    }

    /**
     * Stores all checksums as one string with each prefixed by a slash, so two files with
     * checksums a and b give /a/b. A null checksum is appended as the text null.
     */
    private void saveCheckSum() {
        int filecount = getFileCount();
        String checksum = "";
        for (int i = 0; i < filecount; i++) {
            checksum += "/" + getCheckSum(i);
        }

        SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance())
                .setFotaChecksum(checksum);

    }

    /**
     * Verifies every file, continuing past a mismatch so each file is checked. Returns true only
     * if all pass, and true when there are no files.
     */
    private boolean checkSum() {
        boolean checkSumOk = true;
        int filecount = getFileCount();
        for (int i = 0; i < filecount; i++) {
            String checksum = getCheckSum(i);
            boolean result = FotaUtil.checkSum(checksum, FotaUtil.updateFile(getFileName(i)));
            if (!result) {
                checkSumOk = false;
            }
        }
        LogUtil.i(TAG, "checkSum " + checkSumOk);
        return checkSumOk;
    }

    /**
     * Called as each range completes. It proceeds once all ranges are finished, or once the summed
     * bytes reach the task total and every checksum passes; otherwise it returns and waits for
     * more ranges. checkAllThreadsIsFinished may kill and reroute stalled ranges as a side effect.
     */
    public synchronized void onDownloadSuccessed(SmallDownloadTask sdt) {
        mDownloadTask.setCurrentBytes(getCurrentBytes());
        boolean bytesFinished = mDownloadTask.getCurrentBytes() >= mDownloadTask.getTotalBytes() ? true : false;
        boolean ThreadsIsFinished = checkAllThreadsIsFinished();
        boolean checkSumValue = checkSum();
        LogUtil.i(TAG, "SmallDownloadTask bytesFinished=" + bytesFinished
                + " ThreadsIsFinished=" + ThreadsIsFinished + " checkSumValue=" + checkSumValue);
        if (!ThreadsIsFinished && !(bytesFinished && checkSumValue)) {
            return;
        }

        mDownloadTask.setState(State.DOWNLOADED.name());
        // On a match, the files are copied and their checksums saved before success is reported. A
        // mismatch after all ranges finish is reported as a failure.
        if (checkSumValue) {
            FotaUtil.copyFile();
            saveCheckSum();
            mEngine.onDownloadSuccessed(mDownloadTask);
        } else {
            mEngine.onDownloadFailed(mDownloadTask);
        }
        mDownloadTask.mAlive = false;
    }

    /**
     * Refreshes progress and stores the range set, serialized as JSON, on the task before
     * notifying the engine.
     */
    public synchronized void onDownloading() {
        LogUtil.d(TAG, "progress-------->onDownloading");
        mDownloadTask.setState(State.DOWNLOADING.name());
        mDownloadTask.setCurrentBytes(getCurrentBytes());
        mDownloadTask.mAlive = true;
        //save mSmallTaskThreads
        Gson gson = new Gson();
        String smallTasksJson = gson.toJson(mSmallTaskThreads.keySet());
        mDownloadTask.setSmallTasksJson(smallTasksJson);
        mEngine.onDownloading(mDownloadTask);
    }

    /**
     * Resubmits the range on its current URL while its counter is at most 3. Counts 0 to 3 give
     * four resubmissions, and the fifth call resets the counter to 0 and switches URL.
     */
    public synchronized void onDownloadRetry(SmallDownloadTask smallTask) {
        LogUtil.i(TAG, "onDownloadRetry taskid:" + smallTask.getId() + " , mRetryTimes :" + smallTask.mRetryTimes);
        if (smallTask.mRetryTimes <= 3) {
            DownloadMultiThread dm = new DownloadMultiThread(this, smallTask);
            mSmallTaskThreads.put(smallTask, dm);
            smallTask.mRetryTimes++;
            submit(dm, 10);
        } else {
            smallTask.mRetryTimes = 0;
            onDownloadRetryGoodUrl(smallTask);
        }
    }

    /**
     * Fails the whole download when the range has no URLs, or when its only URL is the one it is
     * already using. Otherwise it sets the URL from retryUrl and resubmits the range. Returns
     * whether it was resubmitted.
     */
    public synchronized boolean onDownloadRetryGoodUrl(SmallDownloadTask smallTask) {
        List<String> urls = smallTask.getUrls();
        LogUtil.i(TAG, "onDownloadRetryGoodUrl taskid:" + smallTask.getId());
        LogUtil.i(TAG, "onDownloadRetryGoodUrl taskurl:" + smallTask.getUrl() + " goodUrls size=" + ((urls != null) ? urls.size() : 0));
        if (urls == null || urls.size() <= 0 || (urls.size() == 1 && urls.get(0).equals(smallTask.getUrl()))) {
            mDownloadTask.mAlive = false;
            mDownloadTask.setPausedReason(smallTask.getPausedReason());
            LogUtil.i(TAG, "onDownloadFailed " + mDownloadTask.getPausedReason() + " onDownloadRetryGoodUrl");
            mEngine.onDownloadFailed(mDownloadTask);
            return false;
        } else {
            smallTask.setUrl(smallTask.retryUrl());
            executeTask(smallTask, 10);
            return true;
        }

    }

    /**
     * Resubmits only ranges still in the map, so ranges dropped by cancelDownload are not
     * restarted.
     */
    public synchronized void onDownloadKilled(SmallDownloadTask sdt) {
        LogUtil.v(TAG, "onDownloadKilled taskid:" + sdt.getId());
        if (mSmallTaskThreads.get(sdt) != null) {
            executeTask(sdt);
        } else {
            LogUtil.i(TAG, "not found task in mSmallTaskThreads taskid:" + sdt.getId());
        }
    }

    public synchronized void onDownloadCanceled() {
        mDownloadTask.mAlive = false;
        mEngine.onDownloadCanceled(mDownloadTask);
    }

    public synchronized void onDownloadFailed(SmallDownloadTask smallTask) {
        mDownloadTask.mAlive = false;
        mDownloadTask.setPausedReason(smallTask.getPausedReason());
        LogUtil.w(TAG, "onDownloadFailed " + mDownloadTask.getPausedReason());
        mEngine.onDownloadFailed(mDownloadTask);
    }

    private void clear() {
        mSmallTaskThreads.clear();
    }

    /**
     * True when all ranges are paused and the paused reason is anything other than 3.
     */
    public boolean checkNeedResume() {
        return checkAllThreadsPaused() && mDownloadTask.getPausedReason() != 3;
    }

    public int getPausedReason() {
        return mDownloadTask.getPausedReason();
    }

    /**
     * Builds a text dump listing, for each range, its id and whether its thread is running and
     * whether it is paused.
     */
    public String status() {
        StringBuilder sb = new StringBuilder();
        sb.append("---------TaskController status begin----------\n");
        sb.append("threads :" + mSmallTaskThreads.size() + "\n");

        for (SmallDownloadTask task : mSmallTaskThreads.keySet()) {
            DownloadMultiThread dt = mSmallTaskThreads.get(task);

            sb.append("---small task :");
            sb.append(task.getId());
            sb.append(" , thread running :");
            sb.append(dt.mIsRunning);
            sb.append(" , thread running but paused :");
            sb.append(dt.mRunningButPaused);
            sb.append("\n");
        }

        sb.append("---------TaskController status begin----------\n");
        return sb.toString();
    }

    /**
     * Watchdog submitted by downloadTask. It runs checkAllThreadsIsFinished every 10 seconds until
     * that reports done, and exits early when interrupted.
     */
    private Runnable checkThreads = new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (checkAllThreadsIsFinished()) {
                    break;
                }
                try {
                    Thread.sleep(10000); //sleep 10s
                } catch (InterruptedException e) {
                    break;
                }
            }
            LogUtil.i(TAG, "checkThreads exit");
        }
    };




}
