/*
 * Sets the user's daily goal from a DailyGoalInfoEntity and emits the resulting ui model
 * DailyGoalInfo.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.Observable;

public interface IDailyGoalDataRepository extends IDataRepository<DailyGoalInfoEntity> {

    Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity dailyGoalInfoEntity);
}
