/*
 * Fetches dashboard activity data for one device from the REST service and emits it as an ActInfo
 * through an RxJava 1 Observable. getDashboardData has the same shape as the account calls: a
 * connection check, a GET built by getDashboardApi, and a blank-body check. It then parses the
 * body with the inherited entityJsonMapper straight into the UI class ActInfo, with no copy step.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IActInfoApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.ActInfo;
import com.cyrero.movebond.util.TextUtil;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class ActInfoApiImpl extends RestApiImpl<ActInfoEntity> implements IActInfoApi {


    public ActInfoApiImpl(Context mContext, EntityJsonMapper<ActInfoEntity> entityJsonMapper) {
        super(mContext, entityJsonMapper);
    }


    /**
     * 调取接口，获取Dashboard的数据
     *
     * @param actInfoEntity 接口需要的参数的实体
     */
    @Override
    public Observable<ActInfo> getDashboardData(ActInfoEntity actInfoEntity) {
        // The work runs on subscription. No connection gives NetworkConnectionException, a blank
        // body gives NotFoundTException, and any exception, including a malformed URL, gives
        // InternalException.
        return Observable.create(new Observable.OnSubscribe<ActInfo>() {
            @Override
            public void call(Subscriber<? super ActInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String account_entity_response = getDashboardApi(actInfoEntity);
                        if (!TextUtil.isBlank(account_entity_response)) {
                            ActInfo _uiEntity = (ActInfo) entityJsonMapper.transformEntity(account_entity_response, ActInfo.class);


                            subscriber.onNext(_uiEntity);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getDashboardData: Response is empty!"));
                            return;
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
     * Builds the URL in two passes because the query placeholders restart at {$1}: the device id
     * fills the path first, then the four query values. For example, device abc, times 100 and
     * 200, page size 20 and token 0 give
     * activity/abc?start_time=100&end_time=200&page_size=20&page_token=0.
     */
    private String getDashboardApi(ActInfoEntity params) throws MalformedURLException {
        String API_getDashboardData = NetUtil.insertParamsIntoURL("activity/{$1}", params.getDevice_id());
        API_getDashboardData = API_getDashboardData + "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        // Concatenating with an empty string turns each value into text, whatever its type.
        String url = NetUtil.insertParamsIntoURL(API_getDashboardData, "" + params.getStart_time(), "" + params.getEnd_time(), "" + params.getPage_size(), "" + params.getPage_token());
        return ApiConnection.create(url).requestSyncGetCall();
    }


}
