/*
 * Keeps one process-wide settings sync manager bound to the application context, created lazily by
 * getInstance and torn down by close. Construction starts a named thread with its own Looper; that
 * thread creates the handler and posts an init message. From then on, a sync tick fires every 30
 * seconds and calls the completion listener on that thread. Separately, the sync methods send
 * ACTION_BLE_SYNC_SETTINGS_PROFILE broadcasts, each tagged with its own event id.
 */
package com.cyrero.movebond.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.BluetoothState;

public class SettingsSyncManager {
    public static final String TAG = "SettingsSyncManager";

    public static final String Thread_Name = "setting_sync_thread";

    public static final int MSG_SYNC_INIT = 0x01;
    public static final int MSG_DO_SYNC = 0x02;
    /**
     * Both the first tick after init and each later tick are scheduled with this 30 000 ms delay.
     */
    public static final int DELAY_TIME = 30 * 1000; //30s
    public static final int DELAY_RIGHT_NOW = 1 * 1000; //1s
    public static final int SEND_EXPIRE_TIME = 30 * 1000; //30s

    private Context mContext;

    /**
     * Guarded by the class lock in getInstance and close. After close, the next getInstance builds
     * a fresh manager and a new thread.
     */
    private static SettingsSyncManager self;

    private SettingSyncThread mThread;

    /**
     * Assigned inside run on the sync thread, so it stays null until that thread has prepared its
     * Looper.
     */
    private MyHandler mHandler;

    /**
     * Invoked from the sync thread on every tick, not from the main thread, so a listener must
     * move any UI work onto the main thread itself.
     */
    private SettingsSyncManagerListener mListener = null;

    /**
     * Quitting the looper through interrupt also drops any pending tick; clearing self then lets
     * getInstance start over.
     */
    public static void close() {
        synchronized (SettingsSyncManager.class) {
            if (self != null) {
                self.unregisterBroadcastReceiver();

                if (self.mThread != null) {
                    self.mThread.interrupt();
                    self.mThread = null;
                }
                self = null;
            }
        }
    }

    /**
     * The context argument is never used; the application context is taken instead, so the manager
     * never holds on to an activity.
     */
    public static SettingsSyncManager getInstance(Context context) {
        synchronized (SettingsSyncManager.class) {
            if (self == null) {
                self = new SettingsSyncManager(AndroidApplication.getInstance()
                        .getApplicationContext());
            }
            return self;
        }
    }

    public static SettingsSyncManager getInstance() {
        return getInstance(null);
    }

    private SettingsSyncManager(Context context) {
        mContext = context;
        mThread = new SettingSyncThread(Thread_Name);
        mThread.start();
        registerBroadcastReceiver();
    }

    //检查是否同步完成
    private void checkSyncCompleted() {
        if (mListener != null) {
            mListener.onSettingsSyncComplete();
        }
    }

    public void setSyncCompleteListener(SettingsSyncManagerListener listener) {
        this.mListener = listener;
    }


    private void syncInit() {
        // Starts the periodic cycle: the first sync runs 30 s after the thread starts, and
        // MyHandler re-arms it after each run.
        mHandler.sendEmptyMessageDelayed(MSG_DO_SYNC, DELAY_TIME);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "====> intent: " + intent);
            final int eventId = intent.getIntExtra(
                    "extra.sync.event.id", 0);

            doSyncSuccess(eventId);
        }
    };

    private void doSync() {

    }

    private void doSyncSuccess(int eventId) {

    }

    /**
     * The sync methods differ only in the event id put under extra.sync.event.id; this one sends
     * 128.
     */
    public void syncAlarmReminderStatus() {
        Log.i(TAG, "---syncAlarmReminderStatus---");
        Intent intent = new Intent(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE);
        intent.putExtra("extra.sync.event.id", 128);
        mContext.sendBroadcast(intent);
    }

    public void syncAntiLossReminderStatus() {
        Log.i(TAG, "---syncAntiLossReminderStatus---");
        Intent intent = new Intent(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE);
        intent.putExtra("extra.sync.event.id", 129);
        mContext.sendBroadcast(intent);
    }

    /**
     * Static, so callers can send it with any context without creating the manager and its thread.
     */
    public static void syncPersonalInfo(Context context) {
        Log.i(TAG, "---syncPersonalInfo---");
        Intent intent = new Intent(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE);
        intent.putExtra("extra.sync.event.id", 5);
        context.sendBroadcast(intent);
    }

    /**
     * 同步目标提醒
     */
    public void syncDailyGoalReminder() {
        Log.i(TAG, "---Daily Goal Reminder---");
        Intent intent = new Intent(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE);
        intent.putExtra("extra.sync.event.id", 140);
        mContext.sendBroadcast(intent);
    }

    private void registerBroadcastReceiver() {
    }

    private void unregisterBroadcastReceiver() {

    }

    private class SettingSyncThread extends Thread {
        /**
         * The thread's own Looper, kept so that interrupt can quit it.
         */
        private Looper me;

        public SettingSyncThread(String name) {
            super(name);
        }

        @Override
        public void interrupt() {
            // Quitting the looper is what ends run, because Looper.loop does not react to the
            // interrupt flag alone.
            me.quit();
            super.interrupt();
        }

        @Override
        public void run() {
            Looper.prepare();
            me = Looper.myLooper();
            // Created after Looper.prepare, so the no-argument Handler binds to this thread's
            // looper and every message below is handled here.
            mHandler = new MyHandler();
            mHandler.sendEmptyMessage(MSG_SYNC_INIT);
            Looper.loop();
        }

    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SYNC_INIT:
                    syncInit();
                    break;
                // Each tick runs the sync, notifies the listener, and schedules the next tick 30 s
                // later, so the cycle continues until close quits the looper.
                case MSG_DO_SYNC:
                    doSync();

                    checkSyncCompleted();

                    //loop sticky！
                    mHandler.sendEmptyMessageDelayed(MSG_DO_SYNC, DELAY_TIME);
                    break;
            }
        }

    }


}
