/*
 * A process-wide singleton that owns a fixed list of watch tasks and drives each one through
 * create, connected, bind-success, disconnect and destroy callbacks. Scheduling runs on a
 * dedicated HandlerThread. A MSG_DO_SCHEDULE message triggers a pass that asks each task whether
 * it needs an update and hands the due ones to the shared cached thread pool. Tasks get the
 * handler and that message code through setChangedHandler, so they can request a pass themselves.
 * A static flag marks a create sequence in progress, and destroy calls re-queue themselves on the
 * same handler until that sequence has finished.
 */
package com.cyrero.movebond.ble;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cyrero.movebond.bleTask.achievement_task.achievementTask;
import com.cyrero.movebond.bleTask.call.CallTask;
import com.cyrero.movebond.bleTask.camera.CameraTask;
import com.cyrero.movebond.bleTask.clock.AlarmTask;
import com.cyrero.movebond.bleTask.factoryTest.FactoryTestTask;
import com.cyrero.movebond.bleTask.media.MediaTask;
import com.cyrero.movebond.bleTask.notification.NotificationsTask;
import com.cyrero.movebond.bleTask.otaTask.otaTask;
import com.cyrero.movebond.bleTask.peripheral.PerPheralActionTask;
import com.cyrero.movebond.bleTask.setting.SettingTask;
import com.cyrero.movebond.bleTask.sport.SyncDataFromBondTask;
import com.cyrero.movebond.bleTask.syncGesture.SyncGestureTask;
import com.cyrero.movebond.util.LogUtil;

public class TaskManager {
    static final String TAG = "TaskManager";
    public static final int MSG_DO_SCHEDULE = 0;
    /**
     * Static and volatile because create() sets it on the caller's thread, a job on the handler
     * thread clears it, and both destroy methods read it from whatever thread calls them.
     */
    private static volatile boolean isInCreatingTask = false;

    public final Task mFactoryTestTask = new FactoryTestTask();
    public final Task mGetClockAlarmTask = new AlarmTask();
    public final Task mMediaControlTask = new MediaTask();
    public final Task mCallControlTask = new CallTask();
    public final Task mNotificationControlTask = new NotificationsTask();
    public final Task mSettingTask = new SettingTask();
    // for camera
    public final Task mCameraControlTask = new CameraTask();
    private final Task mPerPheralActionTask = new PerPheralActionTask();
    public final Task mSportTask = new SyncDataFromBondTask();
    public final Task mSyncGestureTask = new SyncGestureTask();
    public final Task aCheivementTask = new achievementTask();
    // for OTA
    public final Task OtaTask = new otaTask();

    /**
     * Every lifecycle loop and every schedule pass walks this array in this order. A task missing
     * from it receives no callbacks, even if it is declared above, and the private peripheral task
     * is reachable only through this array.
     */
    public final Task[] mUpdateTasks = {
            mPerPheralActionTask,
            mFactoryTestTask,
            mSettingTask,
            mCallControlTask,
            mMediaControlTask,
            mNotificationControlTask,
            mCameraControlTask,
            mGetClockAlarmTask,
            mSportTask,
            aCheivementTask,
            OtaTask,
            mSyncGestureTask
    };

    /**
     * One background looper serializes schedule passes, posted create jobs and deferred destroy
     * calls, so these never overlap with each other.
     */
    private final HandlerThread mHandlerTaskThread = new HandlerThread("TaskManagertaskHand");
    private Handler mHandler;
    private static TaskManager sInstance;

    /**
     * The thread must be started before getLooper(), which returns null for a thread that is not
     * alive and otherwise waits until its looper is ready.
     */
    TaskManager() {
        // get schedule done in TaskManager Looper
        mHandlerTaskThread.start();
        mHandler = new TaskHandler(mHandlerTaskThread.getLooper());
    }

