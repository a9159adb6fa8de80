/*
 * Contact entities over the network, using only the inherited generic REST calls; the constructor
 * passes the API and cache to CloudEntityDataSource, whose by-id fetch fills that cache.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IContactDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.net.IRestApi;

public class CloudContactEntityDataSource extends CloudEntityDataSource<ContactEntity> implements IContactDataSource {
    public CloudContactEntityDataSource(IRestApi<ContactEntity> api, IEntityCache<ContactEntity> entityCacheFactory) {
        super(api, entityCacheFactory);
    }
}
