package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.Observable;

/**
 * Adds getDashboardData to the ActInfoEntity REST calls, turning a request entity into an
 * Observable of ActInfo.
 */
public interface IActInfoApi extends IRestApi<ActInfoEntity> {

    Observable<ActInfo> getDashboardData(ActInfoEntity actInfoEntity);
}
