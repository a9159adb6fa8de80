/*
 * Ties the device-settings API interface to the shared RestApiImpl base typed to
 * DeviceSettingsEntity; it declares no requests of its own and only passes the context and mapper
 * up.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.net.IDeviceSettingsApi;

public class DeviceSettingsApiImpl extends RestApiImpl<DeviceSettingsEntity> implements IDeviceSettingsApi {
    public DeviceSettingsApiImpl(Context context, EntityJsonMapper<DeviceSettingsEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }
}
