/*
 * Disk-side original sport data source that only forwards its cache to DiskEntityDataSource; its
 * single interface method throws.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IOriginalDataSouce;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.Observable;

public class DiskOriginalDataInfoDataSource extends DiskEntityDataSource<OriginalDataInfoEntity> implements IOriginalDataSouce {

    public DiskOriginalDataInfoDataSource(IEntityCache<OriginalDataInfoEntity> entityCache) {
        super(entityCache);
    }

    @Override
    public Observable<OriginalDataInfo> getOriginalSportData(final OriginalDataInfoEntity originalDataInfoEntity) {
        // The exception is raised when getOriginalSportData is called, not on subscription, so the
        // argument is never read and no Observable reaches the caller.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
