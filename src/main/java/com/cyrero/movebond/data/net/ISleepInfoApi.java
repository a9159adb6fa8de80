/*
 * Network calls for sleep data. getSleepData reads with a SleepInfoEntity, while
 * updateSleepAdjustInfo sends a SleepEntity, not the API's own entity type, and reports only a
 * NetStatus.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

public interface ISleepInfoApi extends IRestApi<SleepInfoEntity> {

    Observable<SleepInfo> getSleepData(SleepInfoEntity sleepInfoEntity);

    Observable<NetStatus> updateSleepAdjustInfo(SleepEntity sleepEntity, String... param);
}
