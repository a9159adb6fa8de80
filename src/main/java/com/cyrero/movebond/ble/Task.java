package com.cyrero.movebond.ble;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.cyrero.movebond.util.LogUtil;

/**
 * Base of the band tasks run by TaskManager. A task is due when it has changed; changed() asks the
 * manager's handler for a scheduling pass, which runs run() on the pool. A connection or a new
 * binding counts as a change, so every task runs again once the band is there.
 */
public abstract class Task {
    private static final String TAG = "JRDApp/Task";

    protected Context mContext;

    private boolean mCreated = false;
    private volatile boolean mConnected = false;
    private volatile boolean mChanged = false;
    private Handler mChangedHandler;
    private int mChangedWhat;
    private long mTimeUpdate;
    private long mTimePromote;

    /**
     * onCreate runs once; returns false when the task was already created.
     */
    public synchronized boolean create(Context context) {
        if (mCreated) {
            return false;
        }
        onCreate(context);
        mCreated = true;
        return true;
    }

    protected void onCreate(Context context) {
        mContext = context;
    }

    public boolean isCreated() {
        return mCreated;
    }

    public void setChangedHandler(Handler handler, int what) {
        mChangedHandler = handler;
        mChangedWhat = what;
    }

    public void connected() {
        mConnected = true;
        onConnect();
        changed();
    }

    protected void onConnect() {
        LogUtil.d(TAG, "onConnect " + this);
    }

    public void onDisconnect() {
        mConnected = false;
    }

    public void onBindSuccess() {
        changed();
    }

    public boolean isConnect() {
        return mConnected;
    }

    public boolean needUpdate() {
        return mChanged;
    }

    /**
     * Time the last run was handed to the pool.
     */
    public void updateTimeUpdate() {
        mTimeUpdate = SystemClock.uptimeMillis();
    }

    /**
     * Called when run() has returned.
     */
    public void promote() {
        mTimePromote = SystemClock.uptimeMillis();
        LogUtil.v(TAG, this + " run " + (mTimePromote - mTimeUpdate) + " ms");
    }

    public abstract void run();

    /**
     * Called at the start of run(): the change is being handled.
     */
    protected void update() {
        mChanged = false;
    }

    protected void changed() {
        mChanged = true;
        if (mChangedHandler != null) {
            mChangedHandler.sendEmptyMessage(mChangedWhat);
        }
    }

    public void handlerPostDealyed(Runnable runnable, int delayMillis) {
        if (mChangedHandler != null) {
            mChangedHandler.postDelayed(runnable, delayMillis);
        }
    }

    public void handlerRemove(Runnable runnable) {
        if (mChangedHandler != null) {
            mChangedHandler.removeCallbacks(runnable);
        }
    }

    protected void onDestroy() {
        doDestroy();
    }

    public void onDestroy(Context context) {
        onDestroy();
    }

    /**
     * Brings the task back to its state before create, so the next create runs onCreate again.
     */
    public synchronized void doDestroy() {
        mCreated = false;
        mConnected = false;
        mChanged = false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[created=" + mCreated + ", connected=" + mConnected + ", changed=" + mChanged + "]";
    }
}
