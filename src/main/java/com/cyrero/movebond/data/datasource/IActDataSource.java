/*
 * Extends the generic contract for ActInfoEntity with one call that yields the dashboard ActInfo
 * for a request entity.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.Observable;

public interface IActDataSource extends IEntityDataSource<ActInfoEntity> {

    Observable<ActInfo> getDashboardData(ActInfoEntity actInfoEntity);
}
