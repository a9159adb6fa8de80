package com.cyrero.movebond.common;

import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;

/**
 * Logs an uncaught exception and sends Constants.CRASH_INTENT, on which DaemonService ends the
 * app's processes; then the system's handler runs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final CrashHandler sInstance = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e(TAG, "uncaught exception in " + thread.getName(), ex);
        Intent intent = new Intent(Constants.CRASH_INTENT);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
