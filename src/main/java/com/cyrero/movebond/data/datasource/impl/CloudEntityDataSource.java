/*
 * Fetches and changes entities of type T over the network by handing each call to an IRestApi and
 * returning its Observable unchanged, with one exception: a fetch by id also writes each non-null
 * result into the shared IEntityCache. Subclasses reuse these generic calls and add typed
 * endpoints of their own, while DiskEntityDataSource answers by-id reads from an IEntityCache of
 * the same kind.
 */
package com.cyrero.movebond.data.datasource.impl;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IEntityDataSource;
import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.net.IRestApi;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

public class CloudEntityDataSource<T extends BaseEntity> implements IEntityDataSource<T> {

    /**
     * Protected so subclasses can write to it directly, as the account source does after login; in
     * this class only getEntityByIdT writes to it.
     */
    final protected IEntityCache<T> tEntityCache;
    /**
     * Package-private; subclasses that need endpoints beyond IRestApi keep this same object in
     * their own field, typed with a narrower interface.
     */
    final IRestApi<T> restApi;


    public CloudEntityDataSource(IRestApi<T> restApi, IEntityCache<T> tEntityCache) {
        this.restApi = restApi;
        this.tEntityCache = tEntityCache;
    }

    @Override
    public <M> Observable<List<M>> getEntityList(T tThrizyEntity, Type listType, Class<M> mClass,
                                                 String... options) {
        return restApi.findAllT(tThrizyEntity, listType, mClass, options);
    }


    @Override
    public <E extends BaseListEntity<T>, M> Observable<List<M>> getWrapListEntity(T tThrizyEntity,
                                                                                  Class<E> listEntityClass,
                                                                                  Class<M> mClass,
                                                                                  String... options) {
        return restApi.findWrapAllT(tThrizyEntity, listEntityClass, mClass, options);
    }

    /**
     * The cache write sits in doOnNext, so it runs only once the returned Observable is subscribed
     * and an item arrives, and it runs before that item reaches the subscriber; an API error skips
     * it. The cache key is entityId itself, the same object the request was built from.
     */
    @Override
    public <M> Observable<M> getEntityByIdT(T entityId, Class<T> id, Class<M> mClass,
                                            String... options) {

        return restApi.findTById(entityId, id, mClass, options).doOnNext(mModel -> {
            // An RxJava 1 stream can carry null items, and they are not stored.
            if (mModel != null) {
                tEntityCache.put(entityId, mModel, mClass);
            }
        });

    }

    /**
     * The writes, list writes and deletes below return the API's NetStatus Observable as is and
     * never touch the cache.
     */
    @Override
    public Observable<NetStatus> addEntity(T tThrizyEntity, Class<?> clazz, String... options) {
        return restApi.addT(tThrizyEntity, clazz, options);
    }

    @Override
    public Observable<NetStatus> addEntityList(T tThrizyEntity, Type type, Object clazz, String... type2) {
        return restApi.addTList(tThrizyEntity, type, clazz, type2);
    }

    @Override
    public Observable<NetStatus> updateEntity(T tThrizyEntity, Class<?> clazz, String... options) {
        return restApi.updateT(tThrizyEntity, clazz, options);
    }

    @Override
    public Observable<NetStatus> updateTByPatch(T tThrizyEntity, Class<?> clazz, String... type2) {
        return restApi.updateTByPatch(tThrizyEntity, clazz, type2);
    }


    @Override
    public Observable<NetStatus> updateEntityList(T tThrizyEntity, Type type, Object object, String... type2) {
        return restApi.updateTList(tThrizyEntity, type, object, type2);
    }

    @Override
    public Observable<NetStatus> deleteBodyEntity(T paramT, Type type, Object object, String... type2) {
        return restApi.deleteBodyT(paramT, type, object, type2);
    }

    @Override
    public Observable<NetStatus> deleteEntity(T tThrizyEntity, String... type2) {
        return restApi.deleteT(tThrizyEntity, type2);
    }

    @Override
    public Observable<NetStatus> deleteEntityList(T tThrizyEntity, String... type2) {
        return restApi.deleteTList(tThrizyEntity, type2);
    }

}
