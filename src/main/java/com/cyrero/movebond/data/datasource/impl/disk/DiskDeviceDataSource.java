/*
 * Local cache source for devices in which binding, unbinding, admin transfer and existence checks
 * all throw UnsupportedOperationException when called. The class therefore adds no working device
 * operations beyond what the superclass provides.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDeviceDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import rx.Observable;

/**
 * Api in disk file system cache
 */
public class DiskDeviceDataSource extends DiskEntityDataSource<DeviceEntity> implements IDeviceDataSource {
    public DiskDeviceDataSource(IEntityCache<DeviceEntity> diskCache) {
        super(diskCache);
    }

    @Override
    public Observable<NetStatus> bindDevice(ContactEntity contactEntity, String... pathParams) {
        // As the interface declares, this method takes a ContactEntity rather than a DeviceEntity;
        // here both the argument and the path parameters go unread.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> deleteDeviceBinded(DeviceEntity deviceEntity, String... pathParams) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }


    @Override
    public Observable<NetStatus> transferDeviceAdmin(DeviceEntity deviceEntity, String... pathParams) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }


    @Override
    public Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity deviceEntity, String... pathParams) {
        // The exception is raised before any Observable exists, so a caller's onError handler
        // never sees it.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
