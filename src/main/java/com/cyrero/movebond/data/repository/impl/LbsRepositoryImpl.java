/*
 * Serves location history and device location sync from one location data source that both methods
 * share.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.ILbsDataSource;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.repository.ILbsRepository;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.Observable;

public class LbsRepositoryImpl extends DataRepositoryImpl<LbsEntity> implements ILbsRepository {

    /**
     * This initializer runs after super(context), once per instance, so both methods reuse the
     * same store instead of asking the factory on every call.
     */
    ILbsDataSource dataStore = (ILbsDataSource) dataStoreFactory.create(new LbsEntity());

    public LbsRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<Lbs> getHistoryLocation(LbsEntity entity) {
        return dataStore.getHistoryLocation(entity);
    }

    @Override
    public Observable<Lbs> syncDeviceLocation(List<Device> deviceEntityList) {
        return dataStore.syncDeviceLocation(deviceEntityList);
    }
}
