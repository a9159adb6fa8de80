/*
 * Forwards workout info requests to the remote API and returns the resulting stream untouched; no
 * cache writes happen in this class.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IWorkoutDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.net.IWorkoutInfoApi;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.Observable;

/**
 * Api in network remote
 */
public class CloudWorkoutInfoDataSource extends CloudEntityDataSource<WorkoutEntity> implements IWorkoutDataSource {
    /**
     * Kept with its specific interface type so the workout endpoint can be called; the superclass
     * receives the same object.
     */
    private final IWorkoutInfoApi mApi;

    public CloudWorkoutInfoDataSource(IWorkoutInfoApi api, IEntityCache<WorkoutEntity> entityCache) {
        super(api, entityCache);
        mApi = api;
    }

    @Override
    public Observable<WorkoutInfo> getWorkoutinfo(WorkoutEntity workoutEntity) {
        return mApi.getWorkoutinfo(workoutEntity);
    }
}
