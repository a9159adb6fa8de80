/*
 * Reads and updates the current-uid record through whatever store the factory's general create
 * method returns for the given entity, cast to ICurrentUidDataSource. Neither call checks
 * connectivity or adds a scheduler of its own. A store that doesn't implement that interface makes
 * the cast throw ClassCastException.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.ICurrentUidDataSource;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.repository.ICurrentUidRepository;
import com.cyrero.movebond.data.uiEntity.CurrentUid;

import rx.Observable;

public class CurrentUidRepositoryImpl extends DataRepositoryImpl<CurrentUidEntity> implements ICurrentUidRepository {

    public CurrentUidRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<CurrentUid> getCurrentUidByCache(CurrentUidEntity currentUidEntity) {
        return ((ICurrentUidDataSource) this.dataStoreFactory.create(currentUidEntity)).getCurrentUidByCache(currentUidEntity);
    }

    @Override
    public Observable<NetStatus> updateCurrentUidByCache(CurrentUidEntity currentUidEntity) {
        return ((ICurrentUidDataSource) this.dataStoreFactory.create(currentUidEntity)).updateCurrentUidByCache(currentUidEntity);
    }

}
