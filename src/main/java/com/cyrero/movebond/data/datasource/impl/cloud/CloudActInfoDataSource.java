/*
 * Network source for activity info: it inherits the generic REST calls and adds a dashboard fetch,
 * which goes straight to the API with no caching.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IActDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.net.IActInfoApi;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.Observable;

public class CloudActInfoDataSource extends CloudEntityDataSource<ActInfoEntity> implements IActDataSource {


    /**
     * The same object given to super, kept with the IActInfoApi type so getDashboardData can be
     * called.
     */
    private final IActInfoApi mApi;

    public CloudActInfoDataSource(IActInfoApi api, IEntityCache<ActInfoEntity> entityCacheFactory) {
        super(api, entityCacheFactory);
        this.mApi = api;
    }

    @Override
    public Observable<ActInfo> getDashboardData(ActInfoEntity tThrizyEntity) {
        return mApi.getDashboardData(tThrizyEntity);
    }

}
