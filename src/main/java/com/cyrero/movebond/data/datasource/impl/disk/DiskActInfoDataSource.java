/*
 * Local cache source for ActInfoEntity records that offers no dashboard read of its own.
 * getDashboardData throws UnsupportedOperationException when called, before any Observable exists.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IActDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.Observable;

/**
 * Api in disk file system cache
 */
public class DiskActInfoDataSource extends DiskEntityDataSource<ActInfoEntity> implements IActDataSource {
    public DiskActInfoDataSource(IEntityCache<ActInfoEntity> diskCache) {
        super(diskCache);
    }

    @Override
    public Observable<ActInfo> getDashboardData(ActInfoEntity actInfoEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
