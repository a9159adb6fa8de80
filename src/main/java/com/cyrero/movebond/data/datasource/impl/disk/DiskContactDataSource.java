/*
 * Ties a contact entity cache to the shared disk data source base. It adds no methods, so its
 * behaviour comes from the superclass.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IContactDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.ContactEntity;

/**
 * Api in disk file system cache
 */

public class DiskContactDataSource extends DiskEntityDataSource<ContactEntity> implements IContactDataSource {
    public DiskContactDataSource(IEntityCache<ContactEntity> diskCache) {
        super(diskCache);
    }

}
