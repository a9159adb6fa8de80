/*
 * Network read of original sport data: the query goes in an OriginalDataInfoEntity and the result
 * comes back as the ui model OriginalDataInfo.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.Observable;

public interface IOriginalDataInfoApi extends IRestApi<OriginalDataInfoEntity> {

    Observable<OriginalDataInfo> getOriginalSportData(OriginalDataInfoEntity originalDataInfoEntity);
}
