/*
 * Location repository. History is queried with an LbsEntity, while syncing takes a list of ui
 * Device models and emits Lbs results.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.Observable;

public interface ILbsRepository extends IDataRepository<LbsEntity> {

    Observable<Lbs> getHistoryLocation(LbsEntity lbsEntity);

    Observable<Lbs> syncDeviceLocation(List<Device> devices);
}
