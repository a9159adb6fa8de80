/*
 * Fence entities over the network, using only the inherited generic REST calls; the constructor
 * passes the API and cache to CloudEntityDataSource, whose by-id fetch fills that cache.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IFenceDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.net.IRestApi;

public class CloudFenceEntityDataSource extends CloudEntityDataSource<FenceEntity> implements IFenceDataSource {
    public CloudFenceEntityDataSource(IRestApi<FenceEntity> api, IEntityCache<FenceEntity> entityCacheFactory) {
        super(api, entityCacheFactory);
    }
}
