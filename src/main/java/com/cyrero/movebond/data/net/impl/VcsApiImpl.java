/*
 * Posts a request to the vcs endpoint and returns the outcome as a Vcs UI object through an RxJava
 * Observable. On subscription the code checks connectivity, serializes the caller's VcsEntity to
 * JSON, and makes a blocking POST whose request URL and body it logs. The reply is parsed into a
 * VcsEntity and copied onto the caller's entity, which is then copied into a new Vcs. The caller's
 * VcsEntity is therefore changed by a successful call.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IVcsApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Vcs;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class VcsApiImpl extends RestApiImpl<VcsEntity> implements IVcsApi {

    /**
     * Log tag for the debug output of the request URL, body and response.
     */
    private final String TAG = VcsEntity.class.getSimpleName();

    public VcsApiImpl(Context context, EntityJsonMapper<VcsEntity> jsonMapper) {
        super(context, jsonMapper);
    }

    @Override
    public Observable<Vcs> sendVcode(final VcsEntity vcsEntity,final Class<?> paramClass, final String... param) {

        // The POST happens only on subscription, once per subscriber, on the subscribing thread.
        return Observable.create(new Observable.OnSubscribe<Vcs>() {
            @Override
            public void call(Subscriber<? super Vcs> subscriber) {
                if (isThereInternetConnection()) {
                    try {

                        // Gson serializes vcsEntity as the type given by paramClass, so the JSON
                        // fields follow that type's declaration.
                        String response = getSendVcodeFromApi(new Gson().toJson(vcsEntity,paramClass));
                        Log.d(TAG, "response :" + response);

                        if (!TextUtil.isBlank(response)) {
                            VcsEntity tempVcsEntity = (VcsEntity)  entityJsonMapper
                                    .transformEntity(response, VcsEntity.class);
                            // The caller's vcsEntity is the target of this first copy, and it is
                            // also the source of the second copy, so the returned Vcs is built
                            // from the updated request object.
                            NetUtil.copyPriperties(tempVcsEntity, vcsEntity);
                            Vcs vcs = new Vcs();
                            NetUtil.copyPriperties(vcsEntity, vcs);
                            subscriber.onNext(vcs);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("sendVcode: Response is empty!"));
                        }
                    } catch (Exception e) {
                        // Errors from serialization, the request, parsing or copying all reach the
                        // subscriber as InternalException.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    private String getSendVcodeFromApi(String jsonParams ) throws MalformedURLException {
        String id = "";
        String url = NetUtil.insertParamsIntoURL("vcs/{$1}", id);

        Log.d(TAG, "getSendVcodeFromApi  url: " + url);
        Log.d(TAG, "getSendVcodeFromApi  jsonParams: " + jsonParams);
        // Passing jsonParams to create makes this connection carry a request body, which
        // requestSyncPostCall sends synchronously.
        ApiConnection connection = ApiConnection.create(url, jsonParams);
        return connection.requestSyncPostCall();
    }

 }
