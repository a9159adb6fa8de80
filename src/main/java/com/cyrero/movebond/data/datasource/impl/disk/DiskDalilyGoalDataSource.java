/*
 * Local cache source for daily goal data. Its one declared write, SetDailyGoal, throws
 * UnsupportedOperationException when called, so daily goals cannot be set through this source.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDailyGoalDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.Observable;

/**
 * Api in disk file system cache
 */
public class DiskDalilyGoalDataSource extends DiskEntityDataSource<DailyGoalInfoEntity> implements IDailyGoalDataSource {
    public DiskDalilyGoalDataSource(IEntityCache<DailyGoalInfoEntity> diskCache) {
        super(diskCache);
    }


    @Override
    public Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity dailyGoalInfoEntity) {
        // Thrown at call time, not delivered through onError.
        throw new UnsupportedOperationException("Operation is not available!!!");

    }
}
