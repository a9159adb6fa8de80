/*
 * Fetches device location history as RxJava observables. One call takes an explicit start and end
 * window for a single device, and another sweeps a list of devices over the window since the last
 * clean sweep. Both go through getLbsHistoryFromApi, which fills a locations path with device id,
 * start and end and issues a blocking GET, and both copy the parsed LbsEntity into an Lbs.
 * mLastSyncTimestamp is the state shared between sweeps: it starts at construction time and moves
 * forward only when a sweep finishes with no errors.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.ILbsApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;
import com.cyrero.movebond.util.TextUtil;

import java.net.MalformedURLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * {@link LbsApiImpl} is implementation of {@link ILbsApi} for
 * getting device location related data in different case: the internet connection
 * is available or unavailable.
 */
public class LbsApiImpl extends RestApiImpl<LbsEntity> implements ILbsApi {

    private final String TAG = LbsApiImpl.class.getSimpleName();

    /**
     * Epoch milliseconds where the next sweep's window starts; every syncDeviceLocation
     * subscription reads it, and only a sweep that finishes with no errors writes it.
     */
    private long mLastSyncTimestamp;

    /**
     * Instantiates a new Lbs api impl.
     *
     * @param context the context
     * @param entityJsonMapper the entity json mapper
     */
    public LbsApiImpl(Context context, EntityJsonMapper<LbsEntity> entityJsonMapper) {
        super(context, entityJsonMapper);

        // Both ends of every sync window come from System.currentTimeMillis, so start
        // and end are read from the same clock.
        mLastSyncTimestamp = System.currentTimeMillis();
    }

    @Override
    public Observable<Lbs> getHistoryLocation(final LbsEntity lbsEntity) {
        return Observable.create(new Observable.OnSubscribe<Lbs>() {
            @Override
            public void call(Subscriber<? super Lbs> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // Start and end are passed as text after the device id, so they fill the
                        // second and third placeholders of the locations template.
                        String responseEntity = getLbsHistoryFromApi(lbsEntity.getDevice_id(),
                                "" + lbsEntity.getStart(), "" + lbsEntity.getEnd());
                        if (!TextUtil.isBlank(responseEntity)) {
                            LbsEntity lbse = entityJsonMapper.transformEntity(
                                    responseEntity, LbsEntity.class);
                            Lbs lbs = new Lbs();
                            NetUtil.copyPriperties(lbse,lbs);
                            subscriber.onNext(lbs);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new
                                    NotFoundTException("getHistoryLocation: Response is empty!"));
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
    public Observable<Lbs> syncDeviceLocation(final List<Device> devices) {
        return Observable.create(new Observable.OnSubscribe<Lbs>() {
            @Override
            public void call(Subscriber<? super Lbs> subscriber) {
                if (!isThereInternetConnection()) {
                    subscriber.onError(new NetworkConnectionException());
                    return;
                }

                // The end of the window is read once before the loop, so all devices in one sweep
                // are queried over the same window, for example 1000 to 5000, and 5000 becomes the
                // next start.
                long now = System.currentTimeMillis();
                Exception error = null;
                // A failing device does not stop the sweep: later devices are still queried and
                // emitted, and only the first error is kept. With three devices where the second
                // fails, subscribers get two onNext calls and then onError. An empty list
                // completes at once and still moves the window forward.
                for (Device device : devices) {
                    try {
                        String responseEntity = getLbsHistoryFromApi(device.getDevice_id(),
                                String.valueOf(mLastSyncTimestamp), String.valueOf(now));
                        if (!TextUtil.isBlank(responseEntity)) {
                            LbsEntity lbse = entityJsonMapper.transformEntity(
                                    responseEntity, LbsEntity.class);
                            Lbs lbs = new Lbs();
                            NetUtil.copyPriperties(lbse,lbs);
                            subscriber.onNext(lbs);
                        } else if (error == null) {
                            error = new
                                    NotFoundTException("syncDeviceLocation: Response is empty!");
                        }
                    } catch (Exception e) {
                        if (error == null) {
                            error = new InternalException(e);
                        }
                    }
                }
                // On any error the timestamp stays unchanged, so the next sweep asks again for the
                // whole window, including devices already emitted this time.
                if (error != null) {
                    subscriber.onError(error);
                    return;
                }
                subscriber.onCompleted();
                // Stored after a loop with no failures, so the next call starts where this window ended.
                mLastSyncTimestamp = now;
            }
        });
    }

    /**
     * The params must arrive as device id, start and end, in that order, to match {$1}, {$2} and
     * {$3} of the template; the reply of the blocking GET is returned unparsed.
     */
    private String getLbsHistoryFromApi(String...
                                                params)
            throws MalformedURLException {
        String url = "fs/{$1}/locations?start={$2}&end={$3}";
        String req = NetUtil.insertParamsIntoURL(url, params);
        Log.d(TAG, "lbs  url: " + req);
        String jsonResponse = ApiConnection.create(req).requestSyncGetCall();
        return jsonResponse;
    }
}
