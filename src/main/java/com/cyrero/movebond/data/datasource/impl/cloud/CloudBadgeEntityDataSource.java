/*
 * Badge entities over the network, using only the inherited generic REST calls; the constructor
 * passes the API and cache to CloudEntityDataSource, whose by-id fetch fills that cache.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IBadgeDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.net.IRestApi;

public class CloudBadgeEntityDataSource extends CloudEntityDataSource<BadgeEntity> implements IBadgeDataSource {

    public CloudBadgeEntityDataSource(IRestApi<BadgeEntity> api, IEntityCache<BadgeEntity> entityCacheFactory) {
        super(api, entityCacheFactory);
    }

}
