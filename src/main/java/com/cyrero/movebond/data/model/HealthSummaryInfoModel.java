/*
 * Fetches, deletes and uploads health summaries for the currently selected device as asynchronous
 * calls, through one instance that initModel must create before getInstance is usable. Each call
 * runs NetUtil.copyPriperties from the HealthSummaryInfo onto a new HealthSummaryInfoEntity and
 * ties it to DeviceModel's current device id. It then subscribes the caller's DefaultSubscriber,
 * with repository work on the io scheduler and callbacks on the Android main thread.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IHealthSammaryInfoDataRepository;
import com.cyrero.movebond.data.repository.impl.HealthSammaryInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthSummaryInfoModel extends BaseModel {

    IHealthSammaryInfoDataRepository repository;
    private static HealthSummaryInfoModel dataModel;

    public static HealthSummaryInfoModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        }
        throw new UnsupportedOperationException("Didn't finish the HealthInfoModel initialization");
    }


    /**
     * The first call wins; later calls keep the existing instance and its repository.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new HealthSummaryInfoModel(context);
        }
    }

    private HealthSummaryInfoModel(Context context) {
        repository = new HealthSammaryInfoRepositoryImpl(context);

    }

    public void getHealthSummary(HealthSummaryInfo ui, DefaultSubscriber<HealthSummaryInfo> subscriber) {
        if (ui == null) return;
        // Changes the caller's HealthSummaryInfo by writing the current device id onto it before
        // it is copied onto the entity.
        ui.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        HealthSummaryInfoEntity entity = new HealthSummaryInfoEntity();
        NetUtil.copyPriperties(ui, entity);
        repository.getHealthSummary(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void deleteHealthSummaryInfo(HealthSummaryInfo healthInfo, DefaultSubscriber<NetStatus> subscriber) {
        if (healthInfo == null) return;
        HealthSummaryInfoEntity entity = new HealthSummaryInfoEntity();
        NetUtil.copyPriperties(healthInfo, entity);
        // Overrides the device id after the copy, so whatever id the caller's object held is
        // replaced by the current device's before deleteBodyT runs.
        entity.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        repository.deleteBodyT(entity, HealthSummaryInfoEntity.class, entity, DeviceModel.getInstance().getCurrDevice().getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void uploadHealthSummaryInfo(HealthSummaryInfo healthSummaryInfo, DefaultSubscriber<NetStatus> subscriber) {
        HealthSummaryInfoEntity entity = new HealthSummaryInfoEntity();
        NetUtil.copyPriperties(healthSummaryInfo, entity);
        // Setting the id after the copy and then reading it back with entity.getDevice_id() makes
        // the addT argument the current device's id, the same one the entity carries.
        entity.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        repository.addT(entity, HealthSummaryInfoEntity.class, entity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
