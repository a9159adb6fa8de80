/*
 * Extends the generic contract for DailyGoalInfoEntity with one call that sets the daily goal and
 * yields the resulting DailyGoalInfo.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.Observable;

public interface IDailyGoalDataSource extends IEntityDataSource<DailyGoalInfoEntity> {

    Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity dailyGoalInfoEntity);
}
