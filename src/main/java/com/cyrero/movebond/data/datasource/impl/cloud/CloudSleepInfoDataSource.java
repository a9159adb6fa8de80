/*
 * Passes sleep data reads and sleep adjustment updates straight to the remote API and returns its
 * streams as they are, with no caching in this class.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ISleepDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.net.ISleepInfoApi;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

/**
 * Api in network remote
 */
public class CloudSleepInfoDataSource extends CloudEntityDataSource<SleepInfoEntity> implements ISleepDataSource {
    /**
     * Kept with its specific interface type so the sleep endpoints can be called; the superclass
     * receives the same object.
     */
    private final ISleepInfoApi mApi;

    public CloudSleepInfoDataSource(ISleepInfoApi api, IEntityCache<SleepInfoEntity> entityCache) {
        super(api, entityCache);
        mApi = api;
    }

    @Override
    public Observable<SleepInfo> getSleepData(SleepInfoEntity sleepInfoEntity) {
        return mApi.getSleepData(sleepInfoEntity);
    }

    @Override
    public Observable<NetStatus> updateSleepAdjustInfo(SleepEntity sleepEntity, String... pathParams) {
        // The varargs path parameters are forwarded as given, including an empty array when the
        // caller passes none.
        return mApi.updateSleepAdjustInfo(sleepEntity, pathParams);
    }
}
