/*
 * Agenda entities over the network, using only the inherited generic REST calls; the constructor
 * hands the API and cache to CloudEntityDataSource, whose by-id fetch fills that cache.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IAgendaDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.net.IRestApi;

public class CloudAgendaDataSource extends CloudEntityDataSource<AgendaEntity> implements IAgendaDataSource {
    public CloudAgendaDataSource(IRestApi<AgendaEntity> api, IEntityCache<AgendaEntity> entityCacheFactory) {
        super(api, entityCacheFactory);
    }
}
