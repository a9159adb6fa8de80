/*
 * Relays media-player control between the app and a BLE device. Outgoing methods ask a
 * MusicBleEntity for command bytes for open, play, stop, next, interrupt or play state. They send
 * those bytes through JRDCommandManager with the matching command enum, working on the io
 * scheduler and reporting to the subscriber on the main thread. Incoming messages arrive at
 * dispatchCommand, which turns cmd 1, 2, 3, 5 and 6 into fresh entities and posts each on RxBus
 * under its command name. Interrupt and play state are send-only here, and getInstance works only
 * after initModel.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.MusicBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MusicBleModel extends BaseBleModel {
    private static final String TAG = "MusicBleModel";

    /**
     * Created by the first initModel call only. getInstance throws UnsupportedOperationException
     * while it is null.
     */
    private static MusicBleModel dataModel;

    public static MusicBleModel getInstance() {
        if (null == dataModel) {
            throw new UnsupportedOperationException("Didn't finish the MusicBleModel initialization");
        } else {
            return dataModel;
        }
    }

    public static void initModel(Context context) {
        if (null == dataModel) {
            dataModel = new MusicBleModel(context);
        }
    }

    private MusicBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int cmd, long reqId, byte[] content) {
        // cmd 4, and any value outside the listed cases, has no handler and is dropped.
        switch (cmd) {
            case 1:
                broadcastOpenIpodResponse(content);
                break;
            case 2:
                broadcastPlayIpodResponse(content);
                break;
            case 3:
                broadcastStopIpodResponse(content);
                break;
            case 5:
                broadcastNextIpodResponse(content);
                break;
            // Previous has nothing to parse. Its handler ignores content and posts an empty
            // entity.
            case 6:
                broadcastPreviousIpodResponse();
                break;
        }
    }

    /**
     * Each send method has the passed entity build the bytes, so callers fill the entity first.
     * The same entity also goes to the manager alongside those bytes.
     */
    public void bleOpenIpod(MusicBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleOpenIpod entity :" + entity);
        byte[] commandBytes = entity.makeOpenIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.OPEN_MEDIA_PLAYER, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Runs on whatever thread calls dispatchCommand. Unlike the send path, the RxBus post is not
     * moved to the main thread here.
     */
    private void broadcastOpenIpodResponse(byte[] content) {
        Log.d(TAG, "broadcastOpenIpodResponse  ");
        MusicBleEntity bleEntity = new MusicBleEntity();
        bleEntity.parseOpenIpodByte(content);
        RxBus.get().post(JRDCommand.CMDEnum.OPEN_MEDIA_PLAYER.name(), bleEntity);
    }

    public void blePlayIpod(MusicBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "blePlayIpod entity :" + entity);
        byte[] commandBytes = entity.makePlayIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.PLAY_MEDIA_PLAYER, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void broadcastPlayIpodResponse(byte[] content) {
        MusicBleEntity bleEntity = new MusicBleEntity();
        bleEntity.parsePlayIpodByte(content);
        RxBus.get().post(JRDCommand.CMDEnum.PLAY_MEDIA_PLAYER.name(), bleEntity);
    }

    public void bleStopIpod(MusicBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleStopIpod entity :" + entity);
        byte[] commandBytes = entity.makeStopIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.STOP_MEDIA_PLAYER, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void broadcastStopIpodResponse(byte[] content) {
        MusicBleEntity bleEntity = new MusicBleEntity();
        bleEntity.parseStopIpodByte(content);
        RxBus.get().post(JRDCommand.CMDEnum.STOP_MEDIA_PLAYER.name(), bleEntity);
    }

    public void bleNextIpod(MusicBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleNextIpod entity :" + entity);
        byte[] commandBytes = entity.makeNextIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.NEXT_MEDIA_PLAYER, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void broadcastNextIpodResponse(byte[] content) {
        MusicBleEntity bleEntity = new MusicBleEntity();
        bleEntity.parseNextIpodByte(content);
        RxBus.get().post(JRDCommand.CMDEnum.NEXT_MEDIA_PLAYER.name(), bleEntity);
    }

    /**
     * Unlike the other handlers it parses nothing. Subscribers to PREVIOUS_MEDIA_PLAYER receive an
     * entity holding only the values a new MusicBleEntity starts with.
     */
    private void broadcastPreviousIpodResponse() {
        MusicBleEntity bleEntity = new MusicBleEntity();
        RxBus.get().post(JRDCommand.CMDEnum.PREVIOUS_MEDIA_PLAYER.name(), bleEntity);
    }

    /**
     * Sent under SEND_MEDIA_PLAYER_ERROR. dispatchCommand has no matching incoming case, so the
     * subscriber is the only place the outcome shows.
     */
    public void bleInterruptIpod(MusicBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleInterruptIpod entity :" + entity);
        byte[] commandBytes = entity.makeInterruptIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_MEDIA_PLAYER_ERROR, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Like the interrupt send, this is outgoing only: no incoming cmd posts a play-state entity on
     * RxBus.
     */
    public void blePlayStateIpod(MusicBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "blePlayStateIpod entity :" + entity);
        byte[] commandBytes = entity.makePlayStateIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_MEDIA_PLAYER_PLAY_STATE, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
