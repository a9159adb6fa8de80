/*
 * Lets callers look a download task up by its String id, save, update or delete one, and list
 * every stored task.
 */
package com.cyrero.movebond.fota.downloadengine;

import java.util.List;

/**
 * Storage of the download tasks.
 */
public interface ITaskManager {

    DownloadTask findDownloadTaskById(String id);

    void saveDownloadTask(DownloadTask task);

    void updateDownloadTask(DownloadTask task);

    void deleteDownloadTask(DownloadTask task);

    List<DownloadTask> getAllDownloadTask();
}