    /**
     * Lazy creation is synchronized, so concurrent first callers share one instance and one
     * handler thread.
     */
    synchronized public static TaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }

    /**
     * Runs on the caller's thread. A task whose onBindSuccess throws is logged and skipped so
     * later tasks still run, and the schedule pass queued afterwards picks up any task that now
     * reports needing an update.
     */
    public void doBindSuccessTask() {
        LogUtil.e(TAG, "doBindSuccessTask->MSG_DO_SCHEDULE");
        for (int i = 0; i < mUpdateTasks.length; i++) {
            try {
                mUpdateTasks[i].onBindSuccess();
            } catch (Exception exception) {
                LogUtil.e(TAG, "doBindSuccessTask->mUpdateTasks", exception);
            }
        }
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    /**
     * Same shape as doBindSuccessTask: each task's onDisconnect runs with its own catch, then one
     * schedule pass is queued on the handler thread.
     */
    public void onDisconnected() {
        for (int i = 0; i < mUpdateTasks.length; i++) {
            try {
                mUpdateTasks[i].onDisconnect();
            } catch (Exception exception) {
                LogUtil.e(TAG, "onDeviceDisconnected->mUpdateTasks", exception);
            }
        }
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    /**
     * Bound to the task thread's looper, so handleMessage and therefore normal schedule passes run
     * there. Message codes other than MSG_DO_SCHEDULE are only logged.
     */
    private class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_SCHEDULE:
                    handleTaskSchedule();
                    break;
                default:
                    LogUtil.w(TAG, "unknown msg " + msg.what);
                    break;
            }
        }
    }

    /**
     * Public, so it also runs on the caller's thread when invoked directly instead of through
     * MSG_DO_SCHEDULE. Each due task is dispatched to its own pool job, so several tasks can run
     * at once.
     */
    public void handleTaskSchedule() {
        for (int i = 0; i < mUpdateTasks.length; i++) {
            final Task task = mUpdateTasks[i];
            if (task.needUpdate()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                            // promote() is reached only when run() returns normally. An exception
                            // skips it and is only logged.
                            task.promote();
                        } catch (Exception exception) {
                            LogUtil.e(TAG, "mTaskList.mUpdateTasks run()", exception);
                        }
                    }
                };
                // The update time is stamped on the scheduling thread before the job is handed
                // off, not when run() finishes.
                task.updateTimeUpdate();
                ThreadPool.getCachedThreadPool().execute(runnable);
            }
        }
    }

    private void sendEmptyMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    /**
     * Tasks not yet created are created and wired to the handler synchronously on the caller's
     * thread. Each connected() then runs as a separate pool job, so these callbacks can overlap
     * and finish in any order. The schedule message is sent without waiting for them.
     */
    public void connected(Context context) {
        LogUtil.d(TAG, "mUpdateTasks:" + mUpdateTasks.length);
        for (int i = 0; i < mUpdateTasks.length; i++) {
            final Task task = mUpdateTasks[i];
            if (!task.isCreated()) {
                task.create(context);
                task.setChangedHandler(mHandler, MSG_DO_SCHEDULE);
            }

            Runnable runnable = () -> {
                try {
                    task.connected();
                    LogUtil.d(TAG, "onConnect:" + task);
                } catch (Exception exception) {
                    LogUtil.e(TAG, "onConnect mUpdateTasks", exception);
                }
            };
            ThreadPool.getCachedThreadPool().execute(runnable);
        }
        sendEmptyMessage(MSG_DO_SCHEDULE);
        LogUtil.d(TAG, "mUpdateTasks End");
    }

    /**
     * Only posts jobs; the create calls themselves run one by one on the handler thread after this
     * returns. Unlike connected(), a task gets the change handler here only when create() returns
     * true.
     */
    public void create(Context context) {
        LogUtil.v(TAG, "create  ");
        // Set before any job is posted, so a destroy call made right after this method returns is
        // already deferred.
        isInCreatingTask = true;
        try {
            for (int i = 0; i < mUpdateTasks.length; i++) {
                final Task task = mUpdateTasks[i];

                mHandler.post(() -> {
                    try {
                        if (task.create(context)) {
                            task.setChangedHandler(mHandler, MSG_DO_SCHEDULE);
                        }

                    } catch (Exception exception) {
                        LogUtil.e(TAG, "onCreate mUpdateTasks", exception);
                    }
                });
                // The flag is cleared by a job queued after the last create job, so it stays set
                // until every posted create job has run.
                if (i == mUpdateTasks.length - 1) {
                    mHandler.post(() -> isInCreatingTask = false);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "create Exception===========>");
            e.printStackTrace();
        }
    }

    /**
     * While isInCreatingTask is set, this is queued behind the pending create jobs. doDestroy()
     * runs for a task only when its onDestroy() throws.
     */
    public void destroy() {
        // If the flag is still set when the re-posted call runs, it posts itself again and repeats
        // until the clearing job has run. When the flag is clear, destruction runs synchronously
        // on the caller's thread.
        if (isInCreatingTask) {
            mHandler.post(this::destroy);
            return;
        }
        LogUtil.v(TAG, "destroy  ");
        try {
            // Each task's failure is contained inside the loop, so one throwing onDestroy does not
            // stop the remaining tasks from being destroyed.
            for (int i = 0; i < mUpdateTasks.length; i++) {
                final Task task = mUpdateTasks[i];
                boolean hasException = false;
                try {
                    task.onDestroy();
                } catch (Exception exception) {
                    hasException = true;
                    LogUtil.e(TAG, "onDestroy mUpdateTasks", exception);
                }
                if (hasException) {
                    task.doDestroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as destroy(), but it passes the context to onDestroy(Context). The log line comes
     * before the flag check, so a deferred call logs once for each attempt.
     */
    public void destroy(Context context) {
        LogUtil.v(TAG, "destroy  context");
        if (isInCreatingTask) {
            mHandler.post(() -> destroy(context));
            return;
        }
        try {
            for (Task task : mUpdateTasks) {
                boolean hasException = false;
                try {
                    task.onDestroy(context);
                } catch (Exception exception) {
                    hasException = true;
                    LogUtil.e(TAG, "onDestroy mUpdateTasks", exception);
                }

                if (hasException) {
                    task.doDestroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
