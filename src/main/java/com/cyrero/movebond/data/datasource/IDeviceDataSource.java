/*
 * Adds device operations to the common device-entity contract. Each takes an entity plus optional
 * string params and returns an rx Observable. The bind, delete and transfer calls emit NetStatus,
 * and the existence check emits HaveRegisterEntity. Binding takes a ContactEntity rather than a
 * DeviceEntity.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import rx.Observable;

public interface IDeviceDataSource extends IEntityDataSource<DeviceEntity> {
    Observable<NetStatus> bindDevice(ContactEntity contactEntity, String... params);

    Observable<NetStatus> deleteDeviceBinded(DeviceEntity deviceEntity, String... params);

    Observable<NetStatus> transferDeviceAdmin(DeviceEntity deviceEntity, String... params);

    Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity deviceEntity, String... params);
}
