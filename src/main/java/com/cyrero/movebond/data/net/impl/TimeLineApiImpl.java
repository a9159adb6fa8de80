/*
 * Fetches one page of a device's timeline from the REST server and delivers it as a TimeLine UI
 * object through an RxJava Observable. On subscription the code checks connectivity, builds the
 * timeline URL from the request entity and makes a blocking GET through ApiConnection. The reply
 * is parsed into a TimeLineEntity and its properties are copied into a new TimeLine. Each failure
 * reaches the subscriber as a typed exception.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.ITimeLineApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.TimeLine;
import com.cyrero.movebond.util.TextUtil;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class TimeLineApiImpl extends RestApiImpl<TimeLineEntity> implements ITimeLineApi {

    public TimeLineApiImpl(Context context, EntityJsonMapper<TimeLineEntity> jsonMapper) {
        super(context, jsonMapper);
    }


    @Override
    public Observable<TimeLine> getDeviceTimeLine(final TimeLineEntity timeLineEntity) {
        // The GET runs only when subscribed to, on the subscribing thread, and is repeated for
        // each subscription.
        return Observable.create(new Observable.OnSubscribe<TimeLine>() {
            @Override
            public void call(Subscriber<? super TimeLine> subscriber) {
                // No connection means NetworkConnectionException and no request.
                if (isThereInternetConnection()) {
                    try {

                        String response = getTimeLineApi(timeLineEntity);

                        if (!TextUtil.isBlank(response)) {
                            // The reply is parsed into the entity type first and then copied by
                            // NetUtil.copyPriperties into a fresh TimeLine. The UI object is
                            // therefore built only from the parsed reply, never from the request
                            // entity.
                            TimeLineEntity tmpTimeLineEntity = (TimeLineEntity) entityJsonMapper.transformEntity(response, TimeLineEntity.class);
                            TimeLine timeLine = new TimeLine();
                            NetUtil.copyPriperties(tmpTimeLineEntity, timeLine);
                            subscriber.onNext(timeLine);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getDeviceTimeLine: Response is empty!"));
                        }
                    }catch (Exception e){
                        // Errors from URL building, the request, parsing or copying all become
                        // InternalException.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }



    private String get_timelineApi(String jsonParams) throws MalformedURLException {
        String url = "account/logout";
        ApiConnection connection = ApiConnection.create(url, jsonParams);
        return connection.requestSyncPostCall();
    }


    private String getTimeLineApi(TimeLineEntity timeLineEntity) throws MalformedURLException {
        // The device id fills the path's {$1} before the query is appended, because the query
        // template starts numbering again at {$1}. With id d1, start 5, end 9, page size 20 and
        // token p, the URL is timeline/d1?start_time=5&end_time=9&page_size=20&page_token=p.
        String urlParameters = NetUtil.insertParamsIntoURL("timeline/{$1}", timeLineEntity.getDevice_id());
        urlParameters += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";

        String formatedUrl = NetUtil.insertParamsIntoURL(urlParameters,
                timeLineEntity.getStart_time() + "", timeLineEntity.getEnd_time() + "",
                timeLineEntity.getPage_size() + "", timeLineEntity.getPage_token() + "");
        ApiConnection connection = ApiConnection.create(formatedUrl);
        return connection.requestSyncGetCall();
    }

}
