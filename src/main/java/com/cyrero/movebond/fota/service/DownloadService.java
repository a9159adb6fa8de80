/*
 * Runs the firmware package download as a started Android service. Callers send intents whose
 * action picks start, resume, reset or a state check, and the service drives the DownloadEngine
 * singleton for the task whose id FotaPref stores under "download_id". One shared DownloadListener
 * receives the engine's callbacks, keeps mCurrentTask pointed at the task it was handed, and
 * reports each change as a broadcast. The static bPrepare flag makes onStartCommand drop start and
 * resume commands between handing a task to the engine and the engine's first callback. Reset runs
 * on its own thread and wipes the update folder, the log folder and the preferences.
 */
package com.cyrero.movebond.fota.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.fota.downloadengine.DownloadEngine;
import com.cyrero.movebond.fota.downloadengine.DownloadListener;
import com.cyrero.movebond.fota.downloadengine.DownloadTask;
import com.cyrero.movebond.fota.misc.State;
import com.cyrero.movebond.fota.utils.FotaPref;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.fota.utils.ReportUtil;
import com.cyrero.movebond.util.LogUtil;

public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Holds the fully qualified class name. Most action constants below are this name followed by
     * their literal, so a receiver must match the joined string. ACTION_ERROR_HAPPENED and the
     * EXTRA keys are plain literals.
     */
    private static final String ACTION = DownloadService.class.getName();

    public static final String ACTION_ERROR_HAPPENED =
            "com.cyrero.movebond.fota.action.ERROR_HAPPENED";

    public static final String ACTION_DOWNLOAD_STARTED = ACTION
            + "com.cyrero.movebond.fota.action.DOWNLOAD_STARTED";

    public static final String ACTION_STATUS_RESET = ACTION
            + "com.cyrero.movebond.fota.action.STATUS_RESET";

    public static final String ACTION_TASK_MISSING = ACTION
            + "com.cyrero.movebond.fota.action.TASK_MISSING";

    public static final String ACTION_PUBLISH_PROGRESS = ACTION
            + "com.cyrero.movebond.fota.action.PUBLISH_PROGRESS";

    public static final String ACTION_DOWNLOAD_PAUSED = ACTION
            + "com.cyrero.movebond.fota.action.DOWNLOAD_PAUSED";

    public static final String ACTION_DOWNLOAD_COMPLETE = ACTION
            + "com.cyrero.movebond.fota.action.DOWNLOAD_COMPLETE";

    public static final String ACTION_PACKAGE_VERIFIED = ACTION
            + "com.cyrero.movebond.fota.action.PACKAGE_PACKAGE_VERIFIED";

    public static final String ACTION_PACKAGE_VERIFY_FAILED = ACTION
            + "com.cyrero.movebond.fota.action.PACKAGE_VERIFY_FAILED";

    public static final String ACTION_STORAGE_NOT_ENOUGH = ACTION
            + "com.cyrero.movebond.fota.action.STORAGE_NOT_ENOUGH";

    public static final String ACTION_STORAGE_NOT_FOUND = ACTION
            + "com.cyrero.movebond.fota.action.STORAGE_NOT_FOUND";

    public static final String ACTION_DOWNLOAD_FAILED = ACTION
            + "com.cyrero.movebond.fota.action.DOWNLOAD_FAILED";

    public static final String ACTION_DOWNLOAD_FAILED_NETWORK_KO = ACTION
            + "com.cyrero.movebond.fota.action.DOWNLOAD_FAILED_NETWORK_KO";

    public static final String ACTION_START_DOWNLOAD = ACTION
            + "com.cyrero.movebond.fota.action.START_DOWNLOAD";

    public static final String ACTION_RESUME_DOWNLOAD = ACTION
            + "com.cyrero.movebond.fota.action.RESUME_DOWNLOAD";

    public static final String ACTION_VERIFY_PACKAGE = ACTION
            + "com.cyrero.movebond.fota.action.VERIFY_PACKAGE";

    public static final String ACTION_RESET_STATUS = ACTION
            + "com.cyrero.movebond.fota.action.RESET_STATUS";

    public static final String ACTION_CHECK_NEED_RESUME = ACTION
            + "com.cyrero.movebond.fota.action.CHECK_NEED_RESUME";

    public static final String ACTION_NOTIFICATION_PAUSE_DOWNLOAD = ACTION
            + "com.cyrero.movebond.fota.action.NOTIFICATION_PAUSE_DOWNLOAD";

    public static final String ACTION_NOTIFICATION_RESUME_DOWNLOAD = ACTION
            + "com.cyrero.movebond.fota.action.NOTIFICATION_RESUME_DOWNLOAD";

    public static final String EXTRA_DOWNLOAD_PROGRESS = "download_progress";

    public static final String EXTRA_DOWNLOAD_SIZE = "download_size";

    public static final String EXTRA_DOWNLOAD_TASK_ID = "download_task_id";

    public static final String EXTRA_DOWNLOAD_TOTAL_SIZE = "download_total_size";

    public static final String EXTRA_CHECK_NEED_RESUME_FROM_BOOT = "from_boot";

    /**
     * Set true by handleRealDownload and resumeDownload just before they call the engine. Set
     * false by every listener callback except onDownloadCanceled, and by the reset task. While
     * true, onStartCommand ignores every action except reset. It is volatile because it is written
     * from the worker threads started here as well as from the service thread.
     */
    public static volatile boolean bPrepare = false;

    /**
     * Cached task that should match the "download_id" preference. onStartCommand refreshes it when
     * the ids differ, and the listener callbacks replace it with the task they receive. It is null
     * when the stored id is empty.
     */
    DownloadTask mCurrentTask;


    /**
     * Wraps the bare action in an Intent with no extras. Receivers that need sizes or progress get
     * the Intent overload instead.
     */
    private void sendLocalBroadCast(String action) {
        Intent intent = new Intent(action);
        sendLocalBroadCast(intent);
    }

    /**
     * Goes through the application context's sendBroadcast, so any receiver registered for the
     * matching action gets the intent.
     */
    private void sendLocalBroadCast(Intent intent) {
        Context context = getApplicationContext();
        context.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initializes the engine before any command is handled. findCurrentDownloadTask and the
        // reset task call init again before they use it.
        DownloadEngine.getInstance().init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If a task still says DOWNLOADING but no engine thread runs, the service is started
        // again. That intent carries ACTION_START_DOWNLOAD, so onStartCommand restarts the download.
        DownloadTask task = mCurrentTask;
        // Check if the service is destroyed but not recover here.
        if (task != null &&
                State.valueOf(task.getState()) == State.DOWNLOADING) {
            DownloadEngine engine = DownloadEngine.getInstance();
            boolean allPaused = engine.checkAllThreadsPaused(mCurrentTask);
            if (allPaused) {
                LogUtil.d(TAG, "restart download when service killed while low memory");
                Intent serviceIntent = new Intent(this, DownloadService.class);
                serviceIntent.setAction(ACTION_START_DOWNLOAD);
                serviceIntent.putExtra(EXTRA_DOWNLOAD_TASK_ID, task.getId());
                AndroidOServiceCatch.startService(this, serviceIntent);
            }
        }

    }

    /**
     * An empty stored id clears the cache without asking the engine. Otherwise mCurrentTask takes
     * whatever the engine's lookup returns for that id.
     */
    private void findCurrentDownloadTask() {
        FotaPref pref = FotaPref.getInstance(this);
        String taskId = pref.getString("download_id", "");

        if (TextUtils.isEmpty(taskId)) {
            mCurrentTask = null;
            return;
        }

        DownloadEngine engine = DownloadEngine.getInstance();
        engine.init(this);
        mCurrentTask = engine.findDownloadTaskByTaskId(taskId);
    }

    /**
     * Steps run in a fixed order: refresh the cached task, rebuild a null intent, handle reset,
     * apply the bPrepare gate, then dispatch start, resume or check. Every early exit returns
     * START_NOT_STICKY, while the normal end returns the Service default. Under that default the
     * system may restart the service later with a null intent, which is the case handled first.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.d(TAG, "onStartCommand=======> start");

        // The id is read again on every call because the reset task and other code can change
        // "download_id". For example, a cached task with id "A" and a stored id of "B" triggers a
        // lookup of "B". An empty stored id also differs from any non-empty cached id, so the
        // cache becomes null.
        String taskId = FotaPref.getInstance(this).getString(
                "download_id", "");
        // recover current download task if need
        if ((mCurrentTask == null) || !TextUtils.equals(mCurrentTask.getId(), taskId)) {
            findCurrentDownloadTask();
        }

        // If intent is null that means rebooted or killed for OOM, then will
        // restart the
        // service and recovery the download task if needed.
        // Resume download
        if (intent == null) {
            if (mCurrentTask == null) {
                return START_NOT_STICKY;
            }
            // Check if the service is killed for OOM but not recover here.
            if (State.valueOf(mCurrentTask.getState()) == State.DOWNLOADING) {
                // Only a task left in DOWNLOADING with no live engine thread is restarted, by
                // turning the null intent into an ACTION_START_DOWNLOAD intent. Any other state,
                // or threads still running, ends the call without asking to be restarted.
                DownloadEngine engine = DownloadEngine.getInstance();
                boolean allPaused = engine.checkAllThreadsPaused(mCurrentTask);
                if (allPaused) {
                    LogUtil.d(TAG, "onStartCommand reschedule start download ");
                    intent = new Intent(this, DownloadService.class);
                    intent.setAction(ACTION_START_DOWNLOAD);
                    intent.putExtra(EXTRA_DOWNLOAD_TASK_ID, taskId);
                } else {
                    return START_NOT_STICKY;
                }
            } else {
                return START_NOT_STICKY;
            }
        }

        String action = intent.getAction();
        LogUtil.d(TAG, "onStartCommand action :" + action);

        // An intent without an action does nothing and does not ask to be restarted.
        if (action == null) {
            return START_NOT_STICKY;
        }

        // Reset status
        if (action.equals(ACTION_RESET_STATUS)) {
            LogUtil.d(TAG, "ACTION_RESET_STATUS======>");
            // Reset is tested before the bPrepare gate, so it still runs while a start or resume
            // is pending. The work goes to another thread because it deletes folders and may
            // cancel the engine task.
            new Thread(mResetTask).start();;
            return START_NOT_STICKY;
        }

        // Drops start, resume and check commands while the engine has not yet answered the
        // previous start or resume.
        if (bPrepare) {
            return START_NOT_STICKY;
        }

        // Start download file selected by the user
        if (action.equals(ACTION_START_DOWNLOAD)) {
            // With no task to download, this announces the gap, starts FotaCheckService with
            // check_type "2", and turns on the auto-download setting through FotaUtil. It returns
            // without starting any download.
            if (mCurrentTask == null) {
                LogUtil.w(TAG, "Download task is not exist , go check ");
                sendLocalBroadCast(ACTION_TASK_MISSING);
                Intent checkIntent = new Intent(this, FotaCheckService.class);
                checkIntent.setAction(FotaCheckService.ACTION_CHECK);
                checkIntent.putExtra("check_type",
                        "2");
                AndroidOServiceCatch.startService(this, checkIntent);
                FotaUtil.setAutoDownload(this, true);
                return START_NOT_STICKY;
            }
            // The save path is chosen once and kept in preferences, so later starts skip this
            // step. chooseSaveLocation returns either a path or one of three marker strings.
            // "no_available_storage" and "storage_not_available" both broadcast STORAGE_NOT_FOUND,
            // and "storage_space_not_enough" broadcasts STORAGE_NOT_ENOUGH. A real path gets its
            // folder created and is then saved.
            String path = FotaPref.getInstance(getApplicationContext()).getString(
                    "path_saving_update_package",
                    ""
                    );
            if (TextUtils.isEmpty(path)) {
                path = FotaUtil.chooseSaveLocation(getApplicationContext(), mCurrentTask);
                if (path.equals("no_available_storage")) {
                    sendLocalBroadCast(ACTION_STORAGE_NOT_FOUND);
                    return START_NOT_STICKY;
                }
                if (("storage_not_available").equals(path)) {
                    sendLocalBroadCast(ACTION_STORAGE_NOT_FOUND);
                    return START_NOT_STICKY;
                }
                if (("storage_space_not_enough").equals(path)) {
                    sendLocalBroadCast(ACTION_STORAGE_NOT_ENOUGH);
                    return START_NOT_STICKY;
                } else {
                    long packSize = mCurrentTask.getUpdateInfo().mFiles.get(0).mFileSize;

                    FotaUtil.makeUpdateFolder(path);
                    FotaPref.getInstance(getApplicationContext()).setString("path_saving_update_package",
                            path);
                }
            }

            // Clearing the paused reason drops any earlier network reason (1 or 2) or user-pause
            // reason (3). checkNeedResume can then resume this task automatically later.
            mCurrentTask.setPausedReason(0);
            handleRealDownload(mCurrentTask);
        } else if (action.equals(ACTION_RESUME_DOWNLOAD)) {
            // The reason is cleared only when a task is cached. resumeDownload still looks the
            // task up by the stored id when none is cached.
            if (mCurrentTask != null) {
                mCurrentTask.setPausedReason(0);
            }
            resumeDownload();
        }
        else if (action.equals(ACTION_RESET_STATUS)) {

        }
        // Check the task state if loss.
        else if (action.equals(ACTION_CHECK_NEED_RESUME)) {
            boolean fromBoot = intent.getBooleanExtra(
                    EXTRA_CHECK_NEED_RESUME_FROM_BOOT, false);
            // Check and resume if need
            checkTaskState();
            // checkTaskState runs first so that a task stuck in DOWNLOADING with no live thread is
            // already PAUSED. That lets checkNeedResume pick it up for resuming.
            checkNeedResume();
        }

        LogUtil.d(TAG, "onStartCommand=======> end");
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * The task id is read before FotaPref.clear() because clearing erases "download_id". If no id
     * is stored, the previously cached mCurrentTask is still used. When a task exists, it is
     * canceled through the engine and the listener's onDownloadCanceled broadcasts STATUS_RESET.
     * Otherwise this thread broadcasts STATUS_RESET itself and stops the service. Either way, the
     * cache, the notification and bPrepare are cleared at the end.
     */
    private Runnable mResetTask = new Runnable() {
        public void run() {
            LogUtil.i(TAG, "mResetTask");
            DownloadEngine engine = DownloadEngine.getInstance();
            engine.init(DownloadService.this);
            FotaPref pref = FotaPref.getInstance(DownloadService.this);
            String taskId = pref.getString("download_id", "");

            FotaUtil.clearUpdateFolder();
            FotaUtil.clearLogFolder();
            FotaPref.getInstance(getApplicationContext()).clear();
            FotaPref.getInstance(getApplicationContext()).setString("download_id", "");

            if (!TextUtils.isEmpty(taskId)) {
                mCurrentTask = engine.findDownloadTaskByTaskId(taskId);
            }
            if (mCurrentTask != null) {
                LogUtil.d(TAG,
                        "DownloadService mResetTask ============>cancelDownloadTask");
                engine.cancelDownloadTask(mCurrentTask, mDownloadListener);
            } else {
                sendLocalBroadCast(ACTION_STATUS_RESET);
                LogUtil.d(TAG,
                        "DownloadService mResetTask ============> stopSelf");
                stopSelf();
            }
            mCurrentTask = null;
            FotaUtil.cancelNotification(getApplicationContext());
            bPrepare = false;
        }
    };

    /**
     * bPrepare is raised before the thread starts, so a second start arriving right away is
     * dropped by the gate. addDownloadTask runs on a new thread, and the listener callbacks clear
     * the flag.
     */
    private void handleRealDownload(final DownloadTask task) {
        LogUtil.d(TAG, "mDownloadListener= " + (mDownloadListener == null));
        bPrepare = true;
        new Thread(new Runnable() {
            public void run() {
                DownloadEngine.getInstance().addDownloadTask(task, mDownloadListener);
            }
        }).start();
    }

    /**
     * Checks the network before resuming. In Wi-Fi-only mode, Wi-Fi must be online. Otherwise any
     * connection is enough, except that off Wi-Fi a non-zero Wi-Fi size limit below the package
     * size blocks the resume. For example, a limit of 100 and a package of 150 on cellular returns
     * early, while on Wi-Fi, or with a limit of 0, it proceeds. An early return sends no broadcast
     * and leaves bPrepare unchanged.
     */
    private void resumeDownload() {
        if (FotaUtil.isDownloadWifiOnly(this)) {
            // download over wifi
            if (!FotaUtil.isWifiOnline(getApplicationContext())) {
                return;
            }

        } else {
            // Download over cellular network
            if (!FotaUtil.isOnline(this)) {
                return;
            }
            if (!FotaUtil.isWifiOnline(this)
                    && FotaUtil.getMaxWifiDownloadSize() != 0
                    && FotaUtil.getMaxWifiDownloadSize() < (int) FotaUtil.getPackageSize()) {
                return;
            }
        }
        bPrepare = true;
        if (mCurrentTask != null) {
            LogUtil.d(TAG, "resume download");
            DownloadEngine.getInstance().resumeDownloadTask(mCurrentTask, mDownloadListener);
        } else {
            // With no cached task, the task is looked up by the stored id and whatever the engine
            // returns is passed to resumeDownloadTask.
            FotaPref pref = FotaPref.getInstance(this);
            String taskId = pref.getString("download_id", "");
            mCurrentTask = DownloadEngine.getInstance().findDownloadTaskByTaskId(taskId);
            DownloadEngine.getInstance().resumeDownloadTask(mCurrentTask, mDownloadListener);
        }
    }

    /**
     * Makes the stored state agree with what the engine threads are actually doing, before any
     * resume decision is made.
     */
    private void checkTaskState() {
        if (mCurrentTask == null) {
            return;
        }
        boolean allPaused = DownloadEngine.getInstance().checkAllThreadsPaused(mCurrentTask);
        State state = State.valueOf(mCurrentTask.getState());
        // no download thread is running, so the task can't be downloading any more
        if (allPaused && state == State.DOWNLOADING) {
            mCurrentTask.setState(State.PAUSED.name());
        }
        long totalBytes = mCurrentTask.getTotalBytes();
        long currentBytes = mCurrentTask.getCurrentBytes();
        LogUtil.v(TAG, "onResume action, mTotalSize:" + totalBytes + " , mDownloadSize :" + currentBytes);
        // The switch uses the state read before the line above changed it. A DOWNLOADING task with
        // every thread paused is first set to PAUSED, then set back to DOWNLOADING if mAlive is
        // true. Other transitions: CHECKED with bytes already received becomes PAUSED, DOWNLOADED
        // becomes VERIFIED, and any other state becomes CHECKED when no bytes are received or IDLE
        // when some are.
        switch (state) {
            case IDLE:
                break;
            case CHECKED:
                if (currentBytes > 0) {
                    mCurrentTask.setState(State.PAUSED.name());
                } else {
                    mCurrentTask.setState(State.CHECKED.name());
                }
                break;
            case PAUSED:
                mCurrentTask.setState(State.PAUSED.name());
                break;
            case DOWNLOADING:
                if (mCurrentTask.mAlive) {
                    mCurrentTask.setState(State.DOWNLOADING.name());
                } else {
                    mCurrentTask.setState(State.PAUSED.name());
                }
                break;
            case DOWNLOADED:
                mCurrentTask.setState(State.VERIFIED.name());
                break;
            case VERIFIED:
                mCurrentTask.setState(State.VERIFIED.name());
                break;
            default:
                if (currentBytes == 0) {
                    mCurrentTask.setState(State.CHECKED.name());
                } else {
                    mCurrentTask.setState(State.IDLE.name());
                }
                break;
        }
    }

    /**
     * Resumes only a task whose state is PAUSED, when the user did not pause it and the active
     * network is connected. Outside Wi-Fi-only mode it resumes on non-roaming mobile data or on
     * Wi-Fi. In Wi-Fi-only mode it resumes only on Wi-Fi. A DOWNLOADING task only produces log
     * lines, and resumeDownload checks the network again before acting.
     */
    private void checkNeedResume() {
        if (mCurrentTask == null) {
            return;
        }
        String state = mCurrentTask.getState();
        if (!State.DOWNLOADING.name().equals(state) && !State.PAUSED.name().equals(state)) {
            LogUtil.d(TAG, "Fota state is : " + state + " , return");
            return;
        }
        // paused reason 3: the task was paused by the user
        if (mCurrentTask.getPausedReason() == 3) {
            LogUtil.d(TAG, "User paused the task ,do not resume.");
            return;
        }
        LogUtil.d(TAG, "Fota paused reason is : " + mCurrentTask.getPausedReason());

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            if (State.DOWNLOADING.name().equals(state)) {
                LogUtil.d(TAG, "no active network , pause download");
            }
            return;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return;
        }
        int type = networkInfo.getType();
        if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            return;
        }
        LogUtil.d(TAG, "[NetworkReceiver]->state == CONNECTED");
        if (!FotaUtil.isDownloadWifiOnly(this)) {
            if (type == ConnectivityManager.TYPE_MOBILE && !FotaUtil.isRoaming(this)) {
                if (State.PAUSED.name().equals(state)) {
                    LogUtil.d(TAG, "current  in mobile network. if status is pause ,we should resume");
                    resumeDownload();
                }
            } else if (type == ConnectivityManager.TYPE_WIFI && State.PAUSED.name().equals(state)) {
                LogUtil.d(TAG,
                        "[WIFI only][mNetworkIntentReceiver] current in wifi. if status is pause ,we should resume");
                resumeDownload();
            }
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            if (State.DOWNLOADING.name().equals(state)) {
                LogUtil.d(TAG,
                        "[WIFI only][mNetworkIntentReceiver] current  in mobile network. if status is downloading ,we should pause");
            }
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            if (State.PAUSED.name().equals(state)) {
                LogUtil.d(TAG,
                        "[WIFI only][mNetworkIntentReceiver] current in wifi. if status is pause ,we should resume");
                resumeDownload();
            }
        } else {
            LogUtil.w(TAG, "[ERROR] invalid network type:" + type + "." + networkInfo.getTypeName());
        }
    }

    private void checkAutoInstall(final DownloadTask task) {
    }


    /**
     * Each callback stores the task it was given in mCurrentTask, except onDownloadUpdated once
     * mProgress has reached 100. Each callback except onDownloadCanceled also clears bPrepare.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {

        // Last published percentage, which onDownloadUpdated never lowers. Start, resume and pause
        // recompute it from the task's bytes, and those can lower it. Once it is 100, update
        // callbacks are ignored until one of those three recomputes it.
        private volatile int mProgress = 0;
        @Override
        public void onDownloadUpdated(DownloadTask task) {
            LogUtil.i(TAG, "progress " + "onDownloadUpdated" +
                    "=============================================> ");
            bPrepare = false;

            LogUtil.i(TAG, "onDownloadUpdated" +
                    " mProgress:" + mProgress +
                    ", FotaClientActivity.mState: ");
            if (mProgress == 100)
                return;

            mCurrentTask = task;
            LogUtil.v(TAG,
                    "onDownloadUpdated current bytes:" + task.getCurrentBytes());
            LogUtil.v(TAG, "TotalSize:" + task.getTotalBytes());
            // Computed with long arithmetic. For example, 512000 of 2048000 bytes gives 51200000 /
            // 2048000 = 25. An unchanged percentage sends nothing, so there is at most one
            // broadcast per percent. A lower value keeps the old mProgress, so with mProgress 40
            // and a computed 38, the broadcast still carries 40.
            int progress = (int) (task.getCurrentBytes() * 100 / task.getTotalBytes());
            if (progress == mProgress) {
                return;
            } else {
                mProgress = (mProgress > progress) ? mProgress : progress;

                final Intent intent = new Intent(ACTION_PUBLISH_PROGRESS);
                intent.putExtra(EXTRA_DOWNLOAD_PROGRESS, mProgress);
                intent.putExtra(EXTRA_DOWNLOAD_SIZE, task.getCurrentBytes());
                intent.putExtra(EXTRA_DOWNLOAD_TOTAL_SIZE, task.getTotalBytes());

                sendLocalBroadCast(intent);

                // Real progress clears any paused reason, so a later automatic resume is not
                // blocked.
                mCurrentTask.setPausedReason(0);
            }
        }

        @Override
        public void onDownloadSuccessed(DownloadTask task) {
            LogUtil.i(TAG, "onDownloadSuccessed " + task.hashCode());
            bPrepare = false;
            mCurrentTask = task;
            sendLocalBroadCast(ACTION_DOWNLOAD_COMPLETE);

            // Reports a user operation through ReportUtil with fixed codes after the completion
            // broadcast.
            ReportUtil.sendUserOperation(
                    getApplicationContext(),
                    "1000",
                    "999"
                    );
        }

        @Override
        public void onDownloadStart(DownloadTask task) {
            bPrepare = false;
            mCurrentTask = task;
            // The baseline is reset from the task's actual bytes, so the next update is measured
            // against the point where this start began.
            mProgress = (int) (task.getCurrentBytes() * 100 / task.getTotalBytes());

            final Intent intent = new Intent(ACTION_DOWNLOAD_STARTED);
            intent.putExtra(EXTRA_DOWNLOAD_SIZE, task.getCurrentBytes());
            intent.putExtra(EXTRA_DOWNLOAD_TOTAL_SIZE, task.getTotalBytes());
            sendLocalBroadCast(intent);
            mCurrentTask.setPausedReason(0);
        }

        @Override
        public void onDownloadRetry(DownloadTask task) {
            bPrepare = false;
            mCurrentTask = task;
        }

        @Override
        public void onDownloadResumed(DownloadTask task) {
            bPrepare = false;
            mProgress = (int) (task.getCurrentBytes() * 100 / task.getTotalBytes());
            mCurrentTask = task;
            LogUtil.v(TAG, "onDownloadResumed");
            final Intent intent = new Intent(ACTION_DOWNLOAD_STARTED);
            intent.putExtra(EXTRA_DOWNLOAD_SIZE, task.getCurrentBytes());
            intent.putExtra(EXTRA_DOWNLOAD_TOTAL_SIZE, task.getTotalBytes());
            sendLocalBroadCast(intent);
            mCurrentTask.setPausedReason(0);
        }

        @Override
        public void onDownloadPaused(DownloadTask task) {
            bPrepare = false;
            mCurrentTask = task;
            mProgress = (int) (task.getCurrentBytes() * 100 / task.getTotalBytes());

            int pausedReason = task.getPausedReason();

            LogUtil.d(TAG, "onDownloadPaused");
            sendLocalBroadCast(ACTION_DOWNLOAD_PAUSED);
            showDownloadingNotification(ACTION_RESUME_DOWNLOAD, mProgress);
        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            // Reasons 1 and 2 broadcast NETWORK_KO and keep the task and its files, so it can be
            // resumed later. Any other reason broadcasts DOWNLOAD_FAILED and runs the full reset
            // on a new thread, which wipes the folders and preferences.
            bPrepare = false;
            mCurrentTask = task;
            LogUtil.i(TAG, "onDownloadFailed " + task.getPausedReason());

            // paused reasons 1 and 2: the network went away
            if (task.getPausedReason() == 1
                    || task.getPausedReason() == 2) {
                sendLocalBroadCast(ACTION_DOWNLOAD_FAILED_NETWORK_KO);
            } else {
                sendLocalBroadCast(ACTION_DOWNLOAD_FAILED);
                new Thread(mResetTask).start();
            }
        }

        @Override
        public void onDownloadCanceled(DownloadTask task) {
            // Completes a reset for an existing task by announcing STATUS_RESET. It leaves
            // bPrepare alone because the reset task clears that flag itself.
            mCurrentTask = task;
            sendLocalBroadCast(ACTION_STATUS_RESET);
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service supports only starting, not binding. Clients talk to it through intents and
        // listen for its broadcasts.
        return null;
    }

    private void showDownloadingNotification(String action, int progress) {
    }

    private void showDownloadCompleteNotification(int progress) {
    }

    private void showInstallUpdateDialog(DownloadTask task) {
    }
}
