package com.cyrero.movebond.data.cache;

import rx.Observable;

/**
 * Local cache of models, one entry per entity (file name and id of t).
 */
public interface IEntityCache<T> {

    <M> Observable<M> get(T t, Class<M> mClass);

    <M> void put(T t, M m, Class<M> mClass);

    boolean isCached(T t);

    boolean isExpired();

    void evictAll();
}
