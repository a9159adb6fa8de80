package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.Observable;

/**
 * Adds SetDailyGoal, which takes a DailyGoalInfoEntity and emits a DailyGoalInfo, to the generic
 * REST calls.
 */
public interface IDailyGoalApi extends IRestApi<DailyGoalInfoEntity> {

    Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity dailyGoalInfoEntity);
}
