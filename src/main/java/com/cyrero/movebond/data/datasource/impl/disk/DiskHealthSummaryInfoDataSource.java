/*
 * A disk-backed health summary source that only supplies the cache wiring: the constructor hands
 * the cache to DiskEntityDataSource, and both IHealthSummaryDataSource operations throw instead of
 * returning an Observable.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IHealthSummaryDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;

public class DiskHealthSummaryInfoDataSource extends DiskEntityDataSource<HealthSummaryInfoEntity> implements IHealthSummaryDataSource {

    public DiskHealthSummaryInfoDataSource(IEntityCache<HealthSummaryInfoEntity> entityCache) {
        super(entityCache);
    }

    @Override
    public Observable<HealthSummaryInfo> getHealthSummary(final HealthSummaryInfoEntity healthSummaryInfoEntity) {
        // The exception is thrown when the method is called, so callers get an
        // UnsupportedOperationException directly rather than an onError from a returned
        // Observable.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }


    @Override
    public Observable<NetStatus> deleteHealthSummaryInfos(final HealthSummaryInfoEntity healthSummaryInfoEntity, final String... deleteIdArray) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
