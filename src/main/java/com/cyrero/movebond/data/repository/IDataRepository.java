/*
 * Declares the generic repository contract for an entity type T, which every method takes as its
 * first argument along with optional string parameters. Reads return Observables of mapped models:
 * a list, a wrapped list or a single item. Every add, update and delete returns an Observable of
 * NetStatus.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

public interface IDataRepository<T> {

    <M> Observable<List<M>> getListT(T t, Type type, Class<M> modelClass, String... params);

    <E extends BaseListEntity<T>, M> Observable<List<M>> getWrapListT(T t, Class<E> wrapClass, Class<M> modelClass, String... params);

    <M> Observable<M> getT(T t, Class<T> responseClass, Class<M> modelClass, String... params);

    Observable<NetStatus> addT(T t, Class<?> responseClass, String... params);

    Observable<NetStatus> addTList(T t, Type type, Object body, String... params);

    Observable<NetStatus> updateT(T t, Class<?> responseClass, String... params);

    Observable<NetStatus> updateTByPatch(T t, Class<?> responseClass, String... params);

    Observable<NetStatus> updateTList(T t, Type type, Object body, String... params);

    Observable<NetStatus> deleteBodyT(T t, Type type, Object body, String... params);

    Observable<NetStatus> deleteT(T t, String... params);

    Observable<NetStatus> deleteTList(T t, String... params);
}
