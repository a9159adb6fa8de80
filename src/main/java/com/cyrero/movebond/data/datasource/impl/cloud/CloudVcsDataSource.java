/*
 * Forwards sendVcode requests to the remote API, passing the request entity, the message class and
 * the path parameters straight through without caching.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IVcsDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.net.IVcsApi;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

/**
 * Api in network cloud
 */
public class CloudVcsDataSource extends CloudEntityDataSource<VcsEntity> implements IVcsDataSource {
    /**
     * Assigned only in the constructor. It holds the same object that is handed to the superclass.
     */
    private IVcsApi iVcsApi;

    public CloudVcsDataSource(IVcsApi api, IEntityCache<VcsEntity> entityCache) {
        super(api, entityCache);
        iVcsApi = api;
    }

    @Override
    public Observable<Vcs> sendVcode(VcsEntity acctEntity, Class<?> requestMsgTClzz, String... pathParams) {
        return iVcsApi.sendVcode(acctEntity, requestMsgTClzz, pathParams);
    }
}
