/*
 * Device binding calls against the server: binding a contact to a device, force-removing a
 * binding, handing over a device's master role and asking whether a device is registered. Each
 * public method returns an RxJava Observable that checks connectivity and calls a private helper.
 * The helper builds a relative URL from the urlParam varargs with NetUtil.insertParamsIntoURL and
 * performs a synchronous POST, DELETE or GET through ApiConnection. The reply is parsed as a
 * NetStatus or HaveRegisterEntity. No connectivity, a blank reply and a thrown exception each end
 * the stream with their own error type.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IDeviceApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class DeviceApiImpl extends RestApiImpl<DeviceEntity> implements IDeviceApi {
    private final String TAG = "DeviceApiImpl";

    /**
     * The mapper is taken without a type argument, and the calls below ask it for NetStatus and
     * HaveRegisterEntity rather than DeviceEntity, casting each result.
     */
    public DeviceApiImpl(Context context, EntityJsonMapper entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    /**
     * urlParam is handed to NetUtil.insertParamsIntoURL together with the template from
     * DeviceEntity.GetTURL, and the contact is sent as the JSON body.
     */
    @Override
    public Observable<NetStatus> bindDevice(final ContactEntity contactEntity, final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        Gson gson = new Gson();
                        // Serializing with the explicit ContactEntity class fixes the declared
                        // type Gson uses for the body.
                        String ret = bindDeviceApi(gson.toJson(contactEntity, ContactEntity.class), urlParam);
                        if (!TextUtil.isBlank(ret)) {
                            NetStatus netStatus = (NetStatus) entityJsonMapper.transformEntity(ret, NetStatus.class);
                            subscriber.onNext(netStatus);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("bindDevice: Response is empty!"));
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
    public Observable<NetStatus> deleteDeviceBinded(final DeviceEntity deviceEntity, final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // This call resolves to the private deleteDeviceBinded(String...)
                        // overload, not to this public method, because a lone String[] argument
                        // cannot match the DeviceEntity parameter.
                        String ret = deleteDeviceBinded(urlParam);//设备Uid
                        if (!TextUtil.isBlank(ret)) {
                            NetStatus netStatus = (NetStatus) entityJsonMapper.transformEntity(ret, NetStatus.class);
                            subscriber.onNext(netStatus);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("transferDeviceAdmin: Response is empty!"));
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
    public Observable<NetStatus> transferDeviceAdmin(final DeviceEntity deviceEntity, final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        Gson gson = new Gson();
                        // The device entity is serialized as the POST body sent to
                        // device/{$1}/master.
                        String ret = transferDeviceAdminApi(gson.toJson(deviceEntity, DeviceEntity.class), urlParam);
                        if (!TextUtil.isBlank(ret)) {
                            NetStatus netStatus = (NetStatus) entityJsonMapper.transformEntity(ret, NetStatus.class);
                            subscriber.onNext(netStatus);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("transferDeviceAdmin: Response is empty!"));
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
    public Observable<HaveRegisterEntity> checkDeviceIsExist(final DeviceEntity deviceEntity, final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<HaveRegisterEntity>() {
            @Override
            public void call(Subscriber<? super HaveRegisterEntity> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        Gson gson = new Gson();
                        String ret = checkDeviceIsExistApi(gson.toJson(deviceEntity, DeviceEntity.class), urlParam);
                        if (!TextUtil.isBlank(ret)) {
                            // Unlike the other calls here, the reply is read as
                            // HaveRegisterEntity, so subscribers get the registration answer
                            // rather than a NetStatus.
                            HaveRegisterEntity haveRegisterEntity = (HaveRegisterEntity) entityJsonMapper.transformEntity(ret, HaveRegisterEntity.class);
                            subscriber.onNext(haveRegisterEntity);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("checkDeviceIsExist: Response is empty!"));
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
     * 绑定设备
     */
    private String bindDeviceApi(String paraStr, String... urlParam) throws MalformedURLException {
        // A new DeviceEntity is created only to obtain the URL template from GetTURL.
        DeviceEntity deviceEntity = new DeviceEntity();
        String url = deviceEntity.GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParam);
        Log.d(TAG, "bind device Api url: " + url);
        // The two-argument create carries the JSON body, unlike the URL-only form used below for
        // DELETE and GET.
        ApiConnection apiConnection = ApiConnection.create(url, paraStr);
        String str = apiConnection.requestSyncPostCall();
        return str;
    }

    /**
     * 用于转让设备管理权
     */
    private String transferDeviceAdminApi(String paraStr, String... urlParam) throws MalformedURLException {
        String str_url = "device/{$1}/master";
        // Every urlParam element is passed on, so the caller's first element has to be the value
        // meant for {$1}.
        str_url = NetUtil.insertParamsIntoURL(str_url, urlParam);//设备Uid
        Log.d(TAG, "bind device Api url: " + str_url);
        ApiConnection apiConnection = ApiConnection.create(str_url, paraStr);
        String str = apiConnection.requestSyncPostCall();
        return str;
    }

    /**
     * 删除已绑定的设备
     */
    private String deleteDeviceBinded(String... urlParam) throws MalformedURLException {
        String str_url = "device/{$1}/force";
        str_url = NetUtil.insertParamsIntoURL(str_url, urlParam);//设备Uid
        Log.d(TAG, "delete device binded Api url: " + str_url);
        // The URL-only connection means the DELETE is sent with no request body.
        ApiConnection apiConnection = ApiConnection.create(str_url);
        String str = apiConnection.requestSyncDeleteCall();
        return str;
    }

    /**
     * 用于判断设备是否已注册
     */
    private String checkDeviceIsExistApi(String paraStr, String... urlParam) throws MalformedURLException {
        String str_url = "device/{$1}/registered";
        str_url = NetUtil.insertParamsIntoURL(str_url, urlParam);//设备Uid
        Log.d(TAG, "bind device Api url: " + str_url);
        // The request is a GET built from the URL alone, so only urlParam shapes what is asked.
        ApiConnection apiConnection = ApiConnection.create(str_url);
        String str = apiConnection.requestSyncGetCall();
        return str;
    }
}
