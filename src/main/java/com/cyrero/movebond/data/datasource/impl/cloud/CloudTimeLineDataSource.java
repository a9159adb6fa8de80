/*
 * Forwards device timeline requests to the remote API and returns the resulting stream as it is;
 * nothing is written to the cache here.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ITimeLineDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.net.ITimeLineApi;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;

/**
 * Api in network cloud
 */
public class CloudTimeLineDataSource extends CloudEntityDataSource<TimeLineEntity> implements ITimeLineDataSource {
    /**
     * Kept with its specific interface type so the timeline endpoint can be called; the superclass
     * receives the same object.
     */
    private final ITimeLineApi mApi;

    public CloudTimeLineDataSource(ITimeLineApi api, IEntityCache<TimeLineEntity> entityCache) {
        super(api, entityCache);
        mApi = api;
    }

    @Override
    public Observable<TimeLine> getDeviceTimeLine(TimeLineEntity timeLineEntity) {
        return mApi.getDeviceTimeLine(timeLineEntity);
    }
}
