/*
 * Extends the sleep-info entity contract with two calls. The update takes a SleepEntity rather
 * than the source's own entity type. The read produces a SleepInfo UI object from a
 * SleepInfoEntity.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

public interface ISleepDataSource extends IEntityDataSource<SleepInfoEntity> {

    Observable<NetStatus> updateSleepAdjustInfo(SleepEntity sleepEntity, String... params);

    Observable<SleepInfo> getSleepData(SleepInfoEntity sleepInfoEntity);



}
