/*
 * Sends notification data to a BLE device and relays the device's replies. Outgoing calls take
 * bytes from a NotificationBleEntity and hand them, with a command enum, to JRDCommandManager.
 * That work runs on the io scheduler, and the subscriber is notified on the main thread. Incoming
 * cmd 128 is parsed into a fresh entity and posted on RxBus as SEND_POSTED_NOTIFICATIONS.
 * initModel must precede getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.NotificationBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotificationBleModel extends BaseBleModel {
    private static final String TAG = "NotificationBleModel";

    /**
     * Held after the first initModel call. Later calls keep it and drop their context, and
     * getInstance throws while it is null.
     */
    private static NotificationBleModel dataModel;

    public static NotificationBleModel getInstance() {
        if (null == dataModel) {
            throw new UnsupportedOperationException("Didn't finish the NotificationBleModel initialization");
        } else {
            return dataModel;
        }
    }

    public static void initModel(Context context) {
        if (null == dataModel) {
            dataModel = new NotificationBleModel(context);
        }
    }

    private NotificationBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int cmd, long reqId, byte[] content) {
        // Only 128 is handled. Every other value matches no case and is ignored.
        switch (cmd) {
            case 128:
                broadcastSendPostNotifResponse(content);
                break;
        }
    }

    /**
     * The payload is built by the entity itself, so the caller fills the entity before this call.
     * The same entity travels to the manager with the bytes.
     */
    public void bleSendPostNotif(NotificationBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSendPostNotif entity :" + entity);
        byte[] commandBytes = entity.makeSendPostNotifCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_POSTED_NOTIFICATIONS, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Posted on the thread that called dispatchCommand, tagged with the same name the outgoing
     * posted-notification command uses.
     */
    private void broadcastSendPostNotifResponse(byte[] content) {
        NotificationBleEntity entity = new NotificationBleEntity();
        entity.parseSendPostNotifByte(content);
        RxBus.get().post(JRDCommand.CMDEnum.SEND_POSTED_NOTIFICATIONS.name(), entity);
    }

    /**
     * The status and local sends share SEND_STATUS_NOTIFICATIONS. They differ only in where the
     * bytes come from: makeSendStatusNotifCommand here, getLocalInfoBytes below.
     */
    public void bleSendStatusNotif(NotificationBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSendStatusNotif entity :" + entity);
        byte[] commandBytes = entity.makeSendStatusNotifCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_STATUS_NOTIFICATIONS, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void bleSendLocalNotif(NotificationBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSendStatusNotif entity :" + entity);
        // The payload here comes from getLocalInfoBytes rather than a make-command method. No
        // incoming case posts anything for these status sends.
        byte[] commandBytes = entity.getLocalInfoBytes();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_STATUS_NOTIFICATIONS, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
