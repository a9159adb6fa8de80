/*
 * Extends the generic contract for LbsEntity with a location history query and a location sync.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.Observable;

public interface ILbsDataSource extends IEntityDataSource<LbsEntity> {

    Observable<Lbs> getHistoryLocation(LbsEntity lbsEntity);

    /**
     * Unlike the other calls, this one takes a list of uiEntity Device objects rather than a
     * request entity.
     */
    Observable<Lbs> syncDeviceLocation(List<Device> devices);
}
