/*
 * Daily goal info over the network: the generic REST calls come from CloudEntityDataSource, and
 * SetDailyGoal passes its entity to IDailyGoalApi and returns the result without caching it.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDailyGoalDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.net.IDailyGoalApi;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.Observable;

public class CloudDailyGoalEntityDataSource extends CloudEntityDataSource<DailyGoalInfoEntity> implements IDailyGoalDataSource {
    /**
     * Holds the same API instance given to super, typed as IDailyGoalApi so SetDailyGoal can be
     * called.
     */
    private final IDailyGoalApi mApi;

    public CloudDailyGoalEntityDataSource(IDailyGoalApi api, IEntityCache<DailyGoalInfoEntity> entityCacheFactory) {
        super(api, entityCacheFactory);
        this.mApi = api;
    }

    @Override
    public Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity tThrizyEntity) {
        return mApi.SetDailyGoal(tThrizyEntity);
    }

}
