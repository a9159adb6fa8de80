/*
 * Extends the generic contract for OriginalDataInfoEntity with one call that yields the original
 * sport data as an OriginalDataInfo.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.Observable;

public interface IOriginalDataSouce extends IEntityDataSource<OriginalDataInfoEntity> {

    Observable<OriginalDataInfo> getOriginalSportData(OriginalDataInfoEntity originalDataInfoEntity);
}
