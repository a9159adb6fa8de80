/*
 * Fetches, uploads and deletes heart data through an IHealthDataSource. The fetch asks the factory
 * for its cloud store with the caller's entity and subscribes on the IO scheduler. Upload and
 * delete call the general create method with a blank entity and leave threading to the source.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IHealthDataSource;
import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.repository.IHeartInfoDataRepository;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

public class HeartInfoRepositoryImpl extends DataRepositoryImpl<HealthInfoEntity> implements IHeartInfoDataRepository {
    public HeartInfoRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<HealthInfo> getHeartInfo(HealthInfoEntity entity) {
        // The cast to IHealthDataSource must hold for whatever createCloudDataStore returns for a
        // HealthInfoEntity.
        IHealthDataSource iHealthDataSource = (IHealthDataSource) dataStoreFactory.createCloudDataStore(entity);
        Observable<HealthInfo> result = iHealthDataSource.getHeartInfo(entity).subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<NetStatus> uploadHeartInfo(HealthInfoEntity healthInfoEntity, String... token) {
        IHealthDataSource iHealthDataSource = (IHealthDataSource) dataStoreFactory.create(new HealthInfoEntity());
        Observable<NetStatus> observable = iHealthDataSource.uploadHeartInfo(healthInfoEntity, token);
        return observable;
    }

    @Override
    public Observable<NetStatus> deleteHeartInfos(HealthInfoEntity entity, String... token) {
        IHealthDataSource iHealthDataSource = (IHealthDataSource) dataStoreFactory.create(new HealthInfoEntity());
        // The caller's entity and token go straight to the source; the blank entity above is
        // passed only to the factory.
        Observable<NetStatus> observable = iHealthDataSource.deleteHeartInfos(entity,token);
        return observable;
    }
}
