/*
 * Disk-side location source: history lookups go through the inherited getEntityByIdT over the
 * cache given to the constructor, while device location sync is rejected.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ILbsDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.Observable;

public class DiskLbsDataSource extends DiskEntityDataSource<LbsEntity> implements ILbsDataSource {

    public DiskLbsDataSource(IEntityCache<LbsEntity> entityCache) {
        super(entityCache);
    }

    @Override
    public Observable<Lbs> getHistoryLocation(LbsEntity entity) {
        // Passes LbsEntity.class as the stored type and Lbs.class as the result type, so the
        // returned Observable emits Lbs objects.
        return getEntityByIdT(entity, LbsEntity.class, Lbs.class);
    }

    @Override
    public Observable<Lbs> syncDeviceLocation(List<Device> devices) {
        // Throws at call time, before any Observable exists.
        throw new UnsupportedOperationException("syncDeviceLocation: not available from Disk !");
    }
}
