/*
 * Uploads and fetches raw sport data for the current device as asynchronous calls, through one
 * instance that initModel must create before getInstance. Both calls run NetUtil.copyPriperties
 * from the OriginalDataInfo onto a new OriginalDataInfoEntity and subscribe the given
 * DefaultSubscriber, with repository work on the io scheduler and callbacks on the Android main
 * thread. A null argument returns without any callback.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IOriginalDataInfoRepository;
import com.cyrero.movebond.data.repository.impl.OriginalDataInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OriginalDataInfoModel extends BaseModel {

    IOriginalDataInfoRepository actInfoRepository;
    private static OriginalDataInfoModel dataModel;

    public static OriginalDataInfoModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        }
        throw new UnsupportedOperationException("Didn't finish the ActInfoModel initialization");
    }


    /**
     * Later calls are ignored once an instance exists.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new OriginalDataInfoModel(context);
        }
    }

    private OriginalDataInfoModel(Context context) {
        actInfoRepository = new OriginalDataInfoRepositoryImpl(context);

    }

    public void updatOriginalSportData(OriginalDataInfo ui, DefaultSubscriber<NetStatus> subscriber) {
        if (ui == null) return;
        OriginalDataInfoEntity userInfoEntity = new OriginalDataInfoEntity();
        NetUtil.copyPriperties(ui, userInfoEntity);
        // The current device id goes to addT only as an argument; this method does not set the
        // entity's own device id.
        actInfoRepository.addT(userInfoEntity, OriginalDataInfoEntity.class, DeviceModel.getInstance().getCurrDevice().getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public void getOriginalSportData(OriginalDataInfo ui, DefaultSubscriber<OriginalDataInfo> subscriber) {
        if (ui == null) return;
        // Writes the current device id onto the caller's object before the copy, so the object
        // passed in is changed.
        ui.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        OriginalDataInfoEntity originalDataInfoEntity = new OriginalDataInfoEntity();
        NetUtil.copyPriperties(ui, originalDataInfoEntity);
        actInfoRepository.getOriginalSportData(originalDataInfoEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }
}
