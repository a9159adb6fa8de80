/*
 * Fetches device locations asynchronously and records each successful one on the matching Device
 * objects held by DeviceModel. getRecentlyLocation and syncDeviceLocation both route every emitted
 * Lbs through the shared saveRecentlyLocation action before the result reaches the caller's
 * subscriber on the Android main thread. getHistoryLocations only forwards its results. The shared
 * instance must be created with initModel before getInstance is called.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ILbsRepository;
import com.cyrero.movebond.data.repository.impl.LbsRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LbsModel extends BaseModel {

    ILbsRepository lbsRepository;
    private static LbsModel dataModel;

    public static LbsModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        }
        throw new UnsupportedOperationException("Didn't finish the LbsModel initialization");
    }

    private LbsModel(Context context) {
        lbsRepository = new LbsRepositoryImpl(context);
    }

    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new LbsModel(context);
        }
    }


    // Stores a successfully fetched location on every matching known device
    Action1<Lbs> saveRecentlyLocation = lbs -> {
        // A non-zero error_id skips the update. Matching on device id ignores case, and every
        // device in the list with that id gets the same Lbs object.
        if (lbs.getError_id() == 0) {
            List<Device> tmpDeviceList = DeviceModel.getInstance().getAllDeviceList();
            for (Device device : tmpDeviceList) {
                if (lbs.getDevice_id().equalsIgnoreCase(device.getDevice_id())) {
                    device.setLbs(lbs);
                }
            }
        }
    };

    public void getRecentlyLocation(String deviceId, DefaultSubscriber<Lbs> subscriber) {
        LbsEntity lbsEntity = new LbsEntity();
        lbsEntity.setDevice_id(deviceId);
        // doOnNext sits before observeOn, so saveRecentlyLocation runs on the thread the
        // repository emits on, not the main thread, and finishes before the subscriber sees the
        // value.
        lbsRepository.getT(lbsEntity, LbsEntity.class, Lbs.class, deviceId)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveRecentlyLocation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    public void getHistoryLocations(Lbs lbs, DefaultSubscriber<Lbs> subscriber) {
        LbsEntity lbsEntity = new LbsEntity();
        NetUtil.copyPriperties(lbs, lbsEntity);
        lbsRepository.getHistoryLocation(lbsEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Every location emitted for the given devices is stored on DeviceModel's devices in the same
     * way before delivery.
     */
    public void syncDeviceLocation(List<Device> devices, DefaultSubscriber<Lbs> subscriber) {
        lbsRepository.syncDeviceLocation(devices)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveRecentlyLocation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }
}
