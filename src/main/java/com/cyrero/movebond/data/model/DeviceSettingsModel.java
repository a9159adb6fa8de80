/*
 * Process-wide model that fetches, reads locally and updates the settings of one device at a time
 * through the settings repository, doing the work on io threads and delivering on the Android main
 * thread. Fetched and successfully updated settings are also set on every cached device in
 * DeviceModel whose id matches ignoring case. saveDeviceSettings does this, and DeviceModel's
 * eager loaders reuse it. initModel must run before getInstance, and DeviceModel must be
 * initialised before any result is saved.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IDeviceSettingsRepository;
import com.cyrero.movebond.data.repository.impl.DeviceSettingsRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeviceSettingsModel extends BaseModel {
    private static DeviceSettingsModel dataModel = null;
    IDeviceSettingsRepository deviceSettingsRepository;


    private DeviceSettingsModel(Context context) {
        super();
        deviceSettingsRepository = new DeviceSettingsRepositoryImpl(context);
    }

    /**
     * Throws UnsupportedOperationException until initModel has created the instance.
     */
    public static DeviceSettingsModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the DeviceSettingsModel initialization");
        }
        return dataModel;
    }

    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new DeviceSettingsModel(context);
        }
    }

    /**
     * Reads the settings already held on the account's selected device, without any request.
     */
    public DeviceSettings getCurrentDeviceSettings() {

        return (AccountModel.getInstance().getCurrentAccount().getSelectDevice().getDeviceSettings());
    }

    /**
     * A null id returns with no request and no callback to the subscriber.
     */
    public void getDeviceSettings(String deviceId, DefaultSubscriber<DeviceSettings> defaultSubscriber) {
        if (deviceId == null) {
            return;
        }

        DeviceSettingsEntity deviceEntity = new DeviceSettingsEntity();
        deviceEntity.setDevice_id(deviceId);

        deviceSettingsRepository.getT(deviceEntity, DeviceSettingsEntity.class, DeviceSettings.class, deviceEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .doOnNext(saveDeviceSettings)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * Reads the local copy only. Unlike getDeviceSettings, it neither updates the cached devices
     * nor checks the id for null.
     */
    public void getLocalDeviceSettings(String deviceId, DefaultSubscriber<DeviceSettings> defaultSubscriber) {

        deviceSettingsRepository.getLocalDeviceSettingsById(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }


    /**
     * On a reply with error_id 0, the passed settings object, not a server copy, is set on every
     * cached device with the same id. Any other error id leaves the cache as it was, and the
     * subscriber receives the status either way.
     */
    public void updateDeviceSettings(DeviceSettings deviceSettings, DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (deviceSettings == null) {
            return;
        }

        DeviceSettingsEntity deviceEntity = new DeviceSettingsEntity();
        NetUtil.copyPriperties(deviceSettings, deviceEntity);

        deviceSettingsRepository.updateT(deviceEntity, DeviceSettingsEntity.class, deviceSettings.getDevice_id())
                .subscribeOn(Schedulers.io())
                .doOnNext((netStatus) -> {
                    if (netStatus.getError_id() == 0) {
                        for (Device device : DeviceModel.getInstance().getAllDeviceList()) {
                            if (deviceSettings.getDevice_id().equalsIgnoreCase(device.getDevice_id())) {
                                device.setDeviceSettings(deviceSettings);
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }



    /**
     * Ignores null settings and any reply whose error_id is not 0. Otherwise it sets the object on
     * each cached device with a matching id, not just the first.
     */
    Action1<DeviceSettings> saveDeviceSettings=new Action1<DeviceSettings>() {
        @Override
        public void call(DeviceSettings deviceSettings) {
            if (deviceSettings != null) {
                if (deviceSettings.getError_id()==0){
                    for (Device device: DeviceModel.getInstance().getAllDeviceList()) {
                        if (deviceSettings.getDevice_id().equalsIgnoreCase(device.getDevice_id())){
                            device.setDeviceSettings(deviceSettings);
                        }
                    }
                }
            }

        }
    };

}
