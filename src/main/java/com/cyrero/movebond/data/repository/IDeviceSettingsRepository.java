/*
 * Device settings repository; besides the generic calls, it reads locally stored settings by a
 * bare device id string.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;

import rx.Observable;

public interface IDeviceSettingsRepository extends IDataRepository<DeviceSettingsEntity> {

    Observable<DeviceSettings> getLocalDeviceSettingsById(String deviceId);
}
