/*
 * Disk-side source for sport data timestamps that declares nothing beyond its constructor, so any
 * ISportDataTimeStampDataSource operations resolve to members inherited from DiskEntityDataSource,
 * built over the given cache.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ISportDataTimeStampDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;

public class DiskSportDataTimeStampDataSource extends DiskEntityDataSource<SportDataTimeStampEntity> implements ISportDataTimeStampDataSource {

    public DiskSportDataTimeStampDataSource(IEntityCache<SportDataTimeStampEntity> entityCache) {
        super(entityCache);
    }
}
