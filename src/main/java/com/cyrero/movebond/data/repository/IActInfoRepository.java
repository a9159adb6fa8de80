/*
 * Activity repository: getDashboardData answers an ActInfoEntity query with the ui model ActInfo.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.Observable;

public interface IActInfoRepository extends IDataRepository<ActInfoEntity> {

    Observable<ActInfo> getDashboardData(ActInfoEntity actInfoEntity);
}
