/*
 * Keeps one process-wide registry of download tasks, pairing each in-memory DownloadTask with the
 * TaskController that runs it and an optional DownloadListener, and persists task state through an
 * ITaskManager set up in init. Callers start, resume or cancel tasks here. The package-private on*
 * callbacks receive progress events, write the task to the provider and forward the event to that
 * task's listener. Success, failure and cancellation remove the task from both maps. Registered
 * observers hear only what is passed to notifyDownloadTaskStatusChanged.
 */
package com.cyrero.movebond.fota.downloadengine;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyrero.movebond.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadEngine {

    private static final String TAG = DownloadEngine.class.getSimpleName();
    private static DownloadEngine sInstance;
    /**
     * Null until init is called. saveDownloadTask, getAllDownloadTask and the on* callbacks
     * dereference it, so init must run first.
     */
    private ITaskManager mProvider;


    /**
     * Keyed by the task object itself, so lookups depend on DownloadTask's equality rules. A task
     * stays here from addDownloadTask until it succeeds, fails or is canceled.
     */
    private HashMap<DownloadTask, TaskController> mTaskWithController = new HashMap<>();
    // 本地内存中缓存一份任务的 下载状态监听器
    private HashMap<DownloadTask, DownloadListener> mTaskListeners = new HashMap<>();
    // 此时 增加一份任务下载监听器
    private DownloadListener mLastDownloadListener = null;


    /**
     * 下载任务观察者
     */
    private LinkedList<DownloadObserver> mTaskObservers = new LinkedList<DownloadObserver>();


    private DownloadEngine() {

    }

    /**
     * Synchronized so concurrent first calls cannot create two engines; later calls return the
     * same instance.
     */
    public static synchronized DownloadEngine getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadEngine();
        }

        return sInstance;
    }

    public void init(Context context) {
        // Each call replaces the provider, passing this engine so the provider can refer back to
        // it.
        mProvider = SqlLiteTaskManager.getInstance(this, context);
    }

    public String addDownloadTask(DownloadTask task) {
        return addDownloadTask(task, null);
    }

    /**
     * Upsert by id: inserts when the provider has no row for the id, otherwise updates it. An id
     * is mandatory because it is the lookup key.
     */
    public void saveDownloadTask(DownloadTask task) {
        if (task.getId() == null){
            throw new RuntimeException("a task must have an id");
        }
        DownloadTask historyTask = mProvider.findDownloadTaskById(task.getId());
        if (historyTask == null){
            LogUtil.d(TAG, "historyTask is null");
           mProvider.saveDownloadTask(task);
        }else {
            mProvider.updateDownloadTask(task);
        }
    }

    /**
     * Keeps the listener in the per-task map and as the fallback for success or failure events. It
     * starts the controller and returns the task id. With a null listener no entry is stored, and
     * the previous fallback is kept.
     */
    public String addDownloadTask(DownloadTask task, DownloadListener inputListener) {
        // TODO: 下载任务创建时，必须明确不允许同 ID 任务重复
        LogUtil.d(TAG, "addDownloadTask listener==null:" + (inputListener == null));
        // cancel same downloadtask if needed
        for (Iterator downloadTasks = mTaskWithController.keySet().iterator(); downloadTasks.hasNext(); ) {
            DownloadTask task1 = (DownloadTask) downloadTasks.next();
            if (task1.getId().equals(task.getId())) {
                // only cancel tasks that are no longer alive
                if (!task1.mAlive) {
                    cancelDownloadTask(task1, null);
                }
                LogUtil.d(TAG, "cancel same task loop ");
            }
        }
        if (inputListener != null) {
            mTaskListeners.put(task, inputListener);
            mLastDownloadListener = inputListener;
        }
        final TaskController taskCtrl = new TaskController(this, task);

        // URL calculation runs on the shared thread pool so it stays off the caller's thread.
        // onPostExecute then starts the download on the main thread.
        new AsyncTask<TaskController, Integer, TaskController>() {
            @Override
            protected TaskController doInBackground(TaskController... taskControllers) {
                taskControllers[0].calculateFastUrls();
                return taskControllers[0];
            }

            @Override
            protected void onPostExecute(TaskController taskController) {
                taskController.downloadTask();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskCtrl);

        // Registered right away, before the background step finishes, so lookups, cancel and
        // resume can find the controller while its URLs are still being computed.
        mTaskWithController.put(task, taskCtrl);

        LogUtil.d(TAG, "addDownloadTask Get download ID :" + task.getId() + " " + mTaskListeners.size());
        return task.getId();
    }

    public DownloadListener getDownloadListenerForTask(DownloadTask task) {
        if (null == task) {
            return null;
        }
        return mTaskListeners.get(task);
    }

    /**
     * 更新任务的下载状态监听器
     *
     * @param task
     * @param listener 任务下载状态监听器
     */
    public void updateDownloadTaskListener(DownloadTask task, DownloadListener listener) {
        LogUtil.v(TAG, "try to updateDownloadTaskListener");
        // A listener is only attached to a task that currently has a controller; unknown tasks are
        // silently ignored.
        if (task == null || !mTaskWithController.containsKey(task)) {
            return;
        }
        LogUtil.v(TAG, "updateDownloadTaskListener");
        mTaskListeners.put(task, listener);
    }

    /**
     * 清理任务监听器
     *
     * @param task
     */
    public void removeDownloadTaskListener(DownloadTask task) {
        LogUtil.v(TAG, "try to removeDownloadTaskListener");
        if (task == null || !mTaskListeners.containsKey(task)) {
            return;
        }
        LogUtil.v(TAG, "removeDownloadTaskListener");
        mTaskListeners.remove(task);
    }

    /**
     * 恢复下载
     *
     * @param task
     */
    public void resumeDownloadTask(DownloadTask task, DownloadListener inputListener) {
        LogUtil.v(TAG, "resumeDownloadTask: " + task.getId());
        TaskController taskCtrl = mTaskWithController.get(task);
        // Without a controller, for example for a task loaded from the provider, resuming means
        // starting it afresh through addDownloadTask.
        if (taskCtrl == null) {
            addDownloadTask(task, inputListener);
        } else {
            taskCtrl.resumeDownload();
        }
    }

    /**
     * 取消下载
     *
     * @param task
     */
    public void cancelDownloadTask(DownloadTask task, DownloadListener inputListener) {
        LogUtil.v(TAG, "cancelDownloadTask: " + task.getId());
        // The given listener is installed only when none is registered, so an existing listener
        // still receives the cancel event.
        if (inputListener != null && mTaskListeners.get(task) == null) {
            mTaskListeners.put(task, inputListener);
        }
        TaskController taskCtrl = mTaskWithController.get(task);

        // With no controller, the cancel is completed here directly: the stored row is deleted,
        // the listener told and the maps cleaned.
        if (taskCtrl == null) {
            onDownloadCanceled(task);
        } else {
            taskCtrl.cancelDownload();
        }
    }

    /**
     * 通过 taskId 去查找 正在下载的 downloadTask
     *
     * @param taskId
     */
    public DownloadTask findDownloadTaskByTaskId(String taskId) {
        // Returns null whenever init has not run, even if a matching task is held in memory.
        if (TextUtils.isEmpty(taskId) || mProvider == null) {
            return null;
        }

        for (DownloadTask task : mTaskWithController.keySet()) {
            if (!TextUtils.isEmpty(task.getId()) && task.getId().equals(taskId)) {
                LogUtil.v(TAG, "findDownloadTaskByTaskId from mTaskWithController and got one");
                TaskController taskController = mTaskWithController.get(task);
                if (taskController != null) {
                    LogUtil.v(TAG, "findDownloadTaskByTaskId ongoing status : \n"
                            + taskController.status());
                }
                return task;
            }
        }
        LogUtil.v(TAG, "findDownloadTaskById from Db");
        // Falls back to the stored copy, which has no controller until it is resumed or added
        // again.
        return mProvider.findDownloadTaskById(taskId);
    }

    /**
     * 通过 taskId 去缓存中查找 正在下载的 downloadTask
     *
     * @param taskId
     */
    public boolean checkDownloadTaskByTaskIdInCache(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return false;
        }

        // Unlike findDownloadTaskByTaskId this never consults the provider, and it reports true
        // only when the matching task also has a controller.
        for (DownloadTask task : mTaskWithController.keySet()) {
            if (!TextUtils.isEmpty(task.getId()) && task.getId().equals(taskId)) {
                LogUtil.v(TAG, "checkDownloadTaskByTaskIdInCache from mTaskWithController and got one");
                TaskController taskController = mTaskWithController.get(task);
                if (taskController != null) {
                    LogUtil.v(TAG, "checkDownloadTaskByTaskIdInCache ongoing status : \n"
                            + taskController.status());
                    return true;
                }
            }
        }

        return false;
    }

    public List<DownloadTask> getAllDownloadTask() {
        return mProvider.getAllDownloadTask();
    }

    /**
     * 注册任务状态更新观察者
     *
     * @param observer
     */
    public void registerDownloadObserver(DownloadObserver observer) {
        if (observer == null) {
            return;
        }
        mTaskObservers.add(observer);
    }

    /**
     * 注销任务状态更新观察者
     *
     * @param observer
     */
    public void unregisterDownloadObserver(DownloadObserver observer) {
        if (observer == null) {
            return;
        }
        mTaskObservers.remove(observer);
    }

    /**
     * 下载任务状态发生更新，观察者通知
     *
     * @param task
     */
    public void notifyDownloadTaskStatusChanged(DownloadTask task) {
        // Observers are called synchronously on the caller's thread, in registration order; null
        // entries are skipped.
        if (mTaskObservers == null || mTaskObservers.size() < 1) {
            return;
        }
        for (DownloadObserver observer : mTaskObservers) {
            if (observer != null) {
                observer.onDownloadTaskStatusChanged(task);
            }
        }
    }


    /**
     * Each progress event writes the whole task to the provider before the listener hears of it.
     */
    void onDownloading(DownloadTask task) {
        LogUtil.d(TAG, "progress-------->onDownloading");
        DownloadListener listener = mTaskListeners.get(task);
        // TODO: maybe do not need to update Provider, cost too much?
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadUpdated(task);
        }
    }

    void onDownloadStarted(DownloadTask task) {
        LogUtil.d(TAG, "onDownloadStarted ");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadStart(task);
        }
    }

    void onDownloadPaused(DownloadTask task) {
        LogUtil.d(TAG, "onDownloadPaused");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadPaused(task);
        }
    }

    void onDownloadResumed(DownloadTask task) {
        LogUtil.d(TAG, "onDownloadResumed");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadResumed(task);
        }
    }

    void onDownloadCanceled(DownloadTask task) {
        LogUtil.d(TAG, "onDownloadCanceled");
        DownloadListener listener = mTaskListeners.get(task);
        // Cancellation deletes the stored task instead of updating it, so a canceled download
        // cannot be found again through the provider.
        mProvider.deleteDownloadTask(task);
        if (listener != null) {
            listener.onDownloadCanceled(task);
        }
        this.removeTask(task);

    }

    void onDownloadSuccessed(DownloadTask task) {
        LogUtil.d(TAG, "onDownloadSuccessed");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            // When the task has no listener of its own, the most recently supplied listener
            // receives the result instead.
            listener.onDownloadSuccessed(task);
        } else {
            LogUtil.v(TAG, "DownloadListener is null " + mTaskListeners.size());
            // 成功和失败都让最后一个监听器去通知最顶层第一个 下载组件
            if (mLastDownloadListener != null) {
                mLastDownloadListener.onDownloadSuccessed(task);
            }
        }
        // After success the task remains in the provider but leaves memory, so later lookups by id
        // fall back to the stored copy.
        this.removeTask(task);
    }

    void onDownloadFailed(DownloadTask task) {
        LogUtil.d(TAG, "onDownloadFailed");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadFailed(task);
        } else {
            LogUtil.v(TAG, "DownloadListener is null " + mTaskListeners.size());
            //成功和失败都让最后一个监听器去通知最顶层第一个下载组件
            if (mLastDownloadListener != null) {
                mLastDownloadListener.onDownloadFailed(task);
            }
        }
        this.removeTask(task);
    }

    /**
     * Retry events are neither persisted nor passed to the fallback listener.
     */
    void onDownloadRetry(DownloadTask task) {
        DownloadListener listener = mTaskListeners.get(task);
        if (listener != null) {
            listener.onDownloadRetry(task);
        }
    }

    private void removeTask(DownloadTask task) {
        LogUtil.d(TAG, "removeTask");
        mTaskWithController.remove(task);
        mTaskListeners.remove(task);
    }

    /**
     * A task with no controller counts as fully paused.
     */
    public boolean checkAllThreadsPaused(DownloadTask task) {
        TaskController taskController = mTaskWithController.get(task);
        if (taskController != null) {
            return taskController.checkAllThreadsPaused();
        }
        return true;
    }
}
