/*
 * Ties a fence entity cache to the shared disk data source base. It adds no methods, so its
 * behaviour comes from the superclass.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IFenceDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.FenceEntity;

/**
 * Api in disk file system cache
 */
public class DiskFenceDataSource extends DiskEntityDataSource<FenceEntity> implements IFenceDataSource {
    public DiskFenceDataSource(IEntityCache<FenceEntity> diskCache) {
        super(diskCache);
    }
}
