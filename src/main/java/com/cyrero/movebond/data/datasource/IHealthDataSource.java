/*
 * Extends the health-info entity contract with three calls. One turns an entity into a HealthInfo
 * UI object without extra params. The other two return NetStatus for deleting and uploading, each
 * with optional string params.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;

public interface IHealthDataSource extends IEntityDataSource<HealthInfoEntity> {

    Observable<HealthInfo> getHeartInfo(HealthInfoEntity healthInfoEntity);

    Observable<NetStatus> deleteHeartInfos(HealthInfoEntity healthInfoEntity, String... params);

    Observable<NetStatus> uploadHeartInfo(HealthInfoEntity healthInfoEntity, String... params);
}
