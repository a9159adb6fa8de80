/*
 * Disk-side sleep source that passes its cache to DiskEntityDataSource and rejects both
 * ISleepDataSource operations, reading sleep data and updating sleep adjustments, with an
 * UnsupportedOperationException.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ISleepDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

public class DiskSleepInfoDataSource extends DiskEntityDataSource<SleepInfoEntity> implements ISleepDataSource {

    public DiskSleepInfoDataSource(IEntityCache<SleepInfoEntity> entityCache) {
        super(entityCache);
    }

    @Override
    public Observable<SleepInfo> getSleepData(final SleepInfoEntity sleepInfoEntity) {
        // Thrown synchronously, before any Observable is built, so a subscriber's error handler
        // never sees it.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> updateSleepAdjustInfo(final SleepEntity sleepEntity, final String... updateIdArray) {
        // Neither the SleepEntity nor the id varargs are read; even an empty array throws.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
