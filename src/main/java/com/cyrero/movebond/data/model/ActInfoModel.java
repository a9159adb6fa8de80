/*
 * Reads, writes and deletes activity data for devices through a singleton that forwards to an
 * activity-info repository. Each call builds an ActInfoEntity, runs the repository call on the io
 * scheduler and delivers the result on the Android main thread; the update, read and delete calls
 * fill it by property-copying the UI ActInfo. The dashboard update and read take the device id
 * from DeviceModel's current device. DeviceModel must therefore be initialized with a current
 * device before those two are used.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IActInfoRepository;
import com.cyrero.movebond.data.repository.impl.ActInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActInfoModel extends BaseModel {

    IActInfoRepository actInfoRepository;
    private static ActInfoModel dataModel;

    /**
     * Throws until initModel has run. Only the first initModel call creates the instance; later
     * calls are ignored.
     */
    public static ActInfoModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the ActInfoModel initialization");
        } else {
            return dataModel;
        }
    }

    public static void initModel(Context context) {
        if (null == dataModel)
            dataModel = new ActInfoModel(context);
    }

    private ActInfoModel(Context context) {
        actInfoRepository = new ActInfoRepositoryImpl(context);
    }


    /**
     * The device id is set on the entity and is also passed separately to getT as the id argument.
     */
    public void getRecentlyActInfo(String device_id, DefaultSubscriber<ActInfo> subscriber){
        ActInfoEntity entity = new ActInfoEntity();
        entity.setDevice_id(device_id);
        actInfoRepository
                .getT(entity,ActInfoEntity.class,ActInfo.class,device_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * A null actInfo returns without subscribing. The device id sent comes from the current
     * device, not from actInfo.
     */
    public void updateDashboardData(ActInfo actInfo,DefaultSubscriber<NetStatus> subscriber) {

        if(actInfo== null){
            return;
        }
        ActInfoEntity entity = new ActInfoEntity();
        NetUtil.copyPriperties(actInfo, entity);
        actInfoRepository
                .addT(entity,ActInfoEntity.class, DeviceModel.getInstance().getCurrDevice().getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    public void getDashboardData(ActInfo actInfo,DefaultSubscriber<ActInfo> subscriber){
        if(actInfo== null){
            return;
        }
        // Overwrites the caller's device id with the current device's id, so the caller's object
        // is changed as well.
        actInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        ActInfoEntity entity = new ActInfoEntity();
        NetUtil.copyPriperties(actInfo, entity);
        actInfoRepository.getDashboardData(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }



    /**
     * Needs both a non-null ActInfo and a device id; if either is missing the method returns with
     * no callback. The same entity is passed as both the first and third arguments of deleteBodyT,
     * with its device_id as the id.
     */
    public void deleteActInfoInfo(ActInfo actInfo, DefaultSubscriber<NetStatus> subscriber) {
        if(actInfo== null){
            return;
        }
        if(actInfo.getDevice_id() == null){
            return;
        }
        ActInfoEntity entity = new ActInfoEntity();
        NetUtil.copyPriperties(actInfo, entity);
        actInfoRepository
                .deleteBodyT(entity, ActInfoEntity.class, entity, entity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
