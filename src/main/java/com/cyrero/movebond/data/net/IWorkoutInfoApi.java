/*
 * Reads workout info: the query goes in a WorkoutEntity and the result comes back as the ui model
 * WorkoutInfo.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.Observable;

public interface IWorkoutInfoApi extends IRestApi<WorkoutEntity> {

    Observable<WorkoutInfo> getWorkoutinfo(WorkoutEntity workoutEntity);
}
