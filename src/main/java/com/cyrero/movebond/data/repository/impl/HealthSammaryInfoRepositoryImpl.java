/*
 * Fetches, uploads and deletes health summary info through a health-summary data source from the
 * factory. The fetch builds the store from the caller's entity and moves subscription onto the IO
 * scheduler. Upload and delete build it from a blank entity and return the source's Observable of
 * NetStatus with no scheduler set.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IHealthSummaryDataSource;
import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.repository.IHealthSammaryInfoDataRepository;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

public class HealthSammaryInfoRepositoryImpl extends DataRepositoryImpl<HealthSummaryInfoEntity> implements IHealthSammaryInfoDataRepository {
    public HealthSammaryInfoRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity entity) {
        IHealthSummaryDataSource iHealthSummaryDataSource = (IHealthSummaryDataSource) dataStoreFactory.create(entity);
        // subscribeOn(Schedulers.io()) starts the subscription work on RxJava's IO thread pool, so
        // subscribing from the main thread does not run the fetch there.
        Observable<HealthSummaryInfo> result = iHealthSummaryDataSource.getHealthSummary(entity).subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<NetStatus> uploadHealthSummaryInfo(HealthSummaryInfoEntity info, String... token) {
        IHealthSummaryDataSource iHealthSummaryDataSource = (IHealthSummaryDataSource) dataStoreFactory.create(new HealthSummaryInfoEntity());
        // Upload goes through the generic addEntity with the entity class given explicitly, and
        // the token varargs are passed through untouched.
        Observable<NetStatus> observable = iHealthSummaryDataSource.addEntity(info, HealthSummaryInfoEntity.class, token);
        return observable;
    }

    @Override
    public Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity info, String... token) {
        IHealthSummaryDataSource iHealthSummaryDataSource = (IHealthSummaryDataSource) dataStoreFactory.create(new HealthSummaryInfoEntity());
        Observable<NetStatus> observable = iHealthSummaryDataSource.deleteHealthSummaryInfos(info, token);
        return observable;
    }
}
