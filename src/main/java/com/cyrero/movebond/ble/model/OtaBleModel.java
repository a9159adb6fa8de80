/*
 * Exchanges OTA state with a BLE device. bleSendOtaStatusResponse sends the entity's getOtaState
 * bytes as OTA_CHECK_STATE through JRDCommandManager, on the io scheduler with results on the main
 * thread. dispatchCommand parses incoming cmd 2 into a new OtaBleEntity and posts it on RxBus
 * under that same name. initModel must run before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.OtaBleEntity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OtaBleModel extends BaseBleModel {
    private static final String TAG = "OtaBleModel";

    /**
     * Created once by initModel. Until then getInstance throws UnsupportedOperationException.
     */
    private static OtaBleModel dataModel;

    public static OtaBleModel getInstance() {
        if (null == dataModel) {
            throw new UnsupportedOperationException("Didn't finish the OtaBleModel initialization");
        } else {
            return dataModel;
        }
    }

    public static void initModel(Context context) {
        if (null == dataModel) {
            dataModel = new OtaBleModel(context);
        }
    }

    private OtaBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int cmd, long reqId, byte[] content) {
        // Only cmd 2 is handled. Other values are ignored.
        switch (cmd) {
            case 2:
                broadcastSendOtaStatusResponse(content);
                break;
        }
    }

    public void bleSendOtaStatusResponse(OtaBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSendOtaStatusResponse BindBleEntity :" + entity);
        byte[] commandBytes = entity.getOtaState();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.OTA_CHECK_STATE, commandBytes, entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void broadcastSendOtaStatusResponse(byte[] content) {
        OtaBleEntity otaBleEntity = new OtaBleEntity();
        otaBleEntity.parseOtaStateByte(content);
        // Logged after parsing and before posting, so the entry reflects the parsed entity that
        // subscribers will receive.
        LogUtil.d(TAG, "broadcastSendOtaStatusResponse entity=" + otaBleEntity);
        RxBus.get().post(JRDCommand.CMDEnum.OTA_CHECK_STATE.name(), otaBleEntity);
    }
}
