/*
 * Exposes fetching and deleting health summaries as RxJava observables that run their blocking
 * request only when subscribed. The fetch builds a paged "healthsummary/" query from the entity's
 * device id and time window, parses the JSON reply and copies it into a HealthSummaryInfo. The
 * delete serializes the given entity with Gson and sends it as the body of a DELETE. The URL for
 * the delete is the HealthSummaryInfoEntity.GetTURL() template filled from the caller's urlParam,
 * and the reply is parsed into a NetStatus. Each observable ends in one value and onCompleted, or
 * in a NetworkConnectionException, NotFoundTException or InternalException.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IHealthSummaryApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

/**
 * {@link HealthSummaryInfoApiImpl} is implementation of {@link IHealthSummaryApi} for
 * getting HealthSummaryInfo related data in different case: the internet connection
 * is available or unavailable.
 */
public class HealthSummaryInfoApiImpl extends RestApiImpl<HealthSummaryInfoEntity> implements IHealthSummaryApi {


    public HealthSummaryInfoApiImpl(Context context, EntityJsonMapper<HealthSummaryInfoEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    @Override
    public Observable<HealthSummaryInfo> getHealthSummary(final HealthSummaryInfoEntity actInfoEntity) {
        // Every subscription repeats the GET on the subscribing thread, because Observable.create
        // runs call once for each subscriber.
        return Observable.create(new Observable.OnSubscribe<HealthSummaryInfo>() {
            @Override
            public void call(Subscriber<? super HealthSummaryInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseEntity = getHealthSummaryApi(actInfoEntity);
                        // A blank reply is turned into an error, so a subscriber never completes
                        // without receiving a summary.
                        if (!TextUtil.isBlank(responseEntity)) {
                            HealthSummaryInfoEntity healthSummaryInfoEntity = entityJsonMapper.transformEntity(
                                    responseEntity, HealthSummaryInfoEntity.class);
                            HealthSummaryInfo healthInfo = new HealthSummaryInfo();
                            NetUtil.copyPriperties(healthSummaryInfoEntity,  healthInfo);
                            subscriber.onNext(healthInfo);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new
                                    NotFoundTException("getHealthSummary: Response is empty!"));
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
    public Observable<NetStatus> deleteHealthSummaryInfos(final HealthSummaryInfoEntity healthSummaryInfoEntity,
                                                          final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // The whole summary entity is serialized as the DELETE body, while
                        // urlParam only fills the URL template.
                        String s = new Gson().toJson(healthSummaryInfoEntity, HealthSummaryInfoEntity.class);
                        // Passing a String selects the private deleteHeartInfos(String, String...)
                        // of this class, which sends the request.
                        String responseEntity = deleteHeartInfos(s, urlParam);
                        if (!TextUtil.isBlank(responseEntity)) {
                            NetStatus healthInfo = entityJsonMapper.transformEntity(
                                    responseEntity, NetStatus.class);
                            subscriber.onNext(healthInfo);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new
                                    NotFoundTException("deleteHealthSummaryInfos: Response is empty!"));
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

    /**
     * Fills a template taken from a new, empty HealthSummaryInfoEntity with urlParams in order,
     * then sends the JSON body with a DELETE.
     */
    private String deleteHeartInfos(String params, String... urlParams) throws MalformedURLException {
        String url = new HealthSummaryInfoEntity().GetTURL();
        String req = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthSummaryInfoApiImpl.class.getSimpleName(), "bind device Api url: " + req);
        String jsonResponse = ApiConnection.create(req, params).requestSyncDeleteCall();
        return jsonResponse;
    }


    private String uploadHealthSummaryInfos(String reqEnvolope, String... urlParams)
            throws MalformedURLException {
        String url = new HealthSummaryInfoEntity().GetTURL();
        String req = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthSummaryInfoApiImpl.class.getSimpleName(), "bind device Api url: " + req);
        String jsonResponse = ApiConnection.create(req, reqEnvolope).requestSyncPostCall();
        return jsonResponse;
    }

    /**
     * Two passes are needed because the appended query numbers its placeholders from {$1} again.
     * The first call fills the device id into the path, and the second fills start_time, end_time,
     * page_size and page_token in that order, each as text built with "" +.
     */
    private String getHealthSummaryApi(HealthSummaryInfoEntity infoEntity) throws MalformedURLException {
        String urlHistoryLoc = NetUtil.insertParamsIntoURL("healthsummary/{$1}", infoEntity.getDevice_id());
        urlHistoryLoc += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        String req = NetUtil.insertParamsIntoURL(urlHistoryLoc, "" + infoEntity.getStart_time(), "" +
                infoEntity.getEnd_time(), "" + infoEntity.getPage_size(), "" + infoEntity.getPage_token());
        String jsonResponse = ApiConnection.create(req).requestSyncGetCall();
        return jsonResponse;
    }


}
