/*
 * Fetches dashboard activity data by casting the cloud store for the given entity to
 * IActDataSource and subscribing on the IO scheduler. It never checks connectivity or falls back
 * to another store. The generic CRUD methods are inherited unchanged.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IActDataSource;
import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.repository.IActInfoRepository;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * {@link IActInfoRepository} for retrieving activity data.
 */
public class ActInfoRepositoryImpl extends DataRepositoryImpl<ActInfoEntity> implements IActInfoRepository {

    public ActInfoRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<ActInfo> getDashboardData(ActInfoEntity actInfoEntity) {
        return ((IActDataSource) this.dataStoreFactory.createCloudDataStore(actInfoEntity))
                .getDashboardData(actInfoEntity)
                .subscribeOn(Schedulers.io());
    }

}
