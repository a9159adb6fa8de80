/*
 * Workout repository: getWorkoutinfo answers a WorkoutEntity query with the ui model WorkoutInfo.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.Observable;

public interface IWorkoutInfoRepository extends IDataRepository<WorkoutEntity> {

    Observable<WorkoutInfo> getWorkoutinfo(WorkoutEntity workoutEntity);
}
