/*
 * Reads a device's timeline: the query goes in a TimeLineEntity and the answer comes back as the
 * ui model TimeLine.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;

public interface ITimeLineApi extends IRestApi<TimeLineEntity> {

    Observable<TimeLine> getDeviceTimeLine(TimeLineEntity timeLineEntity);
}
