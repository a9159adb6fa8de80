/*
 * Extends the health-summary entity contract with two calls. One is a delete returning NetStatus.
 * The other is a read that turns a HealthSummaryInfoEntity into a HealthSummaryInfo UI object, and
 * both are rx Observables.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;

public interface IHealthSummaryDataSource extends IEntityDataSource<HealthSummaryInfoEntity> {

    Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity healthSummaryInfoEntity, String... params);

    Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity healthSummaryInfoEntity);
}
