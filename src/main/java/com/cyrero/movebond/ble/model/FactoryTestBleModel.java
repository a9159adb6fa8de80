/*
 * Bridges a factory-test echo between app code and the BLE layer. On the way out,
 * bleSendEchoResponse has the entity build its bytes and sends them through JRDCommandManager as
 * MINI_SW_ECHO. On the way in, dispatchCommand turns cmd 1 into a parsed entity and posts it on
 * RxBus under that same command name. initModel must run before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.FactoryTestBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FactoryTestBleModel extends BaseBleModel {
    private static final String TAG = "FactoryTestBleModel";

    /**
     * Stays null until initModel runs. Later initModel calls keep the first instance and ignore
     * their context.
     */
    private static FactoryTestBleModel dataModel;

    public static FactoryTestBleModel getInstance() {
        if (null == dataModel) {
            throw new UnsupportedOperationException("Didn't finish the FactoryTestBleModel initialization");
        } else {
            return dataModel;
        }
    }

    public static void initModel(Context context) {
        if (null == dataModel) {
            dataModel = new FactoryTestBleModel(context);
        }
    }

    private FactoryTestBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int cmd, long reqId, byte[] content) {
        // Only cmd 1 is handled. Any other value matches no case and is ignored.
        switch (cmd) {
            case 1:
                broadcastSendEchoResponse(content);
                break;
        }
    }

    public void bleSendEchoResponse(FactoryTestBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "broadcastSendAchievementResponse BindBleEntity :" + entity);
        byte[] commandBytes = entity.makeSendEchoCommand();
        // The send is subscribed on the io scheduler, and the subscriber receives its results on
        // the Android main thread.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.MINI_SW_ECHO, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void broadcastSendEchoResponse(byte[] content) {
        FactoryTestBleEntity entity = new FactoryTestBleEntity();
        entity.parseSendEchoByte(content);
        // Posted on whatever thread called dispatchCommand, not moved to the main thread.
        RxBus.get().post(JRDCommand.CMDEnum.MINI_SW_ECHO.name(), entity);
    }
}
