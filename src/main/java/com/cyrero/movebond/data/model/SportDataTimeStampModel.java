/*
 * Reads and updates a device's sport data timestamp as asynchronous calls, through one instance
 * that initModel must create before getInstance. getSportDataTimeStamp takes an explicit device id
 * and hands getT both SportDataTimeStampEntity.class and SportDataTimeStamp.class.
 * updateSportDataTimeStamp runs NetUtil.copyPriperties from the caller's object onto a new entity
 * and targets DeviceModel's current device. Results reach the given DefaultSubscriber on the
 * Android main thread after the work runs on the io scheduler.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ISportDataTimeStampRepository;
import com.cyrero.movebond.data.repository.impl.SportDataTimeStampRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.SportDataTimeStamp;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SportDataTimeStampModel extends BaseModel {
    ISportDataTimeStampRepository sportDataTimeRepository;
    private static SportDataTimeStampModel dataModel;

    public static SportDataTimeStampModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        }
        throw new UnsupportedOperationException("Didn't finish the DeviceSettingsModel initialization");
    }


    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new SportDataTimeStampModel(context);
        }
    }

    private SportDataTimeStampModel(Context context) {
        sportDataTimeRepository = new SportDataTimeStampRepositoryImpl(context);
    }


    public void getSportDataTimeStamp(String deviceId, DefaultSubscriber<SportDataTimeStamp> subscriber) {
        if (deviceId == null) return;
        SportDataTimeStampEntity timeStampEntity = new SportDataTimeStampEntity();
        timeStampEntity.setDevice_id(deviceId);
        // The last argument is the entity's getEntityId() result, read after the device id has
        // been set on the entity.
        sportDataTimeRepository.getT(timeStampEntity, SportDataTimeStampEntity.class, SportDataTimeStamp.class, timeStampEntity.getEntityId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void updateSportDataTimeStamp(SportDataTimeStamp sportDataInfo, DefaultSubscriber<NetStatus> subscriber) {
        if (sportDataInfo == null) return;
        String deviceId = DeviceModel.getInstance().getCurrDevice().getDevice_id();
        // Returns with no callback if either the argument or the current device id is null.
        if (deviceId == null) return;
        SportDataTimeStampEntity sportDataTimeStampEntity = new SportDataTimeStampEntity();
        NetUtil.copyPriperties(sportDataInfo, sportDataTimeStampEntity);
        // updateT is given the device id separately; the entity itself is not assigned it here.
        sportDataTimeRepository.updateT(sportDataTimeStampEntity, SportDataTimeStampEntity.class, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
