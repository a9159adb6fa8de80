/*
 * Fetches a device timeline by asking the factory for its cloud store with the caller's entity,
 * and returns the result subscribed on the IO scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.ITimeLineDataSource;
import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.repository.ITimeLineRepository;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;
import rx.schedulers.Schedulers;

public class TimeLineRepositoryImpl extends DataRepositoryImpl<TimeLineEntity> implements ITimeLineRepository{
    public TimeLineRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<TimeLine> getDeviceTimeLine(TimeLineEntity entity) {
        ITimeLineDataSource iTimeLineDataSource = (ITimeLineDataSource) dataStoreFactory.createCloudDataStore(entity);
        // The one entity is handed both to the factory and to the request itself.
        Observable<TimeLine> result = iTimeLineDataSource.getDeviceTimeLine(entity).subscribeOn(Schedulers.io());
        return result;
    }
}
