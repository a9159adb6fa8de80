/*
 * Declares device network calls, each returning an RxJava Observable for the caller to subscribe
 * to, on top of the generic REST operations inherited for DeviceEntity.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import rx.Observable;

public interface IDeviceApi extends IRestApi<DeviceEntity> {

    /**
     * Emits a HaveRegisterEntity rather than the NetStatus the other calls here return.
     */
    Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity device,String... components);

    /**
     * Takes a ContactEntity, unlike the other calls here, which take a DeviceEntity.
     */
    Observable<NetStatus> bindDevice(ContactEntity device,String... components);

    Observable<NetStatus> deleteDeviceBinded(DeviceEntity device,String... components);

    Observable<NetStatus> transferDeviceAdmin(DeviceEntity device,String... components);

}
