/*
 * Reads device settings from the local entity cache by device id.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDeviceSettingsDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;

import rx.Observable;

/**
 * Adds no write path of its own; stored settings come from whatever else puts them into the same
 * cache.
 */
public class DiskDeviceSettingsDataSource extends DiskEntityDataSource<DeviceSettingsEntity> implements IDeviceSettingsDataSource {
    public DiskDeviceSettingsDataSource(IEntityCache<DeviceSettingsEntity> diskCache) {
        super(diskCache);
    }

    @Override
    public Observable<DeviceSettings> getLocalDeviceSettingsById(String deviceId) {
        // Builds a key entity holding only the device id and asks the cache directly for the
        // stored DeviceSettings. What the stream yields when nothing is stored depends on the
        // cache.
        DeviceSettingsEntity deviceSettingsEntity = new DeviceSettingsEntity();
        deviceSettingsEntity.setDevice_id(deviceId);
        return tEntityCache.get(deviceSettingsEntity, DeviceSettings.class);
    }
}
