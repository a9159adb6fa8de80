/*
 * Extends the generic repository for DeviceEntity with a registration check, binding, unbinding
 * and admin transfer, each returning an Observable. Binding is the one method that takes a
 * ContactEntity instead of a DeviceEntity.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import rx.Observable;

public interface IDeviceRepository extends IDataRepository<DeviceEntity> {
    Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity deviceEntity, String... params);

    Observable<NetStatus> bindDevice(ContactEntity contactEntity, String... params);

    Observable<NetStatus> deleteDeviceBinded(DeviceEntity deviceEntity, String... params);

    Observable<NetStatus> transferDeviceAdmin(DeviceEntity deviceEntity, String... params);
}
