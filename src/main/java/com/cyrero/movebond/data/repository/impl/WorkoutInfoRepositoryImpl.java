/*
 * Fetches workout info by asking the factory for its cloud store with the caller's entity, and
 * returns the source's Observable subscribed on the IO scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IWorkoutDataSource;
import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.repository.IWorkoutInfoRepository;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

public class WorkoutInfoRepositoryImpl extends DataRepositoryImpl<WorkoutEntity> implements IWorkoutInfoRepository {
    public WorkoutInfoRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<WorkoutInfo> getWorkoutinfo(WorkoutEntity entity) {
        // A wrong store type from the factory shows up here as ClassCastException, before any
        // Observable is made.
        IWorkoutDataSource iWorkoutDataSource = (IWorkoutDataSource) dataStoreFactory.createCloudDataStore(entity);
        Observable<WorkoutInfo> result = iWorkoutDataSource.getWorkoutinfo(entity).subscribeOn(Schedulers.io());
        return result;
    }
}
