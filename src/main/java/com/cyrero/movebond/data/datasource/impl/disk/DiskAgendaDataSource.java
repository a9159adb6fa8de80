/*
 * Ties an agenda entity cache to the shared disk data source base. It adds no methods, so its
 * behaviour comes from the superclass.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IAgendaDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.AgendaEntity;

/**
 * Api in disk file system cache
 */

public class DiskAgendaDataSource extends DiskEntityDataSource<AgendaEntity> implements IAgendaDataSource {
    public DiskAgendaDataSource(IEntityCache<AgendaEntity> diskCache) {
        super(diskCache);
    }


}
