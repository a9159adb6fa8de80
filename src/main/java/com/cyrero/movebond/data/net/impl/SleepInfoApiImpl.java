/*
 * Fetches a device's sleep records from the REST server and posts sleep time adjustments back to
 * it, each wrapped in an RxJava Observable. Each public method builds an Observable whose work
 * runs only when it is subscribed to. That work checks connectivity through the RestApiImpl base,
 * then calls a private helper that builds the URL and makes a blocking GET or POST through
 * ApiConnection. The JSON reply is then mapped with the inherited entityJsonMapper, and
 * subscribers get one value followed by completion, or an error.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.ISleepInfoApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.SleepInfo;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class SleepInfoApiImpl extends RestApiImpl<SleepInfoEntity> implements ISleepInfoApi {

    public SleepInfoApiImpl(Context context, EntityJsonMapper<SleepInfoEntity> jsonMapper) {
        super(context, jsonMapper);
    }

    @Override
    public Observable<SleepInfo> getSleepData(final SleepInfoEntity actInfoEntity) {
        // Nothing is sent when the Observable is created. The blocking request runs on the
        // subscribing thread, once for every subscription.
        return Observable.create(new Observable.OnSubscribe<SleepInfo>() {
            @Override
            public void call(Subscriber<? super SleepInfo> subscriber) {
                // Without a connection no request is attempted, and subscribers get
                // NetworkConnectionException.
                if (isThereInternetConnection()) {
                    try {
                        String response = getSleepApi(actInfoEntity);

                        // A blank body is reported as NotFoundTException instead of being handed
                        // to the mapper.
                        if (!TextUtil.isBlank(response)) {
                            // The reply JSON is mapped straight to the SleepInfo UI type, with no
                            // intermediate entity and no property copy.
                            subscriber.onNext((SleepInfo) entityJsonMapper.transformEntity(
                                    response, SleepInfo.class));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getSleepData: Response is empty!"));
                        }
                    } catch (Exception e) {
                        // Failures from URL building, the request or JSON mapping all reach
                        // subscribers as one InternalException type.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }



    @Override
    public Observable<NetStatus> updateSleepAdjustInfo(final SleepEntity sleepEntity, final String...param) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // param fills the URL path and sleepEntity becomes the POST body; see
                        // updateSleepApi.
                        String response = updateSleepApi(sleepEntity,param);

                        if (!TextUtil.isBlank(response)) {
                            subscriber.onNext((NetStatus) entityJsonMapper.transformEntity(
                                    response, NetStatus.class));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("updateSleepAdjustInfo: Response is empty!"));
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



    private String getSleepApi(SleepInfoEntity sleepInfoEntity) throws MalformedURLException {
        // The path's {$1} is filled in a separate first call, so the second call's {$1} to {$4}
        // apply only to the query. For example, device id abc, times 100 and 200, page size 10 and
        // token t give sleep/abc?start_time=100&end_time=200&page_size=10&page_token=t.
        String urlParameters = NetUtil.insertParamsIntoURL("sleep/{$1}", sleepInfoEntity.getDevice_id());
        urlParameters += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";

        // Each + "" turns a value into its string form, so a null reference would go into the URL
        // as the text null.
        String formatedUrl = NetUtil.insertParamsIntoURL(urlParameters,
                sleepInfoEntity.getStart_time() + "", sleepInfoEntity.getEnd_time() + "",
                sleepInfoEntity.getPage_size() + "", sleepInfoEntity.getPage_token() + "");
        ApiConnection connection = ApiConnection.create(formatedUrl);
        return connection.requestSyncGetCall();
    }

    private String updateSleepApi(SleepEntity sleepEntity,String...param) throws MalformedURLException {
        // This template holds only {$1}, so param's first value fills the path segment. The body
        // is sleepEntity serialized by a new Gson and sent as a synchronous POST.
        String formatedUrl = NetUtil.insertParamsIntoURL("sleep/{$1}/modifytime", param);
        return ApiConnection.create(formatedUrl, new Gson().toJson(sleepEntity)).requestSyncPostCall();
    }
}
