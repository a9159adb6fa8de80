/*
 * Tracks the app's activities through lifecycle callbacks and keeps two persisted flags in
 * SyncSettingsDataPreference: whether an activity is in front and whether the app counts as
 * resumed. Creation pushes onto a shared stack, start records the current activity, resume and
 * pause update the front flag, and destroy removes the activity. Once the stack empties, the app
 * is marked as in background, and ten seconds later the process is killed unless a new activity
 * was created meanwhile. A pause clears the resumed flag only after 30 seconds, and each write of
 * that flag is broadcast. The singleton must be built first, because its constructor assigns the
 * static preference the static getters read.
 */
package com.cyrero.movebond.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.VersionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class AppManager implements Application.ActivityLifecycleCallbacks {
    public static final String CHECK_ROM_OK = "check_rom_ok";
    private static final String TAG = AppManager.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final int CURRENT_APP_RUN_START = 1;
    private static final int CURRENT_APP_RUN_STOP = 2;
    private static AppManager instance;
    /**
     * Static and shared by the singleton; entries are added in onActivityCreated and removed in
     * finishActivity(Activity), so the stack keeps creation order and lastElement is the newest
     * activity.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    private static SyncSettingsDataPreference mSyncSettingsDataPreference;
    private Context mContext;
    private Handler mHandle;
    private Receiver mBroadcastReceiver;
    /**
     * Last status passed to updateAppRunInFrontStatus: 1 after a resume, -1 after a pause, 0 when
     * the stack starts or empties; isActivityForeground counts only a positive value as front.
     */
    private int mAppForeground = 0; // 0:default
    // -1:background
    // 1:foreground
    private boolean mAppCurrentStatusIsStarted = false;

    private List<Runnable> onResumeCallbackList;

    /**
     * Pid of the process that added the first activity; it stays 0 until then, so
     * isActivityForeground falls back to the process lookup before any activity exists.
     */
    private int mUiPid = 0;

    /**
     * Set in onActivityStarted and never cleared on destroy; currentActivity() guards against a
     * stale reference by also checking that the stack still holds it.
     */
    private Activity currentActivity = null;

    private AppManager() {
        mContext = AndroidApplication.getInstance().getApplicationContext();

        mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);

        mHandle = new AppManagerHandle();

        mBroadcastReceiver = new Receiver();
        // Registered with a permission, so only senders holding ApkConfig.BROADCAST_PERMISSION
        // reach Receiver; AppExit unregisters it.
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(CHECK_ROM_OK), ApkConfig.BROADCAST_PERMISSION, null);
    }

    /**
     * Synchronized so two threads cannot both build an instance and register the receiver twice.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Throws NullPointerException if getAppManager has not run yet, because the static preference
     * field is only assigned in the constructor; the same holds for the other static flag methods.
     */
    public static boolean isAppRunInFront() {
        boolean ret = mSyncSettingsDataPreference.getIsAppRunInFront();
        LogUtil.d(TAG, "isAppRunInFront =" + ret);
        return ret;
    }

    public static boolean isAppInResumeStatus() {
        boolean ret = mSyncSettingsDataPreference.getIsAppInResumeStatus();
        LogUtil.d(TAG, "isAppInResumeStatus =" + ret);
        return ret;
    }

    /**
     * Broadcasts on every call, whether or not the stored value changed.
     */
    public static void setAppInResumeStatus(boolean status) {
        LogUtil.d(TAG, "setAppInResumeStatus = " + status);
        mSyncSettingsDataPreference.setIsAppInResumeStatus(status);
        sendBroadcastAppStatusChange();
    }

    /**
     * Positive status means front. Example: a pause passes -1, stores front=false and, if resumed
     * was true, schedules CURRENT_APP_RUN_STOP for 30 s later; a resume within those 30 s passes
     * 1, removes that message and finds resumed still true, so nothing is written or broadcast and
     * a quick switch between activities never reports the app as stopped.
     */
    private void updateAppRunInFrontStatus(int status) {
        boolean run = status > 0 ? true : false;
        LogUtil.d(TAG, "updateAppRunInFrontStatus =" + run);
        mSyncSettingsDataPreference.setIsAppRunInFront(run);
        if (status > 0) {
            mHandle.removeMessages(CURRENT_APP_RUN_STOP);
            mAppCurrentStatusIsStarted = isAppInResumeStatus();
            if (mAppCurrentStatusIsStarted == false) {
                setAppInResumeStatus(true);
            }
        } else {
            mAppCurrentStatusIsStarted = isAppInResumeStatus();
            if (mAppCurrentStatusIsStarted == true) {
                //app run in front to background.
                mHandle.sendEmptyMessageDelayed(CURRENT_APP_RUN_STOP, 30000);
            }
        }
        mAppForeground = status;
    }

    private static void sendBroadcastAppStatusChange() {
        LogUtil.d(TAG, "sendBroadcastAppStatusChange");
        Intent intent = new Intent("com.cyrero.movebond.smartings.data.app.run.status.CHANGE");
        AndroidApplication.getInstance().sendBroadcast(intent);
    }

    private void addActivity(Activity activity) {
        // An empty stack means this is the first activity: the front flag is reset to false until
        // the coming resume sets it, and this pid is recorded as the UI process.
        if (activityStack.size() == 0) {
            updateAppRunInFrontStatus(0);
            mUiPid = android.os.Process.myPid();
        }
        activityStack.add(activity);
    }

    public Activity lastActivity() {
        if (activityStack.size() > 0) {
            return activityStack.lastElement();
        } else {
            return null;
        }
    }

    public Activity currentActivity() {
        // Returns null when the stack is empty or the last started activity has already been
        // removed from it.
        if (activityStack.size() > 0 && activityStack.contains(currentActivity)) {
            return currentActivity;
        } else {
            return null;
        }
    }

    public void finishActivity() {
        finishActivity(currentActivity());
    }

    /**
     * The activity leaves the stack before finish() is called; finish() is skipped when the
     * activity is already finishing, as it is when reached from onActivityDestroyed.
     */
    private void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
            // Last activity gone: both flags are cleared and the destroy hook runs; the delayed
            // task re-checks the stack, so a relaunch within 10 s keeps the process alive.
            if (activityStack.size() == 0) {
                updateAppRunInFrontStatus(0);
                setAppInResumeStatus(false);
                Destroy.onActivityDestroy(mContext);
                /*kill server process*/
                postDelayed(new Runnable() {
                    @Override public void run() {
                        if (activityStack.size() == 0) {
                            LogUtil.i(TAG, "killProcess " + android.os.Process.myPid());
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }, 10 * 1000);
            }
        }
    }

    public void finishActivity(Class<?> cls) {
        // iterate over a copy, finishActivity(Activity) removes from the stack
        Iterator localIterator = new ArrayList<>(activityStack).iterator();
        while(localIterator.hasNext()) {
            Activity localActivity = (Activity)localIterator.next();
            if (localActivity.getClass().equals(cls)) {
                finishActivity(localActivity);
            }
        }
    }

    /**
     * Finishes by index, then clears the stack in one step instead of removing each entry, so the
     * stack-empty branch of finishActivity(Activity), with its delayed process kill, does not run
     * from here.
     */
    public void finishAllActivity() {
        int i = 0;
        int size = activityStack.size();
        for (i = 0; i < size; i++) {
            Activity activity = activityStack.get(i);
            if (activity != null) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                }
            }
        }
        activityStack.clear();
        updateAppRunInFrontStatus(0);
        setAppInResumeStatus(false);
        Destroy.onActivityDestroy(AndroidApplication.getInstance());
    }

    /**
     * Order is: unregister the receiver, finish the activities, kill background processes, then
     * exit. An exception at any step is logged and skips the remaining steps except the exit.
     */
    public void AppExit(Context context) {
        try {
            if (mBroadcastReceiver != null && context != null) {
                context.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
            finishAllActivity();
            // With a null context this line throws, and the catch still calls System.exit.
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.killBackgroundProcesses(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
            LogUtil.i(TAG, "AppExit error " + e);
            System.exit(0);
        }
    }

    /**
     * In the UI process the answer comes from local state: at least one activity on the stack and
     * a last status of resume. In any other process it only checks that a process named after the
     * package is running, so it returns true even when that process is in background.
     */
    public boolean isActivityForeground() {
        boolean isForeground = true;
        if (mUiPid == android.os.Process.myPid()) {
            if (activityStack.size() > 0 && mAppForeground > 0) {
                return isForeground;
            } else {
                return false;
            }
        } else {
            //不在主Ui进程时，检查应用进程是否存在
            int pid = getProcessPid(mContext, getPackageName(mContext));
            if (pid > 0) {
                return isForeground;
            }
        }
        return false;
    }

    /**
     * Linear scan of the running processes; returns null when no process has that pid.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Linear scan by process name; returns 0 when none matches, which callers test with pid > 0.
     */
    public static int getProcessPid(Context cxt, String processName) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (processName.equals(procInfo.processName)) {
                return procInfo.pid;
            }
        }
        return 0;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    @Override public void onActivityCreated(Activity activity, Bundle bundle) {
        LogUtil.v(TAG, "onActivityCreated " + activity);
        addActivity(activity);
    }

    @Override public void onActivityStarted(Activity activity) {
        LogUtil.v(TAG, "onActivityStarted " + activity);
        this.currentActivity = activity;
    }

    @Override public void onActivityResumed(Activity activity) {
        LogUtil.i(TAG, "onActivityResumed " + activity);
        // Each resume posts every registered callback again to run 3 s later; callbacks stay in
        // the list, so they run after every later resume too.
        updateAppRunInFrontStatus(1);

        if (onResumeCallbackList != null && onResumeCallbackList.size() > 0) {
            if (mHandle != null) {
                for (Runnable runnable : onResumeCallbackList) {
                    mHandle.postDelayed(runnable, 3000);
                }
            }
        }
    }

    @Override public void onActivityPaused(Activity activity) {
        LogUtil.i(TAG, "onActivityPaused " + activity);
        updateAppRunInFrontStatus(-1);
    }

    @Override public void onActivityStopped(Activity activity) {
        LogUtil.v(TAG, "onActivityStopped " + activity);
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogUtil.v(TAG, "onActivitySaveInstanceState " + activity);
    }

    @Override public void onActivityDestroyed(Activity activity) {
        LogUtil.v(TAG, "onActivityDestroyed " + activity);
        // Routes destruction by the system through the same removal path as explicit finishes, so
        // the stack-empty handling also runs when the last activity is destroyed.
        finishActivity(activity);
    }

    public void addResumeCallback(Runnable runnable) {
        if (onResumeCallbackList == null) {
            onResumeCallbackList = new ArrayList<>();
        }
        onResumeCallbackList.add(runnable);
    }

    /**
     * Only removes the callback from the list; a copy already posted by onActivityResumed still
     * runs.
     */
    public void removeResumeCallback(Runnable runnable) {
        if (onResumeCallbackList != null) {
            onResumeCallbackList.remove(runnable);
        }
    }

    public void post(Runnable task) {
        if (mHandle != null) {
            mHandle.post(task);
        }
    }

    public void postDelayed(Runnable task, int delay) {
        // A null task is dropped here and never reaches the handler.
        if (task == null) {
            return;
        }
        if (mHandle != null) {
            mHandle.postDelayed(task, delay);
        }
    }

    public void sendBroadcast(Intent intent) {
        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages and posted tasks run on the
     * looper of the thread that first called getAppManager.
     */
    class AppManagerHandle extends Handler {

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Arrives 30 s after a pause unless a resume removed it first.
            if (msg.what == CURRENT_APP_RUN_STOP) {
                setAppInResumeStatus(false);
            }
        }
    }
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(CHECK_ROM_OK)) {
                // The ROM check runnable is posted to run 100 ms later on the handler instead of
                // running inside onReceive.
                postDelayed(VersionUtil.getcheckRomRunnable(), 100);
            }
        }
    }
}
