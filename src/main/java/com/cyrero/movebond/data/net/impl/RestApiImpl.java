/*
 * Generic REST access for entities of type T, where each public method returns an RxJava
 * Observable that does its work only when subscribed. That work checks connectivity, then the
 * arguments, then asks t for its item or list URL template and fills it with the varargs through
 * NetUtil before making one request. Reads parse the body with the shared EntityJsonMapper and
 * copy each parsed entity into a new instance of a caller-given class by reflection. Writes send a
 * Gson-built JSON body and emit the server's NetStatus. Failures go to onError as
 * NetworkConnectionException, NotFoundTException or InternalException.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IRestApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * {@link IRestApi} implementation for retrieving data from the network.
 */
public class RestApiImpl<T extends BaseEntity> implements IRestApi<T> {
    /**
     * Built from RestApiImpl.class rather than getClass(), so subclasses such as
     * OriginalDataInfoApiImpl log under this same tag.
     */
    private final String TAG = RestApiImpl.class.getSimpleName();

    final Context context;// To get Internet connection status
    /**
     * Package-visible so that subclasses in this package can parse their own response types with
     * the same mapper.
     */
    final EntityJsonMapper<T> entityJsonMapper;// Mapper to get the json

    /**
     * Constructor of the class
     *
     * @param context {@link Context}.
     */
    public RestApiImpl(Context context, final EntityJsonMapper<T> jsonMapper) {
        // Both arguments are checked once here, so the Observables below call the context and the
        // mapper without further null checks.
        if (null == context || null == jsonMapper) {
            throw new IllegalArgumentException("The constructor parameters cannot be null!!!");
        }
        // Holds the application context rather than the caller's, so a long-lived instance does
        // not keep a shorter-lived context such as an activity alive; it is only used to reach the
        // connectivity service.
        this.context = context.getApplicationContext();
        this.entityJsonMapper = jsonMapper;
    }

