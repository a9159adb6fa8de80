/*
 * Broadcasts the end of a data sync, with start and end bounds when a context exists, then always
 * passes control to the subclass's sendSyncHistoryData.
 */
package com.cyrero.movebond.bleTask.sensor;

import android.content.Intent;

import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.util.Constants;

public abstract class BaseTask extends Task {
    
    protected void sendBroadcastSyncDataComplete() {
        sendBroadcastSyncDataComplete(0, 0);
    }
    
    protected  void sendBroadcastSyncDataComplete(long min, long max) {
        if (mContext != null) {
            Intent completeIntent = new Intent(Constants.ACTION_SYNC_DATA_COMPLETE);
            completeIntent.putExtra("start", min);
            completeIntent.putExtra("end", max);
            mContext.sendBroadcast(completeIntent);
        }
        // This runs even when mContext is null, so a subclass still gets the hand-off when no
        // broadcast was sent.
        sendSyncHistoryData();
    }
    
    protected abstract void sendSyncHistoryData();
}
