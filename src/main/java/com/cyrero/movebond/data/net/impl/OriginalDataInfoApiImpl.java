/*
 * Wraps one device-data request in an RxJava Observable. On subscription it checks connectivity
 * through the inherited isThereInternetConnection and builds the device-data URL from the entity's
 * id, time range and paging fields. It then runs the request and maps the body to an
 * OriginalDataInfo with the inherited entityJsonMapper. Failures are delivered to the subscriber
 * through onError instead of being thrown to the caller.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IOriginalDataInfoApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;
import com.cyrero.movebond.util.TextUtil;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

/**
 * Implementation of OriginalDataInfoApi for retrieving data from the network.
 */
public class OriginalDataInfoApiImpl extends RestApiImpl<OriginalDataInfoEntity> implements IOriginalDataInfoApi {

    /**
     * Constructor of the class
     *
     * @param context {@link Context}.
     */
    public OriginalDataInfoApiImpl(Context context, final EntityJsonMapper<OriginalDataInfoEntity> jsonMapper) {
        // The parent constructor rejects a null context or mapper and keeps only the application
        // context.
        super(context, jsonMapper);
    }

    /**
     * {@link IOriginalDataInfoApi#getOriginalSportData(OriginalDataInfoEntity)}
     */
    @Override
    public Observable<OriginalDataInfo> getOriginalSportData(final OriginalDataInfoEntity actInfoEntity) {
        // Nothing runs until subscription, and each new subscriber repeats the whole request on
        // the thread that subscribes.
        return Observable.create(new Observable.OnSubscribe<OriginalDataInfo>() {
            @Override public void call(Subscriber<? super OriginalDataInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseEntity = getOriginalDataApi(actInfoEntity);
                        // A blank body is reported as NotFoundTException, so a subscriber never
                        // receives onNext without data.
                        if (!TextUtil.isBlank(responseEntity)) {
                            Object object = OriginalDataInfoApiImpl.this.entityJsonMapper.transformEntity(responseEntity,
                                    OriginalDataInfo.class);
                            // The cast sits inside the try, so a mapper result of another type
                            // reaches the subscriber as an InternalException.
                            subscriber.onNext((OriginalDataInfo) object);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getDashboardData: Response is empty!"));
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
     * get original activities json data from api
     * @param actInfoEntity info entity
     * @return response body
     * @throws MalformedURLException
     */
    private String getOriginalDataApi(OriginalDataInfoEntity actInfoEntity) throws MalformedURLException{
        // The path placeholder is filled in its own step because the query template below numbers
        // its placeholders from {$1} again.
        String apiUrl = NetUtil.insertParamsIntoURL("devicedata/{$1}", actInfoEntity.getDevice_id());
        apiUrl += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        // Each value becomes text through + "", so a null object field becomes the word null; with
        // start 100, end 200, size 20 and token abc the query reads
        // start_time=100&end_time=200&page_size=20&page_token=abc.
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, actInfoEntity.getStart_time() + "",
                actInfoEntity.getEnd_time()+ "", actInfoEntity.getPage_size()+ "", actInfoEntity.getPage_token()+ "");
        return ApiConnection.create(apiUrl).requestSyncGetCall();
    }
}
