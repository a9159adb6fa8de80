/*
 * Implements the generic repository for any BaseEntity by routing each call through an
 * EntityDataStoreFactory built from the context. All list reads, adds, updates and deletes ask the
 * factory for the cloud store. Single-item reads check connectivity first and use the factory's
 * general create method when offline. No scheduler is applied here, so subclasses or callers
 * choose threads. Subclasses cast the factory's stores to their own data source interfaces.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrero.movebond.data.datasource.EntityDataStoreFactory;
import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.repository.IDataRepository;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

@SuppressWarnings({"WeakerAccess", "unchecked"})
public class DataRepositoryImpl<T extends BaseEntity> implements IDataRepository<T> {
    // Protected so that subclasses can choose a store themselves; the setter below replaces it
    // wholesale.
    protected EntityDataStoreFactory<T> dataStoreFactory;
    private Context context;

    public DataRepositoryImpl(Context context) {
        this.context = context;
        this.dataStoreFactory = new EntityDataStoreFactory<>(context);
    }

    // Swaps in another factory; every later call on this repository uses it, including calls made
    // by subclasses.
    public void setAccountDataStoreFactory(EntityDataStoreFactory<T> accountDataStoreFactory) {
        this.dataStoreFactory = accountDataStoreFactory;
    }

    // Treats the device as online when an active network exists and is connected or still
    // connecting. A null active network gives false, so a network that is only connecting already
    // counts as available.
    public boolean isThereInternetConnection() {
        boolean isConnected;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        isConnected = (activeNetwork != null) &&
                (activeNetwork.isConnectedOrConnecting());

        return isConnected;

    }

    @Override
    public <M> Observable<List<M>> getListT(T t, Type type, Class<M> modelClass, String... param) {
        return this.dataStoreFactory.createCloudDataStore(t).
                getEntityList(t, type, modelClass, param);
    }

    @Override
    public <E extends BaseListEntity<T>, M> Observable<List<M>> getWrapListT(T t, Class<E> wrapClass, Class<M> modelClass, String... param) {
        return this.dataStoreFactory.createCloudDataStore(t).
                getWrapListEntity(t, wrapClass, modelClass, param);
    }

    @Override
    public <M> Observable<M> getT(T t, Class<T> responseClass, Class<M> modelClass, String... param) {
        // The only generic method that looks at connectivity. With no network, the request goes to
        // whatever store create returns for the entity instead of the cloud store.
        if (isThereInternetConnection()) {
            return this.dataStoreFactory.createCloudDataStore(t).
                    getEntityByIdT(t, responseClass, modelClass, param);
        } else {
            return this.dataStoreFactory.create(t).
                    getEntityByIdT(t, responseClass, modelClass, param);
        }
    }

    @Override
    public Observable<NetStatus> addT(T t, Class<?> responseClass, String... param) {
        return this.dataStoreFactory.createCloudDataStore(t).
                addEntity(t, responseClass, param);
    }

    @Override
    public Observable<NetStatus> addTList(T t, Type type, Object postBody, String... param) {
        return this.dataStoreFactory.createCloudDataStore(t).
                addEntityList(t, type, postBody, param);
    }

    @Override
    public Observable<NetStatus> updateT(T t, Class<?> responseClass, String... param) {
        return this.dataStoreFactory.createCloudDataStore(t).
                updateEntity(t, responseClass, param);
    }

    @Override
    public Observable<NetStatus> updateTByPatch(T t, Class<?> responseClass, String... param) {
        return this.dataStoreFactory.createCloudDataStore(t).
                updateTByPatch(t, responseClass, param);
    }

    @Override
    public Observable<NetStatus> updateTList(T t, Type type, Object putBody, String... param) {
        return this.dataStoreFactory.createCloudDataStore(t).
                updateEntityList(t, type, putBody, param);
    }

    @Override
    public Observable<NetStatus> deleteBodyT(T t, Type type, Object body, String... param) {
        return this.dataStoreFactory.createCloudDataStore(t).
                deleteBodyEntity(t, type, body, param);
    }

    @Override
    public Observable<NetStatus> deleteT(T t, String... param) {
        return this.dataStoreFactory.createCloudDataStore(t).
                deleteEntity(t, param);
    }

    @Override
    public Observable<NetStatus> deleteTList(T t, String... param) {
        return this.dataStoreFactory.createCloudDataStore(t).
                deleteEntityList(t, param);
    }

}
