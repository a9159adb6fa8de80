package com.cyrero.movebond.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * The base sync task for executing a sync job off the main thread.
 */
public abstract class BaseSyncTask extends AsyncTask<Object, Object, String> {
    private static final String TAG = "BaseSyncTask";

    /** The context instance. */
    protected final Context mContext;

    protected BaseSyncTask(Context context) {
        super();
        mContext = context;
    }

  
    @Override
	protected void onPostExecute(String result) {
		Log.v(TAG, "onPostExecute()");
		postExecuteViewUpdate(result);
	}
    
    /** Updates the result of the sync task. */
    protected abstract void postExecuteViewUpdate(String result);

    @Override
	protected void onPreExecute() {
		Log.v(TAG, "onPreExecute()");
	}
}
