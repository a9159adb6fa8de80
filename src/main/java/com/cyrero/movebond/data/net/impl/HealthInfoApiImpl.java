/*
 * Wraps the health-record endpoints as RxJava observables that upload, fetch and delete records
 * only when subscribed. Upload and both deletes serialize the given HealthInfoEntity to JSON with
 * Gson and send it as the request body. The URL comes from the HealthInfoEntity.GetTURL() template
 * filled with the caller's urlParam values, and the reply is parsed into a NetStatus. The fetch
 * builds a paged "health/" query from the entity's device id and time window, then copies the
 * parsed reply into a HealthInfo. Each observable ends in one value and onCompleted, or in a
 * single error: NetworkConnectionException when offline, NotFoundTException for a blank reply and
 * InternalException for anything thrown.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IHealthApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.HealthInfo;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

/**
 * {@link HealthInfoApiImpl} is implementation of {@link IHealthApi} for
 * getting HealthInfo related data in different case: the internet connection
 * is available or unavailable.
 */
public class HealthInfoApiImpl extends RestApiImpl<HealthInfoEntity> implements IHealthApi {


    /**
     * Instantiates a new HealthInfo api impl.
     *
     * @param context the context
     * @param entityJsonMapper the entity json mapper
     */
    public HealthInfoApiImpl(Context context, EntityJsonMapper<HealthInfoEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    @Override
    public Observable<NetStatus> uploadHeartInfo(final HealthInfoEntity healthInfoEntity, final String... urlParam) {
        // The body of call runs again for every subscription, so each subscriber sends its own
        // POST on the thread that subscribes.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // The whole entity becomes the JSON request body; urlParam only fills the
                        // URL template and is not part of the body.
                        String s = new Gson().toJson(healthInfoEntity, HealthInfoEntity
                                .class);
                        String responseEntity = uploadHeartInfos(s, urlParam);
                        if (!TextUtil.isBlank(responseEntity)) {
                            // transformEntity takes the target class as an argument, so the mapper
                            // typed for HealthInfoEntity still yields a NetStatus here.
                            NetStatus healthInfo = entityJsonMapper.transformEntity(
                                    responseEntity, NetStatus.
                                            class);
                            subscriber.onNext(healthInfo);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("uploadHeartInfo: Response is empty!"));
                        }
                    } catch (Exception e) {

                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }


