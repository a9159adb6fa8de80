/*
 * Device settings over the network, using only the inherited REST calls; the local settings lookup
 * is not served here.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDeviceSettingsDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.net.IRestApi;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;

import rx.Observable;

public class CloudDeviceSettingsEntityDataSource extends CloudEntityDataSource<DeviceSettingsEntity> implements IDeviceSettingsDataSource {
    public CloudDeviceSettingsEntityDataSource(IRestApi<DeviceSettingsEntity> api, IEntityCache<DeviceSettingsEntity> entityCacheFactory) {
        super(api, entityCacheFactory);
    }


    /**
     * Returns null rather than an Observable, so a caller must check before subscribing; the id
     * argument is unused.
     */
    @Override
    public Observable<DeviceSettings> getLocalDeviceSettingsById(String accountId) {
        return null;
    }
}
