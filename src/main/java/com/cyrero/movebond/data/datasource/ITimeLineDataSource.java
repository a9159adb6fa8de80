/*
 * Extends the generic contract for TimeLineEntity with one call that yields a device's TimeLine
 * for a request entity.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;

public interface ITimeLineDataSource extends IEntityDataSource<TimeLineEntity> {

    Observable<TimeLine> getDeviceTimeLine(TimeLineEntity timeLineEntity);
}
