/*
 * Reads device settings by id through the factory's local data store and returns that store's
 * Observable of DeviceSettings as it is.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IDeviceSettingsDataSource;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.repository.IDeviceSettingsRepository;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;

import rx.Observable;

public class DeviceSettingsRepositoryImpl extends DataRepositoryImpl<DeviceSettingsEntity> implements IDeviceSettingsRepository {

    public DeviceSettingsRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<DeviceSettings> getLocalDeviceSettingsById(String deviceId) {
        // The blank entity goes only to the factory; the device id is passed straight to the
        // lookup.
        DeviceSettingsEntity deviceSettingsEntity = new DeviceSettingsEntity();

        // createLocalDataStore is called instead of create, so this path asks the factory for its
        // local store by name.
        IDeviceSettingsDataSource deviceDataSourceStore = (IDeviceSettingsDataSource) dataStoreFactory.createLocalDataStore(deviceSettingsEntity);
        Observable<DeviceSettings> deviceSettingsObservable = deviceDataSourceStore.getLocalDeviceSettingsById(deviceId);

        return deviceSettingsObservable;
    }
}
