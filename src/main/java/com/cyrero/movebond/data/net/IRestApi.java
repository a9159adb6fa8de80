/*
 * Generic contract for network calls on one entity type T. The three reads emit ui models M, one
 * by one or as a list. The eight writes emit only a NetStatus, so a caller that needs the stored
 * item back must read it again, for example with findTById. Every method takes trailing
 * urlQueryParams.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

/**
 * RestApi for retrieving data from the network. The URL of each call comes from t
 * (GetTURL / GetListTURL) with the urlQueryParams filled in.
 */
public interface IRestApi<T extends BaseEntity> {

    <M> Observable<List<M>> findAllT(T t, Type listType, Class<M> clazz, String... urlQueryParams);

    <E extends BaseListEntity<T>, M> Observable<List<M>> findWrapAllT(T t, Class<E> classE, Class<M> classM,
                                                                      String... urlQueryParams);

    <M> Observable<M> findTById(T t, Class<T> classT, Class<M> classM, String... urlQueryParams);

    /**
     * classT is a plain Class, so it can only describe a non-generic body; list bodies go through
     * addTList instead.
     */
    Observable<NetStatus> addT(T t, Class<?> classT, String... urlQueryParams);

    /**
     * listType is a java.lang.reflect.Type rather than a Class, so it can describe a parameterized
     * type such as List<DeviceEntity>, which a Class object cannot express.
     */
    Observable<NetStatus> addTList(T t, Type listType, Object listBody, String... urlQueryParams);

    Observable<NetStatus> updateT(T t, Class<?> classT, String... urlQueryParams);

    /**
     * Takes the same arguments as updateT, so the caller's choice of method is the only thing that
     * separates the two requests.
     */
    Observable<NetStatus> updateTByPatch(T t, Class<?> classT, String... urlQueryParams);

    Observable<NetStatus> updateTList(T t, Type listType, Object listBody, String... urlQueryParams);

    /**
     * Unlike deleteT, this delete carries a body, typed by listType the same way as in addTList.
     */
    Observable<NetStatus> deleteBodyT(T t, Type listType, Object listBody, String... urlQueryParams);

    Observable<NetStatus> deleteT(T t, String... urlQueryParams);

    /**
     * Takes the same arguments as deleteT, so choosing between the two calls is what decides the
     * request.
     */
    Observable<NetStatus> deleteTList(T t, String... urlQueryParams);
}
