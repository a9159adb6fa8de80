/*
 * Disk-side timeline source that wires its cache into DiskEntityDataSource and rejects timeline
 * lookups.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ITimeLineDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;

public class DiskTimeLineDataSource extends DiskEntityDataSource<TimeLineEntity> implements ITimeLineDataSource {

    public DiskTimeLineDataSource(IEntityCache<TimeLineEntity> entityCache) {
        super(entityCache);
    }

    @Override
    public Observable<TimeLine> getDeviceTimeLine(TimeLineEntity entity) {
        // Throws on call rather than returning a failing Observable, so the TimeLineEntity
        // argument is never read.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
