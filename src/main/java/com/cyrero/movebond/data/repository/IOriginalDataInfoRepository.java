/*
 * Repository read of original sport data: the query goes in an OriginalDataInfoEntity and the
 * result comes back as OriginalDataInfo.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.Observable;

public interface IOriginalDataInfoRepository extends IDataRepository<OriginalDataInfoEntity> {

    Observable<OriginalDataInfo> getOriginalSportData(OriginalDataInfoEntity originalDataInfoEntity);
}
