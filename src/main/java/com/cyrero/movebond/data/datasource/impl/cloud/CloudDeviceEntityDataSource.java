/*
 * Device binding and admin operations over the network, on top of the generic REST calls. Each
 * added method forwards its entity and options to IDeviceApi and returns that Observable
 * unchanged; none writes the inherited cache. Binding takes a ContactEntity rather than a
 * DeviceEntity, while unbinding, admin transfer and the existence check take the device itself.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDeviceDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.net.IDeviceApi;

import rx.Observable;

public class CloudDeviceEntityDataSource extends CloudEntityDataSource<DeviceEntity> implements IDeviceDataSource {

    /**
     * Same instance as the inherited restApi, typed as IDeviceApi; unlike the base fields it is
     * not final, but it is assigned only in the constructor.
     */
    private IDeviceApi deviceApi;

    public CloudDeviceEntityDataSource(IDeviceApi deviceApi, IEntityCache<DeviceEntity> entityCacheFactory) {
        super(deviceApi, entityCacheFactory);
        this.deviceApi = deviceApi;
    }

    @Override
    public Observable<NetStatus> bindDevice(ContactEntity deviceEntity, String... options) {
        return deviceApi.bindDevice(deviceEntity, options);
    }

    @Override
    public Observable<NetStatus> deleteDeviceBinded(DeviceEntity device, String... options) {
        return deviceApi.deleteDeviceBinded(device, options);
    }

    @Override
    public Observable<NetStatus> transferDeviceAdmin(DeviceEntity deviceEntity, String... options) {
        return deviceApi.transferDeviceAdmin(deviceEntity, options);
    }

    @Override
    public Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity deviceEntity, String... options) {
        return deviceApi.checkDeviceIsExist(deviceEntity, options);
    }
}
