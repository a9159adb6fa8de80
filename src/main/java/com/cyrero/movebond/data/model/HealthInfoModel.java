/*
 * Wraps health records for the currently selected device in asynchronous fetch, delete and upload
 * calls, behind a single instance that initModel must create before getInstance works. Each call
 * runs NetUtil.copyPriperties from the HealthInfo onto a new HealthInfoEntity and takes the device
 * id from DeviceModel's current device. It then subscribes the given DefaultSubscriber, so the
 * repository runs on the io scheduler and delivers on the Android main thread; a null HealthInfo
 * returns with no callback.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IHeartInfoDataRepository;
import com.cyrero.movebond.data.repository.impl.HeartInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthInfoModel extends BaseModel {

    IHeartInfoDataRepository repository;
    private static HealthInfoModel dataModel;

    public static HealthInfoModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        }
        throw new UnsupportedOperationException("Didn't finish the HealthInfoModel initialization");
    }


    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new HealthInfoModel(context);
        }
    }

    private HealthInfoModel(Context context) {
        repository = new HeartInfoRepositoryImpl(context);

    }

    public void getHeartInfo(HealthInfo ui, DefaultSubscriber<HealthInfo> subscriber) {
        if (ui == null) return;
        // The current device id is written onto the caller's HealthInfo, not onto the entity, so
        // the object passed in is changed; the entity is built only after this step.
        ui.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        HealthInfoEntity entity = new HealthInfoEntity();
        NetUtil.copyPriperties(ui, entity);
        repository.getHeartInfo(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void deleteHeartInfo(HealthInfo ui, DefaultSubscriber<NetStatus> subscriber) {
        if (ui == null) return;
        HealthInfoEntity entity = new HealthInfoEntity();
        NetUtil.copyPriperties(ui, entity);
        // Set after the copy, so the entity carries the current device id whatever the copy left
        // in that field; the same id is also passed separately to deleteBodyT.
        entity.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        repository.deleteBodyT(entity, HealthInfoEntity.class, entity, DeviceModel.getInstance().getCurrDevice().getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    public void uploadHeartInfo(HealthInfo ui, DefaultSubscriber<NetStatus> subscriber) {
        if (ui == null) return;
        HealthInfoEntity entity = new HealthInfoEntity();
        NetUtil.copyPriperties(ui, entity);
        // The entity's own device id is not set here; the current device id goes to addT only as
        // its last argument.
        repository.addT(entity, HealthInfoEntity.class, DeviceModel.getInstance().getCurrDevice().getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }
}
