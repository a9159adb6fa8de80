/*
 * Ties a badge entity cache to the shared disk data source base. It adds no methods, so its
 * behaviour comes from the superclass.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IBadgeDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.BadgeEntity;

/**
 * Api in disk file system cache
 */

public class DiskBadgeInfoDataSource extends DiskEntityDataSource<BadgeEntity> implements IBadgeDataSource {
    public DiskBadgeInfoDataSource(IEntityCache<BadgeEntity> diskCache) {
        super(diskCache);
    }
}
