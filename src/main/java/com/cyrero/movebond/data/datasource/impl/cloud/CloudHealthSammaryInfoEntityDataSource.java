/*
 * Health summaries over the network: deletion forwards the entity and its string arguments to
 * IHealthSummaryApi and returns a NetStatus, and getHealthSummary returns the API's
 * HealthSummaryInfo Observable. Neither writes the cache; only the inherited getEntityByIdT does
 * that for this entity type.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IHealthSummaryDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.net.IHealthSummaryApi;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;

public class CloudHealthSammaryInfoEntityDataSource extends CloudEntityDataSource<HealthSummaryInfoEntity> implements IHealthSummaryDataSource {

    /**
     * The API object also passed to super, kept with the IHealthSummaryApi type and assigned once
     * in the constructor.
     */
    private IHealthSummaryApi iHealthSummaryApi;

    public CloudHealthSammaryInfoEntityDataSource(IHealthSummaryApi iHealthSummaryApi, IEntityCache<HealthSummaryInfoEntity> entityCacheFactory) {
        super(iHealthSummaryApi, entityCacheFactory);
        this.iHealthSummaryApi = iHealthSummaryApi;
    }

    @Override
    public Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity tThrizyEntity, String... strs) {

        return iHealthSummaryApi.deleteHealthSummaryInfos(tThrizyEntity,strs);
    }

    @Override
    public Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity tThrizyEntity) {
        return iHealthSummaryApi.getHealthSummary(tThrizyEntity);
    }

}
