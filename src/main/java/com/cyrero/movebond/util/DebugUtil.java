/*
 * Diagnostic helpers that either log through LogUtil or return strings for the caller. startTrace
 * and stopTrace bracket a method trace, and the trace file is placed under LogUtil's debug folder.
 */
package com.cyrero.movebond.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import java.util.Map;

public class DebugUtil {

    private static final String TAG = "DebugUtil";

    public static void startTrace() {
        // The process id in the file name keeps traces of different processes apart.
        Debug.startMethodTracing(LogUtil.getDebugFileName("movebond_" + Process.myPid()));
    }

    public static void stopTrace() {
        Debug.stopMethodTracing();
    }

    /**
     * Logs the stack of every thread of this process.
     */
    public static void getAllStackTraces() {
        // Snapshot of every live thread, logged at verbose level, so it is dropped when LogUtil's
        // level is higher.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            StringBuilder sb = new StringBuilder(entry.getKey().toString());
            for (StackTraceElement element : entry.getValue()) {
                sb.append("\n\tat ").append(element);
            }
            LogUtil.v(TAG, sb.toString());
        }
    }

    /**
     * System memory: available, total and whether it is low.
     */
    public static String getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem and totalMem are in bytes.
        return "memory avail=" + info.availMem + " total=" + info.totalMem + " low=" + info.lowMemory;
    }

    /**
     * Memory of each process of this app, in kB.
     */
    public static String getProcessMemeryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        StringBuilder sb = new StringBuilder();
        // The running-process list can be null, in which case nothing is reported; it is fetched
        // again for the loop.
        if (am.getRunningAppProcesses() == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            // Only processes sharing this app's uid are reported.
            if (process.uid != Process.myUid()) {
                continue;
            }
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{process.pid});
            // PSS and private dirty memory come from the first entry, matching the single pid
            // asked for.
            sb.append(process.processName).append(" pid=").append(process.pid)
                    .append(" pss=").append(infos[0].getTotalPss())
                    .append(" private=").append(infos[0].getTotalPrivateDirty()).append('\n');
        }
        return sb.toString();
    }
}
