/*
 * Sends a user's daily goal to the server with a PUT to dailyrecord/{user id}, using the whole
 * DailyGoalInfoEntity serialized by Gson as the body. SetDailyGoal wraps this in an RxJava
 * Observable that checks connectivity and runs setDialyGoalApi synchronously on the subscribing
 * thread. It then parses the reply and emits a DailyGoalInfo, or ends with a network,
 * empty-response or internal error.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IDailyGoalApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

/**
 * Implementation of the Rest Api for retrieving data from the Network.
 */
public class DailyGoalApiImpl extends RestApiImpl<DailyGoalInfoEntity> implements IDailyGoalApi {
    private static final String TAG = "DailyGoalApiImpl";

    public DailyGoalApiImpl(Context context, EntityJsonMapper<DailyGoalInfoEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    @Override
    public Observable<DailyGoalInfo> SetDailyGoal(final DailyGoalInfoEntity dailyGoalInfoEntity) {
        return Observable.create(new Observable.OnSubscribe<DailyGoalInfo>() {
            @Override
            public void call(Subscriber<? super DailyGoalInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        Gson gson = new Gson();
                        // The path segment comes from getUser_id of the same entity that forms the
                        // body, so both are taken from the caller's object at subscription time.
                        String reponse = setDialyGoalApi(gson.toJson(dailyGoalInfoEntity), dailyGoalInfoEntity.getUser_id());

                        if (!TextUtil.isBlank(reponse)) {
                            DailyGoalInfoEntity dailyGoalInfoEn = (DailyGoalInfoEntity) entityJsonMapper.transformEntity(reponse, DailyGoalInfoEntity.class);
                            // The parsed reply and the caller's own entity go through
                            // NetUtil.copyPriperties before the DailyGoalInfo is filled from that
                            // entity. This order decides what the result holds, and the object
                            // passed to SetDailyGoal is itself handed to the first copy.
                            NetUtil.copyPriperties(dailyGoalInfoEn, dailyGoalInfoEntity);
                            DailyGoalInfo dailyGoalInfo = new DailyGoalInfo();
                            NetUtil.copyPriperties(dailyGoalInfoEntity, dailyGoalInfo);
                            subscriber.onNext(dailyGoalInfo);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("SetDailyGoal: Response is empty!"));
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
     * Returns the raw PUT response body, which the caller treats as a failure when blank; a
     * MalformedURLException from building the connection reaches the caller's catch and becomes an
     * InternalException.
     */
    private String setDialyGoalApi(String paraStr, String deviceUid) throws MalformedURLException {
        String apiUrl = NetUtil.insertParamsIntoURL("dailyrecord/{$1}", deviceUid);
        Log.d(TAG, "setDialyGoalApi url: " + apiUrl);
        ApiConnection apiConnection = ApiConnection.create(apiUrl, paraStr);
        String str = apiConnection.requestSyncPutCall();
        return str;
    }
}
