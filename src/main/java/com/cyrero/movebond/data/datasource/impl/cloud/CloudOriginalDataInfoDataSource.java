/*
 * Forwards raw sport data requests to the remote API and returns its stream unchanged; nothing
 * here writes to the entity cache.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IOriginalDataSouce;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.net.IOriginalDataInfoApi;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.Observable;

/**
 * Api in network remote
 */
public class CloudOriginalDataInfoDataSource extends CloudEntityDataSource<OriginalDataInfoEntity> implements IOriginalDataSouce {
    /**
     * Kept with its specific interface type so its endpoint can be called; the superclass receives
     * the same object.
     */
    private final IOriginalDataInfoApi mApi;

    public CloudOriginalDataInfoDataSource(IOriginalDataInfoApi api, IEntityCache<OriginalDataInfoEntity> entityCache) {
        super(api, entityCache);
        mApi = api;
    }

    @Override
    public Observable<OriginalDataInfo> getOriginalSportData(OriginalDataInfoEntity originalDataInfoEntity) {
        // The request entity goes straight to the API, and the result is not cached on the way
        // back.
        return mApi.getOriginalSportData(originalDataInfoEntity);
    }
}
