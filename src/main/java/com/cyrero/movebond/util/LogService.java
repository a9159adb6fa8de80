/*
 * Background worker that receives per-thread CPU timing samples as intents. It appends each sample
 * as a formatted line to a file named by the sender and keeps the latest sample per process and
 * thread in memory. An ACTION_GET_LOG intent instead writes that table, sorted by CPU time,
 * together with memory info into thread_time.txt at the path from LogUtil.getDebugFileName.
 * onDestroy writes the same table. Every write goes through writeToFile, which rotates the file
 * once it passes 50 MiB.
 */
package com.cyrero.movebond.util;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LogService extends IntentService {

    private static final String TAG = "LogService";
    private static final String FILE_NAME = "thread_time.txt";

    /**
     * Date (%tF), time (%tT) and milliseconds (%tL) all read the same Date argument, which is why
     * it is passed three times. pid 1234, CPU time 56 and message "m" produce "… [1234,56] m".
     */
    private static final String LOG_ENTRY_FORMAT = "%tF %tT.%tL [%d,%d] %s";
    /**
     * Outer key is the pid and inner key is the thread id cast to int. Created in onCreate, so it
     * holds only samples received by this service instance.
     */
    private SparseArray<SparseArray<ThreadInfo>> sparseArrayList;

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public static final long LOG_FILE_SIZE = 50 * 1024 * 1024;

    public LogService() {
        super("LogService");
    }

    /**
     * Appends the line and then rotates until the file is no larger than LOG_FILE_SIZE. A null log
     * writes nothing and returns "".
     */
    private String writeToFile(String log, File fileLog) {

        if (log == null) {
            return "";
        }

        try {
            if (fileLog != null) {
                if (!fileLog.exists()) {
                    fileLog.createNewFile();
                }
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(fileLog, true));
            writer.append(log);
            writer.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(writer);
        }
        long length = fileLog.length();
        // After a delete or rename, the path no longer exists and its length reads 0, which ends
        // the loop.
        while (length  > LOG_FILE_SIZE) {
            fileLog = shrinkFileSizeIfNeed(fileLog);
            length = fileLog.length();
        }
        return fileLog.getName();
    }

    private File shrinkFileSizeIfNeed(File fileLog) {
        long length = fileLog.length();
        Log.v(TAG,"shrinkFileSizeIfNeed:" + fileLog +" "+ length);
        // Above ten times the limit (500 MiB) the file is simply deleted. Between 50 and 500 MiB
        // it is moved to a single ".bak" file, replacing any older backup, and a fresh File for
        // the original path is returned.
        if (length > LOG_FILE_SIZE * 10) {
            fileLog.delete();
        }else if(length >= LOG_FILE_SIZE ) {
            String path = fileLog.getAbsolutePath();
            File newfileLog = new File(path + ".bak");
            if (newfileLog.exists()) {
                newfileLog.delete();
            }
            fileLog.renameTo(newfileLog);
            fileLog = new File(path);
        }
        return fileLog;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) {
            Log.d(TAG, "start collect logs,intent is null");
            return;
        }
        try {
            // Dump request: writes the thread table and then two memory reports to
            // thread_time.txt, and skips sample handling.
            if (LogUtil.ACTION_GET_LOG.equals(intent.getAction())) {

                Log.d(TAG, "ACTION_GET_LOG,intent is null");
                saveThreadTime();
                File fileLog = new File(LogUtil.getDebugFileName(FILE_NAME));
                writeToFile(DebugUtil.getMemoryInfo(getApplicationContext()), fileLog);

                String meminfo = DebugUtil.getProcessMemeryInfo(getApplicationContext());
                writeToFile(meminfo, fileLog);
                return;
            }
            String log = intent.getStringExtra("extra_log");
            int pid = intent.getIntExtra("extra_log_myPid", 0);
            long timeStamp = intent.getLongExtra("extra_log_time", 0);
            String name = intent.getStringExtra("extra_log_name");
            long usageTime = intent.getLongExtra("extra_cpu_time", 0);
            long id = intent.getLongExtra("extra_thread_id", 0);
            //write to file;
            Date time = new Date(timeStamp);
            String logEntity = String.format(LOG_ENTRY_FORMAT, time, time, time,
                    pid, usageTime, log);

            File fileLog = (File) intent.getSerializableExtra("extra_log_file");
            writeToFile(logEntity, fileLog);

            //save to map;
            SparseArray<ThreadInfo> sparseArray = sparseArrayList.get(pid);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                sparseArrayList.put(pid, sparseArray);
            }
            // A later sample for the same pid and thread id replaces the earlier one.
            sparseArray.put((int)id, new ThreadInfo(pid, timeStamp, name, id, usageTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sparseArrayList = new SparseArray<>();
    }

    /**
     * Copies the values and sorts them by compareTo, so the highest CPU time comes first; a null
     * map returns null.
     */
    private List<ThreadInfo> sparseArray2ArrayList(SparseArray<ThreadInfo> map) {
        if (map == null) {
            return null;
        }
        List<ThreadInfo> list = new ArrayList<>();
        for (int i = 0; i < map.size(); i++) {
            list.add(map.valueAt(i));
        }

        Collections.sort(list);
        return list;
    }

    /**
     * Writes a timestamp line, then one line per pid listing that pid's threads. Each ThreadInfo's
     * text begins and ends with a newline, so every thread appears on its own line.
     */
    private void saveThreadTime() {
        long currentTime = System.currentTimeMillis();
        File fileLog = new File(LogUtil.getDebugFileName(FILE_NAME));
        writeToFile(TimeUtil.getDateTime(currentTime), fileLog);

        if (sparseArrayList != null) {
            for (int i = 0; i < sparseArrayList.size(); i++) {
                SparseArray<ThreadInfo> sparseArray = sparseArrayList.valueAt(i);
                List<ThreadInfo> list = sparseArray2ArrayList(sparseArray);
                if (list != null) {
                    writeToFile(Arrays.toString(list.toArray()), fileLog);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        saveThreadTime();
        super.onDestroy();
    }

    /**
     * One recorded sample: pid, sample time, thread name, thread id and CPU time.
     */
    private class ThreadInfo implements Comparable<ThreadInfo> {
        long mPid;
        String name;
        long timestamp;
        long id;
        long cpuTime;

        ThreadInfo(long pid, long timestamp,
                   String name, long id, long cpuTime) {
            this.timestamp = timestamp;
            this.mPid = pid;
            this.name = name;
            this.id = id;
            this.cpuTime = cpuTime;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(64);
            sb.append("\n{").append(mPid).append(",").
                    append(timestamp).append(",").
                    append(id).append(",").
                    append(cpuTime).append(",").
                    append(name).append("}\n");
            return sb.toString();

        }

        /**
         * Arguments are reversed to sort in descending order: cpuTime 30 sorts before cpuTime 10.
         */
        @Override
        public int compareTo(ThreadInfo o) {
            return Long.compare(o.cpuTime, this.cpuTime);
        }
    }
}
