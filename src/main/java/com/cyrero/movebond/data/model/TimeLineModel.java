/*
 * Fetches, sends and deletes timeline records of the currently selected device as asynchronous
 * calls, via one instance that initModel must create before getInstance. Each call runs
 * NetUtil.copyPriperties from the TimeLine onto a new TimeLineEntity and takes the device id from
 * DeviceModel's current device. It then subscribes the given DefaultSubscriber, with repository
 * work on the io scheduler and callbacks on the Android main thread; a null TimeLine returns with
 * no callback.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ITimeLineRepository;
import com.cyrero.movebond.data.repository.impl.TimeLineRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimeLineModel extends BaseModel {
    ITimeLineRepository repository;
    private static TimeLineModel dataModel;

    public static TimeLineModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        }
        throw new UnsupportedOperationException("Didn't finish the BadgeModel initialization");
    }


    /**
     * Only the first call creates the instance.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new TimeLineModel(context);
        }
    }


    private TimeLineModel(Context context) {
        repository = new TimeLineRepositoryImpl(context);
    }


    public void getDeviceTimeLine(TimeLine ui, DefaultSubscriber<TimeLine> subscriber) {
        if (ui == null) return;
        // Changes the caller's TimeLine by writing the current device id onto it before the copy.
        ui.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        TimeLineEntity timeLineEntity = new TimeLineEntity();
        NetUtil.copyPriperties(ui, timeLineEntity);
        repository.getDeviceTimeLine(timeLineEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void updateDeviceTimeLine(TimeLine ui, DefaultSubscriber<NetStatus> subscriber) {
        if (ui == null) return;
        TimeLineEntity timeLineEntity = new TimeLineEntity();
        NetUtil.copyPriperties(ui, timeLineEntity);
        // The current device id reaches addT only as an argument; the entity is not given it here.
        repository.addT(timeLineEntity, TimeLineEntity.class, DeviceModel.getInstance().getCurrDevice().getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void deleteTimelineInfo(TimeLine ui, DefaultSubscriber<NetStatus> subscriber) {
        if (ui == null) return;
        TimeLineEntity timeLineEntity = new TimeLineEntity();
        NetUtil.copyPriperties(ui, timeLineEntity);
        // Set after the copy, so the current device id replaces whatever the copy put in the
        // entity and matches the id passed to deleteBodyT.
        timeLineEntity.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        repository.deleteBodyT(timeLineEntity, TimeLineEntity.class, timeLineEntity, DeviceModel.getInstance().getCurrDevice().getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
