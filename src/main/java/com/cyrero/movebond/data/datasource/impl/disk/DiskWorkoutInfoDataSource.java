/*
 * Disk-side workout source that hands its cache to DiskEntityDataSource and rejects workout info
 * reads.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IWorkoutDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.Observable;

public class DiskWorkoutInfoDataSource extends DiskEntityDataSource<WorkoutEntity> implements IWorkoutDataSource {

    public DiskWorkoutInfoDataSource(IEntityCache<WorkoutEntity> entityCache) {
        super(entityCache);
    }

    @Override
    public Observable<WorkoutInfo> getWorkoutinfo(final WorkoutEntity workoutEntity) {
        // Thrown synchronously when getWorkoutinfo is called, so no Observable is returned and the
        // WorkoutEntity argument goes unused.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
