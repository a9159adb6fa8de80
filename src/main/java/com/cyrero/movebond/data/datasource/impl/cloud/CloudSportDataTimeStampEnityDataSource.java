/*
 * Binds the sport timestamp API and an entity cache into the shared cloud data source base. It
 * adds no methods of its own, so its behaviour comes from the superclass.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ISportDataTimeStampDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;
import com.cyrero.movebond.data.net.ISportDataTimeStampApi;

/**
 * Api in network remote
 */
public class CloudSportDataTimeStampEnityDataSource extends CloudEntityDataSource<SportDataTimeStampEntity> implements ISportDataTimeStampDataSource {
    /**
     * Holds the API with its specific interface type; the superclass receives the same object.
     */
    private final ISportDataTimeStampApi mApi;

    public CloudSportDataTimeStampEnityDataSource(ISportDataTimeStampApi api, IEntityCache<SportDataTimeStampEntity> entityCache) {
        super(api, entityCache);
        mApi = api;
    }


}
