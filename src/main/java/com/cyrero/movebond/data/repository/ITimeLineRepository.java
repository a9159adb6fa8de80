/*
 * Timeline repository: getDeviceTimeLine answers a TimeLineEntity query with the ui model
 * TimeLine.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;

public interface ITimeLineRepository extends IDataRepository<TimeLineEntity> {

    Observable<TimeLine> getDeviceTimeLine(TimeLineEntity timeLineEntity);
}
