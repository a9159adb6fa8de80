/*
 * Sends, fetches and deletes sleep records and sends sleep adjustments as asynchronous calls, via
 * one instance that initModel must create before getInstance. The record calls run
 * NetUtil.copyPriperties from a SleepInfo onto a new SleepInfoEntity, while updateSleepAdjustInfo
 * passes the caller's SleepEntity and device id straight to the repository. Every call subscribes
 * the given DefaultSubscriber, with repository work on the io scheduler and callbacks on the
 * Android main thread. Each returns with no callback when its main argument is null.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ISleepInfoRepository;
import com.cyrero.movebond.data.repository.impl.SleepInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SleepInfoModel extends BaseModel {

    ISleepInfoRepository sleepInfoRepository;
    private static SleepInfoModel sleepInfoModel;

    public static SleepInfoModel getInstance() {
        if (sleepInfoModel != null) {
            return sleepInfoModel;
        }
        throw new UnsupportedOperationException("Didn't finish the ActInfoModel initialization");
    }


    public static void initModel(Context context) {
        if (sleepInfoModel == null) {
            sleepInfoModel = new SleepInfoModel(context);
        }
    }

    private SleepInfoModel(Context context) {
        sleepInfoRepository = new SleepInfoRepositoryImpl(context);

    }

    public void updateSleepData(SleepInfo ui, DefaultSubscriber<NetStatus> subscriber) {
        if (ui == null) return;
        SleepInfoEntity sleepInfo = new SleepInfoEntity();
        NetUtil.copyPriperties(ui, sleepInfo);
        // Passes the current device's id to addT without setting it on the entity.
        sleepInfoRepository.addT(sleepInfo, SleepInfoEntity.class, DeviceModel.getInstance().getCurrDevice().getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public void getSleepData(SleepInfo ui, DefaultSubscriber<SleepInfo> subscriber) {
        if (ui == null) return;
        // The caller's SleepInfo is changed: the current device id is written onto it before it is
        // copied.
        ui.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        SleepInfoEntity sleepInfo = new SleepInfoEntity();
        NetUtil.copyPriperties(ui, sleepInfo);
        sleepInfoRepository.getSleepData(sleepInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public void deleteSleepInfo(SleepInfo ui, DefaultSubscriber<NetStatus> subscriber) {
        if (ui == null) return;
        SleepInfoEntity entity = new SleepInfoEntity();
        NetUtil.copyPriperties(ui, entity);
        // The device id passed is read from the entity after the copy, so it is whatever the copy
        // left there, not DeviceModel's current device.
        sleepInfoRepository.deleteBodyT(entity, SleepInfoEntity.class, entity, entity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Nothing is copied or converted here; the SleepEntity goes to the repository as given, with
     * the deviceId the caller supplied.
     */
    public void updateSleepAdjustInfo(SleepEntity sleepEntity, String deviceId, DefaultSubscriber<NetStatus> subscriber) {
        if (sleepEntity == null) return;
        sleepInfoRepository.updateSleepAdjustInfo(sleepEntity, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }
}
