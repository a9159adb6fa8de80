/*
 * Extends the generic repository for HealthInfoEntity with upload and delete operations that
 * report a NetStatus. A read emits a HealthInfo UI object and takes no extra string parameters.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;

public interface IHeartInfoDataRepository extends IDataRepository<HealthInfoEntity> {

    //上传心率信息
    Observable<NetStatus> uploadHeartInfo(HealthInfoEntity heartInfoEntity, String... param);

    //删除心率信息
    Observable<NetStatus> deleteHeartInfos(HealthInfoEntity heartInfoEntity, String... param);

    //获取心率信息
    Observable<HealthInfo> getHeartInfo(HealthInfoEntity heartInfoEntity);
}
