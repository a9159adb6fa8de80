/*
 * Extends the generic repository for SleepInfoEntity with a read that emits SleepInfo. The
 * adjustment upload takes a separate SleepEntity type and reports a NetStatus.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

public interface ISleepInfoRepository extends IDataRepository<SleepInfoEntity> {

    //获取睡眠基本参数信息
    Observable<SleepInfo> getSleepData(SleepInfoEntity sleepInfoEntity);

    //上传修正后的睡眠情况
    Observable<NetStatus> updateSleepAdjustInfo(SleepEntity sleepEntity, String... param);
}
