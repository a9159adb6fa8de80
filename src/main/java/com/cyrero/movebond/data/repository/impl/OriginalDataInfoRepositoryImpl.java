/*
 * Fetches original sport data by asking the factory for its cloud store with the caller's entity,
 * and returns the source's Observable moved onto the IO scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IOriginalDataSouce;
import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.repository.IOriginalDataInfoRepository;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

public class OriginalDataInfoRepositoryImpl extends DataRepositoryImpl<OriginalDataInfoEntity> implements IOriginalDataInfoRepository {

    public OriginalDataInfoRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<OriginalDataInfo> getOriginalSportData(OriginalDataInfoEntity entity) {
        IOriginalDataSouce iOriginalDataSouce = (IOriginalDataSouce) dataStoreFactory.createCloudDataStore(entity);
        // subscribeOn only sets where the fetch starts; results arrive on whatever thread emits
        // them unless the caller adds observeOn.
        Observable<OriginalDataInfo> result = iOriginalDataSouce.getOriginalSportData(entity).subscribeOn(Schedulers.io());
        return result;
    }
}
