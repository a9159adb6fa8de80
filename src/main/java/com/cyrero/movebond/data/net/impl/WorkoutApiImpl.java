/*
 * Fetches one page of a device's workout records from the REST server and delivers them as a
 * WorkoutInfo UI object through an RxJava Observable. On subscription the code checks
 * connectivity, builds the workout URL with paging parameters from the request entity, and makes a
 * blocking GET through ApiConnection. The JSON reply is parsed into a WorkoutEntity and copied
 * into a new WorkoutInfo. Subscribers get either that one value and completion, or an error.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IWorkoutInfoApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;
import com.cyrero.movebond.util.TextUtil;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class WorkoutApiImpl extends RestApiImpl<WorkoutEntity> implements IWorkoutInfoApi {

    public WorkoutApiImpl(Context context, EntityJsonMapper<WorkoutEntity> jsonMapper) {
        super(context, jsonMapper);
    }

    @Override
    public Observable<WorkoutInfo> getWorkoutinfo(final WorkoutEntity actInfoEntity) {
        // The GET is made lazily, only when subscribed to, on the subscribing thread, and again
        // for every new subscription.
        return Observable.create(new Observable.OnSubscribe<WorkoutInfo>() {
            @Override
            public void call(Subscriber<? super WorkoutInfo> subscriber) {
                // With no connection, subscribers get NetworkConnectionException and nothing is
                // sent.
                if (isThereInternetConnection()) {
                    try {
                        String response = getWorkoutApi(actInfoEntity);

                        // A blank response body is treated as not found rather than parsed.
                        if (!TextUtil.isBlank(response)) {
                            // The reply is parsed into the entity type and then copied property by
                            // property into a fresh WorkoutInfo, so the request entity does not
                            // feed the result.
                            WorkoutEntity workoutEntity = (WorkoutEntity) entityJsonMapper
                                    .transformEntity(response, WorkoutEntity.class);
                            WorkoutInfo workoutInfo = new WorkoutInfo();
                            NetUtil.copyPriperties(workoutEntity, workoutInfo);
                            subscriber.onNext(workoutInfo);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getWorkoutinfo: Response is empty!"));
                        }
                    } catch (Exception e) {
                        // Failures from URL building, the request, parsing or copying are all
                        // wrapped in InternalException.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }




    private String getWorkoutApi(WorkoutEntity workoutEntity) throws MalformedURLException {
        // The path's {$1} takes the device id in this first call, because the appended query
        // reuses {$1} to {$4} for its own values. For example, id w7, start 1, end 2, page size 50
        // and token x give workout/w7?start_time=1&end_time=2&page_size=50&page_token=x.
        String urlParameters = NetUtil.insertParamsIntoURL("workout/{$1}", workoutEntity.getDevice_id());
        urlParameters += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";

        String formatedUrl = NetUtil.insertParamsIntoURL(urlParameters,
                workoutEntity.getStart_time() + "", workoutEntity.getEnd_time() + "",
                workoutEntity.getPage_size() + "", workoutEntity.getPage_token() + "");
        ApiConnection connection = ApiConnection.create(formatedUrl);
        return connection.requestSyncGetCall();
    }
}