    /**
     * {@link IRestApi#findAllT(BaseEntity, Type, Class, String...)}
     */
    @Override
    public <M> Observable<List<M>> findAllT(final T t, final Type listType, final Class<M> clazz, final
    String... urlQueryParams) {
        // Emits at most one list and then completes; the request runs on the subscribing thread
        // and is repeated for every subscriber.
        return Observable.create(new Observable.OnSubscribe<List<M>>() {
            @Override public void call(Subscriber<? super List<M>> subscriber) {
                // Connectivity is checked before the arguments, so with no network even a null
                // argument is reported as NetworkConnectionException.
                if (isThereInternetConnection()) {
                    if (null != t && null != listType && null != clazz) {
                        try {
                            // Uses the list URL template of t, filled with urlQueryParams.
                            String responseEntity = getAllTFromApi(t, urlQueryParams);
                            if (!TextUtil.isBlank(responseEntity)) {
                                // The mapper parses into listType; each parsed element must be a
                                // BaseEntity for the cast below, otherwise a ClassCastException is
                                // raised and reaches the catch.
                                List transList = RestApiImpl.this.entityJsonMapper.transformEntityCollection
                                        (responseEntity,  listType);
                                // Raw list so that objects of class M can be added without generic
                                // casts; when the parsed list is null the subscriber still
                                // receives this empty list instead of an error.
                                List listu = new ArrayList();
                                if (transList != null) {
                                    for (Object o : transList) {
                                        // A new M per element by reflection, which needs clazz to
                                        // have an accessible no-argument constructor; three parsed
                                        // items give three new M objects, each filled by property
                                        // copying from its parsed item.
                                        Object u = Class.forName(clazz.getName()).newInstance();
                                        NetUtil.copyPriperties((BaseEntity) o, u);
                                        listu.add(u);
                                    }
                                }
                                ((Subscriber) subscriber).onNext(listu);
                                subscriber.onCompleted();
                            } else {
                                // getSimpleName of t's runtime class names the entity in the
                                // message, for example a subclass called Device gives "t=Device".
                                subscriber.onError(new NotFoundTException("findAllT: Response is empty! t=" +
                                        t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            // Any failure is wrapped here: bad URL, I/O, parsing or reflection.
                            // The wrapper receives e itself as its cause.
                            subscriber.onError(new InternalException(e));
                        }
                    } else {
                        // Null arguments are reported as NotFoundTException rather than
                        // IllegalArgumentException, and no request is made.
                        subscriber.onError(new NotFoundTException("findAllT params invalid!"));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * {@link IRestApi#findWrapAllT(BaseEntity, Class, Class, String...)}
     */
    @Override
    public <E extends BaseListEntity<T>, M> Observable<List<M>> findWrapAllT(T t, final Class<E> classE, final
    Class<M> classM, final String... urlQueryParams) {
        // Same order of checks as findAllT, but the body is a wrapper object E whose getListT
        // holds the items, and the server's status fields are checked before the wrapper is read.
        return Observable.create(subscriber -> {
            if (isThereInternetConnection()) {
                if (null != t && null != classE && null != classM) {
                    try {
                        // Like findAllT this reads from the list URL template of t.
                        String responseEntity = getAllTFromApi(t, urlQueryParams);
                        if (!TextUtil.isBlank(responseEntity)) {
                            /**
                             * check error
                             */
                            NetStatus netStatus = (NetStatus) entityJsonMapper.transformEntity(responseEntity,
                                    NetStatus.class);
                            // The same body is parsed twice, first only for its status fields; a
                            // nonzero error id such as 3 becomes a NotFoundTException that is also
                            // given 3 as its code, and no list is emitted.
                            if (netStatus.getError_id() != 0) {
                                subscriber.onError(new NotFoundTException("Error id :" + netStatus.getError_id() +
                                        "Error message :" + netStatus.getError_msg(), netStatus.getError_id()));
                            } else {
                                /**
                                 * get E from String
                                 */
                                E e = classE.cast(entityJsonMapper.transformEntity(responseEntity, classE));
                                List listu = new ArrayList();
                                // A null wrapper or a null inner list yields an empty list rather
                                // than an error.
                                if (e != null && e.getListT() != null) {
                                    for (BaseEntity o : e.getListT()) {
                                        // Each wrapped entity is copied into a new M built by
                                        // reflection, so classM needs an accessible no-argument
                                        // constructor.
                                        M u = (M) Class.forName(classM.getName()).newInstance();
                                        NetUtil.copyPriperties(o, u);
                                        listu.add(u);
                                    }
                                }
                                ((Subscriber) subscriber).onNext(listu);
                                subscriber.onCompleted();
                            }
                        } else {
                            subscriber.onError(new NotFoundTException("findWrapAllT: Response is empty! t=" + t
                                    .getClass().getSimpleName()));
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NotFoundTException("findWrapAllT params invalid!"));
                }
            } else {
                subscriber.onError(new NetworkConnectionException());
            }
        });
    }

    /**
     * {@link IRestApi#findTById(BaseEntity, Class, Class, String...)}
     */
    @Override
    public <M> Observable<M> findTById(final T t, final Class<T> classT, final Class<M> classM, final String...
            urlQueryParams) {
        // Emits a single M built from the server's copy of the entity, then completes.
        return Observable.create(new Observable.OnSubscribe<M>() {
            @Override public void call(Subscriber<? super M> subscriber) {
                if (isThereInternetConnection()) {
                    if (null != t && null != classT && null != classM) {
                        try {
                            // Uses the item URL template of t rather than the list one.
                            String responseEntity = getTByIdApi(t, urlQueryParams);
                            if (!TextUtil.isBlank(responseEntity)) {
                                /**
                                 * convert String to T and copy it into t
                                 */
                                T e = classT.cast(RestApiImpl.this.entityJsonMapper.transformEntity(responseEntity,
                                        classT));
                                // The parsed entity is copied onto the caller's t, so the argument
                                // object itself is changed as a side effect of subscribing.
                                NetUtil.copyPriperties(e, t);
                                /**
                                 * convert T to M
                                 */
                                M u = (M) Class.forName(classM.getName()).newInstance();
                                // M is filled from the updated t rather than directly from e.
                                NetUtil.copyPriperties(t, u);

                                subscriber.onNext(u);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("findTById: Response is empty!t=" +
                                        t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    } else {
                        subscriber.onError(new NotFoundTException("findTById params invalid!"));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * {@link IRestApi#addT(BaseEntity, Class, String...)}
     */
    @Override
    public Observable<NetStatus> addT(final T t, final Class<?> classT, final String...
            urlQueryParams) {
        // Emits the parsed NetStatus as it is; unlike findWrapAllT this does not look at the error
        // id, so subscribers must check it themselves.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (null != t && null != classT) {
                        try {
                            Gson gson = new Gson();
                            // Gson serializes t using the type classT, so classT decides which
                            // fields are written into the request body.
                            String jsonBody = gson.toJson(t, classT);
                            // POST of the JSON body to the item URL of t.
                            String responseEntity = addTApi(t, jsonBody, urlQueryParams);
                            if (!TextUtil.isBlank(responseEntity)) {
                                /**
                                 * convert String to net status entity
                                 */
                                NetStatus netStatus = (NetStatus) RestApiImpl.this.entityJsonMapper.transformEntity(responseEntity,
                                        NetStatus.class);
                                // The NetStatus is emitted whatever error id it carries; only a
                                // blank body or an exception leads to onError.
                                subscriber.onNext(netStatus);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty! t=" +
                                        t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    } else {
                        subscriber.onError(new NotFoundTException("addT params invalid!"));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * {@link IRestApi#addTList(BaseEntity, Type, Object, String...)}
     */
    @Override
    public Observable<NetStatus> addTList(final T t, final Type listType, final Object listBody, final String...
            urlQueryParams) {
        // Here t only supplies the list URL template; the request body comes from listBody.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    // listBody is required as well as t and listType, because it alone supplies
                    // the body.
                    if (null != t && null != listType && null != listBody) {
                        try {
                            Gson gson = new Gson();
                            // Gson writes listBody according to listType, which should describe
                            // listBody's element type.
                            String jsonBody = gson.toJson(listBody, listType);
                            String responseEntity = addListTApi(t, jsonBody, urlQueryParams);
                            if (!TextUtil.isBlank(responseEntity)) {
                                /**
                                 * convert String to net status entity
                                 */
                                NetStatus netStatus = (NetStatus) RestApiImpl.this.entityJsonMapper.transformEntity(responseEntity,
                                        NetStatus.class);
                                subscriber.onNext(netStatus);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty! t=" +
                                        t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    } else {
                        subscriber.onError(new NotFoundTException("addTList params invalid!"));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * {@link IRestApi#updateT(BaseEntity, Class, String...)}
     */
    @Override
    public Observable<NetStatus> updateT(final T t, final Class<?> classT, final String...
            urlQueryParams) {
        // Same flow as addT, but the body is sent with PUT.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (null != t && null != classT) {
                        try {
                            Gson gson = new Gson();
                            String jsonBody = gson.toJson(t, classT);
                            // Targets the item URL of t, like addT.
                            String responseEntity = updateTApi(t, jsonBody, urlQueryParams);
                            if (!TextUtil.isBlank(responseEntity)) {
                                /**
                                 * convert String to net status entity
                                 */
                                NetStatus netStatus = (NetStatus) RestApiImpl.this.entityJsonMapper.transformEntity(responseEntity,
                                        NetStatus.class);
                                subscriber.onNext(netStatus);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!t=" +
                                        t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    } else {
                        subscriber.onError(new NotFoundTException("updateT params invalid!"));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * {@link IRestApi#updateTByPatch(BaseEntity, Class, String...)}
     */
    @Override
    public Observable<NetStatus> updateTByPatch(final T t, final Class<?> classT, final String...
        urlQueryParams) {
        // Same body and URL as updateT, sent with PATCH instead of PUT.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (null != t && null != classT) {
                        try {
                            Gson gson = new Gson();
                            // The whole of t is serialized as classT, so the PATCH body holds the
                            // same fields a PUT from updateT would.
                            String jsonBody = gson.toJson(t, classT);
                            String responseEntity = updateTByPatchApi(t, jsonBody, urlQueryParams);
                            if (!TextUtil.isBlank(responseEntity)) {
                                /**
                                 * convert String to net status entity
                                 */
                                NetStatus netStatus = (NetStatus) RestApiImpl.this.entityJsonMapper.transformEntity(responseEntity,
                                    NetStatus.class);
                                subscriber.onNext(netStatus);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!t=" +
                                    t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    } else {
                        subscriber.onError(new NotFoundTException("updateTByPatch params invalid!"));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * {@link IRestApi#updateTList(BaseEntity, Type, Object, String...)}
     */
    @Override
    public Observable<NetStatus> updateTList(final T t, final Type listType, final Object listBody, final String...
            urlQueryParams) {
        // PUT of a list body to the list URL of t.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (null != t && null != listType && null != listBody) {
                        try {
                            Gson gson = new Gson();
                            String jsonBody = gson.toJson(listBody, listType);
                            // Uses the list URL template of t; the entity's own fields are not
                            // serialized.
                            String responseEntity = updateTListApi(t, jsonBody, urlQueryParams);
                            if (!TextUtil.isBlank(responseEntity)) {
                                /**
                                 * convert String to net status entity
                                 */
                                NetStatus netStatus = (NetStatus) RestApiImpl.this.entityJsonMapper.transformEntity(responseEntity,
                                        NetStatus.class);
                                subscriber.onNext(netStatus);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!t=" +
                                        t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    } else {
                        subscriber.onError(new NotFoundTException("updateTList params invalid!"));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * {@link IRestApi#deleteBodyT(BaseEntity, Type, Object, String...)}
     */
    @Override
    public Observable<NetStatus> deleteBodyT(final T t, final Type listType, final Object listBody, final String...
            urlQueryParams) {
        // DELETE carrying a JSON body built from listBody; unlike deleteTList it targets the item
        // URL of t.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (null != t && null != listType && null != listBody) {
                        try {
                            Gson gson = new Gson();
                            // The body is built the same way as in addTList and updateTList.
                            String jsonBody = gson.toJson(listBody, listType);
                            String responseEntity = deleteTBodyApi(t, jsonBody, urlQueryParams);
                            if (!TextUtil.isBlank(responseEntity)) {
                                /**
                                 * convert String to net status entity
                                 */
                                NetStatus netStatus = (NetStatus) RestApiImpl.this.entityJsonMapper.transformEntity(responseEntity,
                                        NetStatus.class);
                                subscriber.onNext(netStatus);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!t=" +
                                        t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    } else {
                        subscriber.onError(new NotFoundTException("deleteBodyT params invalid!"));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * DELETE without a body on the item URL of t; only t is checked for null.
     */
    @Override
    public Observable<NetStatus> deleteT(final T t, final String... urlQueryParams) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (null != t) {
                        try {
                            // The URL is built from t's item template and the varargs; no JSON is
                            // sent.
                            String responseEntity = deleteTApi(t, urlQueryParams);
                            if (!TextUtil.isBlank(responseEntity)) {
                                /**
                                 * convert String to net status entity
                                 */
                                NetStatus netStatus = (NetStatus) RestApiImpl.this.entityJsonMapper.transformEntity(responseEntity,
                                        NetStatus.class);
                                subscriber.onNext(netStatus);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!t=" +
                                        t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    } else {
                        subscriber.onError(new NotFoundTException("deleteT params invalid!"));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * DELETE without a body on the list URL of t; only t is checked for null.
     */
    @Override
    public Observable<NetStatus> deleteTList(final T t, final String... urlQueryParams) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (null != t) {
                        try {
                            // Differs from deleteT only in using the list template.
                            String responseEntity = deleteTListApi(t, urlQueryParams);
                            if (!TextUtil.isBlank(responseEntity)) {
                                /**
                                 * convert String to net status entity
                                 */
                                NetStatus netStatus = (NetStatus) RestApiImpl.this.entityJsonMapper.transformEntity(responseEntity,
                                        NetStatus.class);
                                subscriber.onNext(netStatus);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!t=" +
                                        t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    } else {
                        subscriber.onError(new NotFoundTException("deleteTList params invalid!"));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Checks if the device has any active internet connection.
     *
     * @return true device with internet connection, otherwise false.
     */
    public boolean isThereInternetConnection() {
        // getActiveNetworkInfo returns null when there is no default network, which the check
        // below treats as offline.
        NetworkInfo netInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // isConnectedOrConnecting also accepts a network that is still connecting, so a request
        // can start before the link is fully up.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * get all t from api
     *
     * @param t              BaseEntity
     * @param urlQueryParams more params
     * @return response body
     * @throws MalformedURLException
     */
    private String getAllTFromApi(T t, String... urlQueryParams) throws MalformedURLException {
        // Only t's list template and the varargs go into this URL, one value per placeholder in
        // order.
        String tURL = NetUtil.insertParamsIntoURL(t.GetListTURL(), urlQueryParams);
        Log.d(TAG, "getAllTFromApi url: " + tURL);
        // The request runs on the subscribing thread, because Observable.create applies no
        // scheduler; callers choose the thread with subscribeOn.
        return ApiConnection.create(tURL).requestSyncGetCall();
    }

    /**
     * get t by id
     *
     * @param t              BaseEntity
     * @param urlQueryParams more params
     * @return response body
     * @throws MalformedURLException
     */
    private String getTByIdApi(T t, String... urlQueryParams) throws MalformedURLException {
        // The item template is shared by the helpers for get by id, add, update, patch, delete and
        // delete with body.
        String tURL = NetUtil.insertParamsIntoURL(t.GetTURL(), urlQueryParams);
        Log.d(TAG, "getTByIdApi url: " + tURL);
        return ApiConnection.create(tURL).requestSyncGetCall();
    }

    /**
     * add t
     *
     * @param t              BaseEntity
     * @param jsonBody       body
     * @param urlQueryParams more params
     * @return response body
     * @throws MalformedURLException
     */
    private String addTApi(T t, String jsonBody, String... urlQueryParams) throws MalformedURLException {
        String tURL = NetUtil.insertParamsIntoURL(t.GetTURL(), urlQueryParams);
        Log.d(TAG, "addTApi url: " + tURL);
        // The two-argument create carries the JSON body, which is sent with POST.
        return ApiConnection.create(tURL, jsonBody).requestSyncPostCall();
    }

    /**
     * add t list
     *
     * @param t              BaseEntity
     * @param jsonBody       body
     * @param urlQueryParams more params
     * @return response body
     * @throws MalformedURLException
     */
    private String addListTApi(T t, String jsonBody, String... urlQueryParams) throws MalformedURLException {
        // The list template is shared by the helpers for get all, add list, update list and delete
        // list.
        String tURL = NetUtil.insertParamsIntoURL(t.GetListTURL(), urlQueryParams);
        Log.d(TAG, "addListTApi url: " + tURL);
        return ApiConnection.create(tURL, jsonBody).requestSyncPostCall();
    }

    /**
     * update t
     *
     * @param t              BaseEntity
     * @param jsonBody       body
     * @param urlQueryParams more params
     * @return response body
     * @throws MalformedURLException
     */
    private String updateTApi(T t, String jsonBody, String... urlQueryParams) throws MalformedURLException {
        String tURL = NetUtil.insertParamsIntoURL(t.GetTURL(), urlQueryParams);
        Log.d(TAG, "updateTApi url: " + tURL);
        // Sends the body with PUT to the item URL.
        return ApiConnection.create(tURL, jsonBody).requestSyncPutCall();
    }

  /**
   * update t by patch
   *
   * @param t              BaseEntity
   * @param jsonBody       body
   * @param urlQueryParams more params
   * @return response body
   * @throws MalformedURLException
   */
  private String updateTByPatchApi(T t, String jsonBody, String... urlQueryParams) throws MalformedURLException {
    String tURL = NetUtil.insertParamsIntoURL(t.GetTURL(), urlQueryParams);
    Log.d(TAG, "updateTApi url: " + tURL);
    // Same URL and body as updateTApi, sent with PATCH.
    return ApiConnection.create(tURL, jsonBody).requestSyncPatchCall();
  }

    /**
     * update t list
     *
     * @param t              BaseEntity
     * @param jsonBody       body
     * @param urlQueryParams more params
     * @return response body
     * @throws MalformedURLException
     */
    private String updateTListApi(T t, String jsonBody, String... urlQueryParams) throws MalformedURLException {
        String tURL = NetUtil.insertParamsIntoURL(t.GetListTURL(), urlQueryParams);
        Log.d(TAG, "updateTListApi url: " + tURL);
        // Sends the list body with PUT to the list URL.
        return ApiConnection.create(tURL, jsonBody).requestSyncPutCall();
    }

    /**
     * delete t
     *
     * @param t              BaseEntity
     * @param urlQueryParams more params
     * @return response body
     * @throws MalformedURLException
     */
    private String deleteTApi(T t, String... urlQueryParams) throws MalformedURLException {
        String tURL = NetUtil.insertParamsIntoURL(t.GetTURL(), urlQueryParams);
        Log.d(TAG, "deleteTApi url: " + tURL);
        // The one-argument create sends no body, as in the GET helpers.
        return ApiConnection.create(tURL).requestSyncDeleteCall();
    }

    /**
     * delete t list
     *
     * @param t              BaseEntity
     * @param urlQueryParams more params
     * @return response body
     * @throws MalformedURLException
     */
    private String deleteTListApi(T t, String... urlQueryParams) throws MalformedURLException {
        String tURL = NetUtil.insertParamsIntoURL(t.GetListTURL(), urlQueryParams);
        Log.d(TAG, "deleteTListApi url: " + tURL);
        // Sends DELETE without a body to the list URL.
        return ApiConnection.create(tURL).requestSyncDeleteCall();
    }

    /**
     * delete t body
     *
     * @param t              BaseEntity
     * @param jsonBody       body
     * @param urlQueryParams more params
     * @return response body
     * @throws MalformedURLException
     */
    private String deleteTBodyApi(T t, String jsonBody, String... urlQueryParams) throws MalformedURLException {
        String tURL = NetUtil.insertParamsIntoURL(t.GetTURL(), urlQueryParams);
        Log.d(TAG, "updateTListApi url: " + tURL);
        // DELETE with a JSON body, built with the two-argument create like the POST and PUT
        // helpers.
        return ApiConnection.create(tURL, jsonBody).requestSyncDeleteCall();
    }
}
