/*
 * Network access for DeviceSettingsEntity, using only the generic IRestApi calls.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.DeviceSettingsEntity;

public interface IDeviceSettingsApi extends IRestApi<DeviceSettingsEntity> {
}
