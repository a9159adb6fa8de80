/*
 * Heart info records over the network: upload and delete forward the entity and extra string
 * arguments to IHealthApi and return its NetStatus, and getHeartInfo returns the API's HealthInfo
 * Observable. Nothing here writes the inherited cache, so only the base getEntityByIdT caches
 * health entities.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IHealthDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.net.IHealthApi;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;

public class CloudHealthInfoEntityDataSource extends CloudEntityDataSource<HealthInfoEntity> implements IHealthDataSource {

    /**
     * Same instance as the inherited restApi, typed as IHealthApi for the heart info calls.
     */
    private IHealthApi iHealthApi;

    public CloudHealthInfoEntityDataSource(IHealthApi iHealthApi, IEntityCache<HealthInfoEntity> entityCacheFactory) {
        super(iHealthApi, entityCacheFactory);
        this.iHealthApi = iHealthApi;
    }


    @Override
    public Observable<NetStatus> deleteHeartInfos(HealthInfoEntity tThrizyEntity, String... strs) {

        return iHealthApi.deleteHeartInfos(tThrizyEntity,strs);
    }

    @Override
    public Observable<NetStatus> uploadHeartInfo(HealthInfoEntity tThrizyEntity, String... strs) {
        return iHealthApi.uploadHeartInfo(tThrizyEntity,strs);
    }

    @Override
    public Observable<HealthInfo> getHeartInfo(HealthInfoEntity tThrizyEntity) {
        return iHealthApi.getHeartInfo(tThrizyEntity);
    }


}
