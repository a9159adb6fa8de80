/*
 * Carries find-my-watch and find-my-phone messages between the app and a BLE device. Each of the
 * four outgoing methods passes a FindMeBleEntity to JRDCommandManager under its own command,
 * subscribing on the io scheduler and delivering to the caller's subscriber on the main thread.
 * Incoming messages reach dispatchCommand, which picks a parser by cmd number, fills a fresh
 * entity and posts it on RxBus tagged with the matching command name. Listeners must therefore
 * subscribe by that name. initModel must be called once before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.FindMeBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindMeBleModel extends BaseBleModel {
    private static final String TAG = "FindMeBleModel";

    /**
     * Set by the first initModel call only. getInstance throws UnsupportedOperationException until
     * then.
     */
    private static FindMeBleModel dataModel;

    public static FindMeBleModel getInstance() {
        if (null == dataModel) {
            throw new UnsupportedOperationException("Didn't finish the FindMeBleModel initialization");
        } else {
            return dataModel;
        }
    }

    public static void initModel(Context context) {
        if (null == dataModel) {
            dataModel = new FindMeBleModel(context);
        }
    }

    private FindMeBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int cmd, long reqId, byte[] content) {
        // The cmd numbers only mean something inside this model. Here cmd 1 goes to the
        // find-my-phone start parser, while other models map 1 to their own handlers. Values not
        // listed match no case and are ignored.
        switch (cmd) {
            case 6:
                broadcastSendFindMyWatchStartResponse(content);
                break;
            case 7:
                broadcastSendFindMyWatchResultResponse(content);
                break;
            case 1:
                broadcastSendFindMyPhoneStartResponse(content);
                break;
            case 3:
                broadcastSendFindMyPhoneCancelResponse(content);
                break;
        }
    }

    public void bleSendFindMyWatchStart(FindMeBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSendFindMyWatchStart entity :" + entity);
        // Nothing from this call is passed as the payload, which is null below. The manager
        // receives only the entity this was called on.
        entity.makeFindMyWatchCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_FINE_MY_WATCH_START, null, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Each broadcast method builds a new entity per message, so every object posted to RxBus is
     * distinct from earlier ones.
     */
    private void broadcastSendFindMyWatchStartResponse(byte[] content) {
        FindMeBleEntity entity = new FindMeBleEntity();
        entity.parseFindMyWatchByte(content);
        RxBus.get().post(JRDCommand.CMDEnum.SEND_FINE_MY_WATCH_START.name(), entity);
    }

    private void broadcastSendFindMyPhoneStartResponse(byte[] content) {
        FindMeBleEntity entity = new FindMeBleEntity();
        entity.parseFindMyPhoneStartByte(content);
        RxBus.get().post(JRDCommand.CMDEnum.SEND_FINE_ME_START.name(), entity);
    }

    private void broadcastSendFindMyPhoneCancelResponse(byte[] content) {
        FindMeBleEntity entity = new FindMeBleEntity();
        entity.parseFindMyPhoneCancelByte(content);
        RxBus.get().post(JRDCommand.CMDEnum.SEND_FINE_ME_CANCEL.name(), entity);
    }

    private void broadcastSendFindMyWatchResultResponse(byte[] content) {
        FindMeBleEntity entity = new FindMeBleEntity();
        entity.parseFindMyWatchResultByte(content);
        RxBus.get().post(JRDCommand.CMDEnum.SEND_FINE_MY_WATCH_RESULT.name(), entity);
    }

    /**
     * Stop carries no caller data. A blank entity and a null payload are sent under
     * SEND_FINE_MY_WATCH_CANCEL.
     */
    public void bleSendFindMyWatchStop(BleDefaultSubscriber<BaseBleEntity> subscriber) {
        FindMeBleEntity entity = new FindMeBleEntity();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_FINE_MY_WATCH_CANCEL, null, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same shape as the stop call: a blank entity and a null payload, sent as SEND_FINE_ME_RESULT,
     * with the outcome reported only to the subscriber.
     */
    public void bleSendFindMyPhoneResult(BleDefaultSubscriber<BaseBleEntity> subscriber) {
        FindMeBleEntity entity = new FindMeBleEntity();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_FINE_ME_RESULT, null, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
