/*
 * Process-wide model that lists, adds, updates and deletes geofences for a device through the
 * fence repository, running requests on io threads and delivering on the main thread. A fetched
 * list is tagged with its device id and stored on the matching cached devices by saveFenceList,
 * which reads the id from deviceIdTmp. Both getFenceList and DeviceModel's kid-watch loader write
 * that field and call the save inside DeviceModel.tmpIdLock. initModel must run before
 * getInstance.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.entity.tmp.FenceListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IFenceRepository;
import com.cyrero.movebond.data.repository.impl.FenceRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Fence;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FencesModel extends BaseModel {
    IFenceRepository fenceRepository;

    private static FencesModel dataModel = null;

    private FencesModel(Context context) {
        super();

        fenceRepository = new FenceRepositoryImpl(context);
    }

    public static FencesModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the FencesModel initialization");
        }
        return dataModel;
    }

    /**
     * Only the first call creates the instance; later calls keep it.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new FencesModel(context);
        }
    }

    public void getFenceList(String deviceId,DefaultSubscriber<List<Fence>> defaultSubscriber) {
        // saveFenceList reads the device id from deviceIdTmp, so it is set together with the save,
        // under the lock DeviceModel's chain takes for the same field.
        fenceRepository.getWrapListT(new FenceEntity(), FenceListEntity.class, Fence.class,deviceId)
                .subscribeOn(Schedulers.io())
                .doOnNext(list -> {
                    synchronized (DeviceModel.tmpIdLock) {
                        deviceIdTmp = deviceId;
                        saveFenceList.call(list);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * Set together with the save, under DeviceModel.tmpIdLock, by getFenceList and
     * DeviceModel.getDeviceKidWatchEager.
     */
    String deviceIdTmp;
    /**
     * Ignores a null list. Otherwise it writes deviceIdTmp into every fence, then sets the list on
     * each cached device whose id matches deviceIdTmp ignoring case. The field must be set before
     * the call because the comparison calls a method on it.
     */
    Action1<List<Fence>> saveFenceList=new Action1<List<Fence>>() {
        @Override
        public void call(List<Fence> list) {
            if (list != null) {
                for (Fence fence:list) {
                    fence.setDevice_id(deviceIdTmp);
                }
                for (Device deviceUI: DeviceModel.getInstance().getAllDeviceList()) {
                    if (deviceIdTmp.equalsIgnoreCase(deviceUI.getDevice_id())){
                        deviceUI.setFenceList(list);
                    }

                }


            }
        }
    };

    /**
     * The deviceId argument replaces any device id copied from fence and is also the request key.
     * A null fence returns with no request and no callback.
     */
    public void addFence(Fence fence,String deviceId,DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (fence == null) {
            return;
        }

        FenceEntity fenceEntity = new FenceEntity();
        NetUtil.copyPriperties(fence, fenceEntity);
        fenceEntity.setDevice_id(deviceId);

        fenceRepository.addT(fenceEntity, FenceEntity.class,deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * Same as addFence, but sent as an update: deviceId overrides the copied id and keys the
     * request.
     */
    public void updateFence(Fence fence,String deviceId,DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (fence == null) {
            return;
        }

        FenceEntity fenceEntity = new FenceEntity();
        NetUtil.copyPriperties(fence, fenceEntity);
        fenceEntity.setDevice_id(deviceId);

        fenceRepository.updateT(fenceEntity, FenceEntity.class,deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * Unlike add and update, the entity keeps whatever device id the copy gave it. deviceId and
     * the fence's own id go to the repository as separate arguments.
     */
    public void deleteFence(Fence fence,String deviceId,DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (fence == null) {
            return;
        }

        FenceEntity contactEntity = new FenceEntity();
        NetUtil.copyPriperties(fence, contactEntity);


        fenceRepository.deleteT(contactEntity,deviceId, contactEntity.getFence_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

}
