/*
 * Extends the generic contract for CurrentUidEntity with a cache read and a cache write. The read
 * yields a CurrentUid.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.CurrentUid;

import rx.Observable;

/**
 * The current uid lives only in the local cache.
 */
public interface ICurrentUidDataSource extends IEntityDataSource<CurrentUidEntity> {

    Observable<CurrentUid> getCurrentUidByCache(CurrentUidEntity currentUidEntity);

    /**
     * The write reports only a NetStatus, so a caller that needs the stored value must read it
     * back.
     */
    Observable<NetStatus> updateCurrentUidByCache(CurrentUidEntity currentUidEntity);
}
