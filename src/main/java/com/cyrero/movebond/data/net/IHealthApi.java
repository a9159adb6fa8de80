/*
 * Network calls for heart data on top of the generic IRestApi calls. Upload and both deletes
 * report only a NetStatus and take extra URL parameters in urlParam. getHeartInfo takes no such
 * parameters and emits the ui model HealthInfo.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;

public interface IHealthApi extends IRestApi<HealthInfoEntity> {

    Observable<NetStatus> uploadHeartInfo(HealthInfoEntity healthInfoEntity, String... urlParam);

    Observable<HealthInfo> getHeartInfo(HealthInfoEntity healthInfoEntity);

    Observable<NetStatus> deleteMulHeartInfos(HealthInfoEntity healthInfoEntity, String... urlParam);

    Observable<NetStatus> deleteHeartInfos(HealthInfoEntity healthInfoEntity, String... urlParam);
}
