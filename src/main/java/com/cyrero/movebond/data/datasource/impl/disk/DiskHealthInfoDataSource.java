/*
 * Local cache source for health data in which deleting, uploading and reading heart info all throw
 * UnsupportedOperationException as soon as they are called. The entity and the varargs params are
 * never read.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IHealthDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;

/**
 * Api in disk file system cache
 */
public class DiskHealthInfoDataSource extends DiskEntityDataSource<HealthInfoEntity> implements IHealthDataSource {
    public DiskHealthInfoDataSource(IEntityCache<HealthInfoEntity> diskCache) {
        super(diskCache);
    }

    @Override
    public Observable<NetStatus> deleteHeartInfos(HealthInfoEntity healthInfoEntity, String... params) {
        // Because the throw happens at the call rather than inside an Observable, a caller that
        // chains this source has to guard the call itself to avoid an uncaught exception.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> uploadHeartInfo(HealthInfoEntity healthInfoEntity, String... params) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<HealthInfo> getHeartInfo(HealthInfoEntity healthInfoEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
