/*
 * Singleton front for workout data held in a WorkoutInfoRepositoryImpl: initModel must run once
 * before getInstance, which otherwise throws. Each operation stamps the id of DeviceModel's
 * current device onto the request and copies the WorkoutInfo into a new WorkoutEntity through
 * NetUtil.copyPriperties. It then subscribes the caller's DefaultSubscriber to the repository
 * Observable, with work on the Rx IO scheduler and delivery on the Android main thread. A null
 * WorkoutInfo makes any operation return without touching the subscriber.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IWorkoutInfoRepository;
import com.cyrero.movebond.data.repository.impl.WorkoutInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkoutModel extends BaseModel {

    private static WorkoutModel dataModel;

    IWorkoutInfoRepository repository;

    public static WorkoutModel getInstance(){
        if(dataModel == null){
            throw new UnsupportedOperationException("Didn't finish the BadgeModel initialization");
        }
        return dataModel;
    }


    /**
     * Later calls keep the first instance and ignore their Context.
     */
    public static void initModel(Context context){
        if(dataModel == null){
            dataModel = new WorkoutModel(context);
        }
    }


    private WorkoutModel(Context context) {
        repository = new WorkoutInfoRepositoryImpl(context);
    }


    public void getWorkoutinfo(WorkoutInfo workoutInfo, DefaultSubscriber<WorkoutInfo> defaultSubscriber){
        if(workoutInfo == null){
            return;
        }
        // The device id is written into the caller's object before the copy, so the WorkoutInfo
        // passed in is changed.
        workoutInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        WorkoutEntity workoutEntity = new WorkoutEntity();
        NetUtil.copyPriperties(workoutInfo,workoutEntity);
        repository.getWorkoutinfo(workoutEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(defaultSubscriber);
    }


    public void updateWorkoutData(WorkoutInfo workoutInfo, DefaultSubscriber<NetStatus> defaultSubscriber){
        if(workoutInfo == null){
            return;
        }
        workoutInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        WorkoutEntity workoutEntity = new WorkoutEntity();
        NetUtil.copyPriperties(workoutInfo,workoutEntity);
        // The device id is also passed as addT's last argument.
        repository.addT(workoutEntity,WorkoutEntity.class,DeviceModel.getInstance().getCurrDevice().getDevice_id()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }


    public void deleteWorkoutInfo(WorkoutInfo workoutInfo, DefaultSubscriber<NetStatus> defaultSubscriber){
        if(workoutInfo == null){
            return;
        }
        WorkoutEntity workoutEntity = new WorkoutEntity();
        NetUtil.copyPriperties(workoutInfo,workoutEntity);
        // The id is set on the entity after copying, so the caller's WorkoutInfo keeps its own
        // device id; the same entity is passed twice to deleteBodyT.
        workoutEntity.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        repository.deleteBodyT(workoutEntity,WorkoutEntity.class,workoutEntity,DeviceModel.getInstance().getCurrDevice().getDevice_id())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);

    }


}
