package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for a reply whose list sits under "devices"; getListT returns it to BaseListEntity
 * callers, or null if absent.
 */
public class DeviceListEntity extends BaseListEntity<DeviceEntity> {
    @SerializedName("devices")
    private List<DeviceEntity> devices;

    @Override
    public List<DeviceEntity> getListT() {
        return devices;
    }
}
