/*
 * Serves a single entity from the local IEntityCache and nothing else: getEntityByIdT returns
 * whatever Observable the cache gives for the key and model class, while every list, add, update
 * and delete method throws. It is the read-side counterpart to CloudEntityDataSource, whose by-id
 * fetch fills an IEntityCache of this kind.
 */
package com.cyrero.movebond.data.datasource.impl;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IEntityDataSource;
import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

public class DiskEntityDataSource<T extends BaseEntity> implements IEntityDataSource<T> {

    /**
     * Reads see only what has been put into this cache, for example by
     * CloudEntityDataSource.getEntityByIdT.
     */
    final protected IEntityCache<T> tEntityCache;

    public DiskEntityDataSource(IEntityCache<T> tEntityCache) {
        this.tEntityCache = tEntityCache;
    }


    /**
     * The exception is thrown when the method is called, not emitted through an Observable, so the
     * caller gets it at once and an onError handler will not catch it; the same holds for every
     * other unsupported method here.
     */
    @Override
    public <M> Observable<List<M>> getEntityList(T tThrizyEntity, Type listType, Class<M> mClass, String... options) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public <E extends BaseListEntity<T>, M> Observable<List<M>> getWrapListEntity(T tThrizyEntity, Class<E> listEntityClass, Class<M> mClass, String... options) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public <M> Observable<M> getEntityByIdT(T entityId, Class<T> id, Class<M> mClass, String... options) {
        // The id class argument and the options are ignored; only entityId and mClass reach the
        // cache, so a hit depends on both matching what was stored.
        return tEntityCache.get(entityId, mClass);
    }

    @Override
    public Observable<NetStatus> addEntity(T tThrizyEntity, Class<?> clazz, String... type) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> addEntityList(T tThrizyEntity, Type type, Object clazz, String... type2) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> updateEntity(T tThrizyEntity, Class<?> clazz, String... type) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> updateTByPatch(T tThrizyEntity, Class<?> clazz, String... type2) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> updateEntityList(T tThrizyEntity, Type type, Object object, String... type2) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> deleteBodyEntity(T paramT, Type type, Object object, String... type2) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> deleteEntity(T tThrizyEntity, String... type) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> deleteEntityList(T tThrizyEntity, String... type2) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

}