    @Override
    public Observable<HealthInfo> getHeartInfo(final HealthInfoEntity actInfoEntity) {
        return Observable.create(new Observable.OnSubscribe<HealthInfo>() {
            @Override
            public void call(Subscriber<? super HealthInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // The device id, time window and paging values all come from the entity
                        // passed in, and none of them comes from urlParam.
                        String responseEntity = getHealthApi
                                (actInfoEntity);
                        if (!TextUtil.isBlank(responseEntity)) {
                            HealthInfoEntity healthInfoEntity = entityJsonMapper.transformEntity(
                                    responseEntity, HealthInfoEntity.class);
                            HealthInfo healthInfo = new HealthInfo();
                            // Copying into a fresh HealthInfo means subscribers receive the model
                            // type rather than the parsed entity.
                            NetUtil.copyPriperties(healthInfoEntity,  healthInfo);
                            subscriber.onNext(healthInfo);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new
                                    NotFoundTException("getHeartInfo: Response is empty!"));
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    @Override
    public Observable<NetStatus> deleteMulHeartInfos(final HealthInfoEntity healthInfoEntity,
                                                     final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String s = new Gson().toJson(healthInfoEntity, HealthInfoEntity.
                                class);
                        // Inside the anonymous class this call passes a String, so overload
                        // resolution picks the private deleteMulHeartInfos(String, String...) that
                        // sends the DELETE, not this public method taking an entity.
                        String responseEntity = deleteMulHeartInfos(s,
                                urlParam);
                        if (!TextUtil.isBlank(responseEntity)) {
                            NetStatus healthInfo = entityJsonMapper.transformEntity(
                                    responseEntity, NetStatus.
                                            class);
                            subscriber.onNext(healthInfo);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("deleteMulHeartInfos: Response is empty!"));
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    @Override
    public Observable<NetStatus> deleteHeartInfos(final HealthInfoEntity healthInfoEntity, final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String s = new Gson().toJson(healthInfoEntity, HealthInfoEntity.
                                class);
                        // As with the multi-delete, the String argument selects the private
                        // overload that performs the request.
                        String responseEntity = deleteHeartInfos(s, urlParam);
                        if (!TextUtil.isBlank(responseEntity)) {
                            NetStatus healthInfo = entityJsonMapper.transformEntity(
                                    responseEntity, NetStatus.class);
                            subscriber.onNext(healthInfo);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new
                                    NotFoundTException("deleteHeartInfos: Response is empty!"));
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    private String getHeartInfos(String reqEnvolope, String...
            urlParams)
            throws MalformedURLException {
        String url = new HealthInfoEntity().GetTURL();
        String req = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthInfoApiImpl.class.getSimpleName(), "bind device Api url: " + req);
        String jsonResponse = ApiConnection.create(req, reqEnvolope).requestSyncGetCall();
        return jsonResponse;
    }
    /**
     * The template comes from a new, empty HealthInfoEntity, so its placeholders are filled only
     * from urlParams, in order, and never from the record being deleted. The JSON body travels
     * with the DELETE request.
     */
    private String deleteHeartInfos(String params, String...
            urlParams)
            throws MalformedURLException {
        String url = new HealthInfoEntity().GetTURL();
        String req = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthInfoApiImpl.class.getSimpleName(), "bind device Api url: " + req);
        String jsonResponse = ApiConnection.create(req, params).requestSyncDeleteCall();
        return jsonResponse;
    }

    /**
     * Sends the same DELETE to the same template URL as deleteHeartInfos; only the serialized body
     * the caller built can differ.
     */
    private String deleteMulHeartInfos
            (String jsonBody,
             String...
                     urlParams) throws MalformedURLException {
        String url = new HealthInfoEntity().GetTURL();
        String req = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthInfoApiImpl.class.
                getSimpleName(), "bind device Api url: "
                + req);
        String jsonResponse = ApiConnection.create(req, jsonBody)
                .requestSyncDeleteCall();
        return jsonResponse;
    }

    /**
     * Sends the JSON body as a POST to the GetTURL() template, with its placeholders filled from
     * urlParams in order.
     */
    private String uploadHeartInfos(String reqEnvolope, String...
            urlParams)
            throws MalformedURLException {
        String url = new HealthInfoEntity().GetTURL();
        String req = NetUtil.insertParamsIntoURL(url,
                urlParams);
        Log.d(HealthInfoApiImpl.
                class.getSimpleName(), "bind device Api url: " + req);
        String jsonResponse = ApiConnection.create(req,
                reqEnvolope).requestSyncPostCall();
        return jsonResponse;
    }

    /**
     * Built in two passes because the query's placeholders restart at {$1}. The first call puts
     * the device id into the path, and the second fills start_time, end_time, page_size and
     * page_token in that order. Each value is turned into text with "" +, so a start of 100 and an
     * end of 200 are passed as "100" and "200".
     */
    private String getHealthApi(HealthInfoEntity infoEntity) throws MalformedURLException {
        String urlHistoryLoc = NetUtil.insertParamsIntoURL("health/{$1}", infoEntity.getDevice_id());
        urlHistoryLoc += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        String req = NetUtil.insertParamsIntoURL(urlHistoryLoc, "" + infoEntity.getStart_time(), "" +
                infoEntity.getEnd_time(), "" + infoEntity.getPage_size(), "" + infoEntity.getPage_token());
        String jsonResponse = ApiConnection.create(req).
                requestSyncGetCall();
        return jsonResponse;
    }

}
