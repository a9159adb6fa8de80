package com.cyrero.movebond.fota.downloadengine;

public interface DownloadObserver {

    /**
     * Called when a stored download task changes.
     */
    void onDownloadTaskStatusChanged(DownloadTask task);
}
