/*
 * Reads and writes the current uid record in the local entity cache. Reads go through the
 * superclass lookup. Updates copy the given entity into a CurrentUid and store it only when the
 * returned Observable is subscribed.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ICurrentUidDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.CurrentUid;

import rx.Observable;
import rx.Subscriber;

/**
 * Api in disk file system cache
 */
public class DiskCurrentUidDataSource extends DiskEntityDataSource<CurrentUidEntity> implements ICurrentUidDataSource {
    public DiskCurrentUidDataSource(IEntityCache<CurrentUidEntity> diskCache) {
        super(diskCache);
    }

    @Override
    public Observable<CurrentUid> getCurrentUidByCache(CurrentUidEntity currentUidEntity) {
        // Superclass lookup, given the key entity class and the result class to build.
        return getEntityByIdT(currentUidEntity, CurrentUidEntity.class, CurrentUid.class);
    }

    @Override
    public Observable<NetStatus> updateCurrentUidByCache(final CurrentUidEntity currentUidEntity) {

        // The work is deferred: subscribing runs the copy and the write, and each extra
        // subscription repeats them.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                try {
                    CurrentUid currentUid = new CurrentUid();
                    NetUtil.copyPriperties(currentUidEntity,currentUid);
                    // The key is a newly built CurrentUidEntity, not the argument, so the caller's
                    // entity is never used as the key. Its fields reach the cache only through the
                    // copied CurrentUid value.
                    tEntityCache.put(new CurrentUidEntity(), currentUid, CurrentUid.class);
                    subscriber.onNext(new NetStatus());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Failures surface as InternalException, built from the caught exception's
                    // cause, or from the exception itself when it has no cause.
                    subscriber.onError(new InternalException(e.getCause() != null ? e.getCause() : e));
                }
            }
        });

    }
}
