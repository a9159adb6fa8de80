/*
 * Reads and writes the current uid record in the cache. The read emits the ui model CurrentUid,
 * and the write reports only a NetStatus.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.CurrentUid;

import rx.Observable;

public interface ICurrentUidRepository extends IDataRepository<CurrentUidEntity> {

    Observable<CurrentUid> getCurrentUidByCache(CurrentUidEntity currentUidEntity);

    Observable<NetStatus> updateCurrentUidByCache(CurrentUidEntity currentUidEntity);
}
