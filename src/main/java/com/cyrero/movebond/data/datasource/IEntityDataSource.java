/*
 * Defines the generic contract that every data source in this package extends for an entity type
 * T. It covers add, read, update and delete calls, singly or by list. Each returns an rx
 * Observable and accepts trailing string params.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

/**
 * T is the request object and, for getEntityByIdT, also the cache class. Wrapper and element
 * classes are passed separately, so read results can be of a type M different from T.
 */
public interface IEntityDataSource<T> {

    Observable<NetStatus> addEntity(T t, Class<?> cls, String... params);

    <E extends BaseListEntity<T>, M> Observable<List<M>> getWrapListEntity(T t, Class<E> wrapperClazz, Class<M> elementClazz, String... params);


    <M> Observable<M> getEntityByIdT(T t, Class<T> CacheClazz, Class<M> elementClazz, String... params);

    <M> Observable<List<M>> getEntityList(T t, Type target, Class<M> elementClazz, String... params);

    Observable<NetStatus> deleteEntity(T t, String... params);

    /**
     * The reflect Type lets a generic body type, such as a parameterised list, be described where
     * a Class cannot express it. An extra touid object travels alongside it.
     */
    Observable<NetStatus> deleteBodyEntity(T t, Type target, Object touid, String... params);

    Observable<NetStatus> deleteEntityList(T t, String... params);

    Observable<NetStatus> updateEntity(T t, Class<?> clazz, String... params);

    Observable<NetStatus> updateTByPatch(T t, Class<?> clazz, String... params);

    /**
     * The list variants share this Type-plus-touid shape with deleteBodyEntity, while the
     * single-entity update and patch calls take a Class instead.
     */
    Observable<NetStatus> updateEntityList(T t, Type tpye, Object touid, String... params);

    Observable<NetStatus> addEntityList(T t, Type tpye, Object touid, String... params);


}
