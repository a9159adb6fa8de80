/*
 * Extends the generic contract for DeviceSettingsEntity with a local read keyed by the device id
 * string. DeviceSettingsEntity also uses that id as its entity id.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;

import rx.Observable;

public interface IDeviceSettingsDataSource extends IEntityDataSource<DeviceSettingsEntity> {

    Observable<DeviceSettings> getLocalDeviceSettingsById(String deviceId);
}
