/*
 * Talks to the server's cms endpoints: one call posts a CmsEntity as JSON, and two calls page
 * through a user's messages or notifications with a GET. Each public method returns an RxJava
 * Observable whose subscribe action checks connectivity through the inherited
 * isThereInternetConnection and runs the request synchronously on the subscribing thread. It then
 * parses the body with the inherited entityJsonMapper and passes each entity with a new Cms object
 * to NetUtil.copyPriperties. No connectivity, a blank body and a thrown exception each end the
 * stream with a different error type. sendCmsApi serves sendCms, and the two private URL builders
 * serve the two list calls.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.ICmsApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Cms;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class CmsApiImpl extends RestApiImpl<CmsEntity> implements ICmsApi {

    private static final String TAG = "CmsApiImpl";

    public CmsApiImpl(Context context, EntityJsonMapper<CmsEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    @Override
    public Observable<Cms> sendCms(final CmsEntity account) {
        // Observable.create defers the work, so nothing is sent until subscription, and each new
        // subscriber triggers its own POST.
        return Observable.create(new Observable.OnSubscribe<Cms>() {
            @Override
            public void call(Subscriber<? super Cms> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        Gson gson = new Gson();
                        String requestLogin = sendCmsApi(gson.toJson(account));

                        // A blank response is reported as NotFoundTException instead of being
                        // parsed, so the mapper is never handed an empty body on this path.
                        if (!TextUtil.isBlank(requestLogin)) {
                            CmsEntity accountEntity = (CmsEntity) entityJsonMapper.transformEntity(requestLogin, CmsEntity.class);
                            Cms cms = new Cms();
                            NetUtil.copyPriperties(accountEntity, cms);
                            subscriber.onNext(cms);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("Response is empty!"));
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
    public Observable<List<Cms>> getCmsListMessage(final CmsListEntity cmsListEntity) {
        return Observable.create(new Observable.OnSubscribe<List<Cms>>() {
            @Override
            public void call(Subscriber<? super List<Cms>> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // The URL depends on the paging direction and cursor carried by
                        // cmsListEntity; getMessageApi below picks the query form.
                        String url = getMessageApi(cmsListEntity);
                        ApiConnection apiConnection = ApiConnection.create(url);
                        String result = apiConnection.requestSyncGetCall();
                        if (!TextUtil.isBlank(result)) {

                            // The mapper is typed to CmsEntity, but here it is asked for a
                            // CmsListEntity and the result is cast to that class.
                            CmsListEntity accountEntities = (CmsListEntity) entityJsonMapper.transformEntity(result, CmsListEntity.class);
                            List<Cms> accounts = new ArrayList<>();
                            // A parsed body with no messages array still counts as success: the
                            // subscriber receives an empty list and then onCompleted, not an
                            // error.
                            if (accountEntities != null && accountEntities.getMessages() != null) {
                                for (CmsEntity cmsEntity : accountEntities.getMessages()
                                        ) {
                                    Cms cms = new Cms();
                                    NetUtil.copyPriperties(cmsEntity, cms);
                                    accounts.add(cms);
                                }
                            }
                            subscriber.onNext(accounts);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("Response is empty!"));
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
    public Observable<List<Cms>> getCmsListNotification(final CmsListEntity cmsListEntity) {
        return Observable.create(new Observable.OnSubscribe<List<Cms>>() {
            @Override
            public void call(Subscriber<? super List<Cms>> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // Built by getNotificationApi, which follows the same paging rules as
                        // getMessageApi but uses the notifications path.
                        String url = getNotificationApi(cmsListEntity);
                        ApiConnection apiConnection = ApiConnection.create(url);
                        String result = apiConnection.requestSyncGetCall();
                        if (!TextUtil.isBlank(result)) {

                            CmsListEntity accountEntities = (CmsListEntity) entityJsonMapper.transformEntity(result, CmsListEntity.class);
                            List<Cms> accounts = new ArrayList<>();
                            // Items are read from getNotifications, so a reply that only fills the
                            // messages array yields an empty list here.
                            if (accountEntities != null && accountEntities.getNotifications() != null) {
                                for (CmsEntity cmsEntity : accountEntities.getNotifications()
                                        ) {
                                    Cms cms = new Cms();
                                    NetUtil.copyPriperties(cmsEntity, cms);
                                    accounts.add(cms);
                                }
                            }
                            subscriber.onNext(accounts);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getCmsListNotification: Response is empty!"));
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
     * Posts the JSON body to the relative path cms and returns the raw response text, which may be
     * blank; the log line prints only the fixed path, not the body.
     */
    private String sendCmsApi(String paraStr) throws MalformedURLException {
        Log.d(TAG, "account Login url: " + "cms");
        // The two-argument create carries the request body, unlike the URL-only form the list
        // calls use for GET.
        ApiConnection apiConnection = ApiConnection.create("cms", paraStr);
        String str = apiConnection.requestSyncPostCall();
        return str;
    }

    private String getMessageApi(CmsListEntity cmsListEntity) throws MalformedURLException {
        String url = "";
        // The user id is inserted into the path first, so the query text appended below starts a
        // fresh template whose own placeholders are again numbered {$1} and {$2}.
        String baseurl = NetUtil.insertParamsIntoURL("cms/{$1}/messages", cmsListEntity.getUid());
        // When isToNext is false the request pages backwards from prev, otherwise forwards from
        // next; a null or empty cursor drops that parameter. For example, toNext false, prev p9
        // and count 20 select the query ?prev={$1}&count={$2} with the arguments p9 and 20.
        if (!cmsListEntity.isToNext()) {
            if (cmsListEntity.getPrev() != null && !"".equals(cmsListEntity.getPrev())) {
                baseurl += "?prev={$1}&count={$2}";
                url = NetUtil.insertParamsIntoURL(baseurl, cmsListEntity.getPrev(), cmsListEntity.getCount() + "");
            } else {
                // Only {$2} appears in this template, yet the cursor is still passed as the first
                // argument, which keeps count in the second position that {$2} refers to.
                baseurl += "?count={$2}";
                url = NetUtil.insertParamsIntoURL(baseurl, cmsListEntity.getPrev(), cmsListEntity.getCount() + "");
            }
        } else {
            if (cmsListEntity.getNext() != null && !"".equals(cmsListEntity.getNext())) {
                baseurl += "?next={$1}&count={$2}";
                url = NetUtil.insertParamsIntoURL(baseurl, cmsListEntity.getNext(), cmsListEntity.getCount() + "");
            } else {
                baseurl += "?count={$2}";
                // Same rule as the backward branch: the next cursor holds the first position so
                // that count stays second.
                url = NetUtil.insertParamsIntoURL(baseurl, cmsListEntity.getNext(), cmsListEntity.getCount() + "");
            }
        }
        Log.d(TAG, "account  url: " + url);
        return url;
    }

    private String getNotificationApi(CmsListEntity cmsListEntity) throws MalformedURLException {
        String url = "";
        // The branching matches getMessageApi except for the notifications path, so a change to
        // the paging rules has to be made in both builders.
        String baseurl = NetUtil.insertParamsIntoURL("cms/{$1}/notifications", cmsListEntity.getUid());
        if (!cmsListEntity.isToNext()) {
            if (cmsListEntity.getPrev() != null && !"".equals(cmsListEntity.getPrev())) {
                baseurl += "?prev={$1}&count={$2}";
                url = NetUtil.insertParamsIntoURL(baseurl, cmsListEntity.getPrev(), cmsListEntity.getCount() + "");
            } else {
                baseurl += "?count={$2}";
                url = NetUtil.insertParamsIntoURL(baseurl, cmsListEntity.getPrev(), cmsListEntity.getCount() + "");
            }
        } else {
            if (cmsListEntity.getNext() != null && !"".equals(cmsListEntity.getNext())) {
                baseurl += "?next={$1}&count={$2}";
                url = NetUtil.insertParamsIntoURL(baseurl, cmsListEntity.getNext(), cmsListEntity.getCount() + "");
            } else {
                baseurl += "?count={$2}";
                url = NetUtil.insertParamsIntoURL(baseurl, cmsListEntity.getNext(), cmsListEntity.getCount() + "");
            }
        }
        Log.d(TAG, "account  url: " + url);
        return url;
    }
}
