/*
 * Extends the generic repository for HealthSummaryInfoEntity with upload, delete and read
 * operations. Upload and delete report a NetStatus and accept extra string parameters, while the
 * read emits a HealthSummaryInfo UI object and takes only the entity.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;

public interface IHealthSammaryInfoDataRepository extends IDataRepository<HealthSummaryInfoEntity> {

    //上传当前总步数信息
    Observable<NetStatus> uploadHealthSummaryInfo(HealthSummaryInfoEntity healthSummaryInfoEntity, String... param);

    //删除步数信息
    Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity healthSummaryInfoEntity, String... param);

    //获取步数信息
    Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity healthSummaryInfoEntity);
}
