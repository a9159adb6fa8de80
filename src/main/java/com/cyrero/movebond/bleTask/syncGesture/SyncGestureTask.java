/*
 * Ties the band's gesture setting to two triggers. The receiver registered in onCreate and removed
 * in onDestroy forwards each settings broadcast to sendGesture. onConnect derives the same choice
 * from the stored switches. sendGesture maps an action string to one of the three
 * SyncGestureBleModel calls, each with a fresh entity and a default subscriber.
 */
package com.cyrero.movebond.bleTask.syncGesture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SyncGestureBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.SyncGestureBleModel;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

/**
 * Tells the band what its gesture controls: the camera, the music player or nothing. The choice
 * comes from GestureActivity's broadcasts and is sent again on every connect from the stored
 * switches, camera first, as BluetoothState.sendSynGestureSwitch does.
 */
public class SyncGestureTask extends Task {

    private static final String TAG = "SyncGestureTask";

    /**
     * These strings serve both as the broadcast actions the receiver listens for and as the keys
     * that sendGesture dispatches on.
     */
    public static final String ACTION_SYNC_GESTURE_MUSIC = "com.cyrero.movebond.bleTask.syncGestureMusic";
    public static final String ACTION_SYNC_GESTURE_CAMERA = "com.cyrero.movebond.bleTask.syncGestureCamera";
    public static final String ACTION_SYNC_GESTURE_NONE = "com.cyrero.movebond.bleTask.syncGestureNone";

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // Registration is skipped without a context, and onDestroy makes the same check before
        // unregistering.
        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SYNC_GESTURE_MUSIC);
            filter.addAction(ACTION_SYNC_GESTURE_CAMERA);
            filter.addAction(ACTION_SYNC_GESTURE_NONE);
            // Only senders holding ApkConfig.BROADCAST_PERMISSION can reach the receiver.
            mContext.registerReceiver(mGestureReceiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        if (mContext != null) {
            mContext.unregisterReceiver(mGestureReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onConnect() {
        super.onConnect();
        SyncSettingsDataPreference preference = SyncSettingsDataPreference.getInstance(mContext);
        // When both switches are on, the camera check comes first, so only the camera command is
        // sent; with neither on, the band is told to do nothing.
        if (preference.getCameraControlEnabled()) {
            sendGesture(ACTION_SYNC_GESTURE_CAMERA);
        } else if (preference.getMusicControlEnabled()) {
            sendGesture(ACTION_SYNC_GESTURE_MUSIC);
        } else {
            sendGesture(ACTION_SYNC_GESTURE_NONE);
        }
    }

    @Override
    public void run() {
        update();
    }

    private void sendGesture(String action) {
        LogUtil.d(TAG, "sendGesture " + action);
        SyncGestureBleModel model = SyncGestureBleModel.getInstance();
        // Any action other than camera or music, null included, sends the none command.
        if (ACTION_SYNC_GESTURE_CAMERA.equals(action)) {
            model.onBleSendSyncGestureCamera(new SyncGestureBleEntity(), new BleDefaultSubscriber<BaseBleEntity>());
        } else if (ACTION_SYNC_GESTURE_MUSIC.equals(action)) {
            model.onBleSendSyncGestureMusic(new SyncGestureBleEntity(), new BleDefaultSubscriber<BaseBleEntity>());
        } else {
            model.onBleSendSyncGestureNone(new SyncGestureBleEntity(), new BleDefaultSubscriber<BaseBleEntity>());
        }
    }

    private BroadcastReceiver mGestureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the three actions, so each broadcast maps straight to its own
            // command.
            sendGesture(intent.getAction());
        }
    };
}
