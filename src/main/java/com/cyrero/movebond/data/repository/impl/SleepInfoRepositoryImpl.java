/*
 * Reads sleep data and updates sleep adjustment info, each through a sleep data source from the
 * factory's cloud store, and returns the source's Observable with no scheduler added.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.ISleepDataSource;
import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.repository.ISleepInfoRepository;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

public class SleepInfoRepositoryImpl extends DataRepositoryImpl<SleepInfoEntity> implements ISleepInfoRepository {

    public SleepInfoRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<SleepInfo> getSleepData(SleepInfoEntity entity) {
        ISleepDataSource iSleepDataSource = (ISleepDataSource) dataStoreFactory.createCloudDataStore(entity);
        // No subscribeOn is applied here, unlike the timeline, workout and sport data fetches.
        Observable<SleepInfo> result = iSleepDataSource.getSleepData(entity);
        return result;
    }

    @Override
    public Observable<NetStatus> updateSleepAdjustInfo(SleepEntity entity, String... token) {
        // The update takes a SleepEntity, which is not the repository's SleepInfoEntity type, so a
        // blank SleepInfoEntity is built for the factory call.
        ISleepDataSource iSleepDataSource = (ISleepDataSource) dataStoreFactory.createCloudDataStore(new SleepInfoEntity());
        Observable<NetStatus> result = iSleepDataSource.updateSleepAdjustInfo(entity, token);
        return result;
    }
}
