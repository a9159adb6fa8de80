/*
 * Network calls for health summaries. getHealthSummary emits the ui model HealthSummaryInfo for
 * the query held in the given entity. Deletion reports only a NetStatus and passes extra URL
 * parameters through urlParam.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;

public interface IHealthSummaryApi extends IRestApi<HealthSummaryInfoEntity> {

    Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity healthSummaryInfoEntity);

    Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity healthSummaryInfoEntity,
                                                   String... urlParam);
}
