/*
 * Callbacks for one download task's life: start, progress updates, pause and resume, cancel,
 * success, failure and retry, each given the task concerned.
 */
package com.cyrero.movebond.fota.downloadengine;

/**
 * Told by the engine how a download task goes.
 */
public interface DownloadListener {

    void onDownloadStart(DownloadTask task);

    void onDownloadUpdated(DownloadTask task);

    void onDownloadPaused(DownloadTask task);

    void onDownloadResumed(DownloadTask task);

    void onDownloadCanceled(DownloadTask task);

    void onDownloadSuccessed(DownloadTask task);

    void onDownloadFailed(DownloadTask task);

    void onDownloadRetry(DownloadTask task);
}
