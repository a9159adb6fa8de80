/*
 * Extends the generic contract for WorkoutEntity with one call that yields a WorkoutInfo for a
 * request entity.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.Observable;

public interface IWorkoutDataSource extends IEntityDataSource<WorkoutEntity> {

    Observable<WorkoutInfo> getWorkoutinfo(WorkoutEntity workoutEntity);
}
