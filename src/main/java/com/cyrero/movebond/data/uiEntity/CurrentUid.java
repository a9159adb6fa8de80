package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.DeviceIdTypeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The uid, token and device last used on this phone, kept in the local cache.
 */
public class CurrentUid extends BaseUiEntity {
    private String uid;
    private String token;
    private List<String> uid_list;
    private DeviceIdTypeEntity current_device_id;
    private List<DeviceIdTypeEntity> device_id_list;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public DeviceIdTypeEntity getCurrent_device_id() {
        return current_device_id;
    }

    public void setCurrent_device_id(DeviceIdTypeEntity current_device_id) {
        this.current_device_id = current_device_id;
    }

    /**
     * Never null; the returned list is the stored one.
     */
    public List<String> getUid_list() {
        if (uid_list == null) {
            uid_list = new ArrayList<>();
        }
        return uid_list;
    }

    /**
     * Never null; the returned list is the stored one.
     */
    public List<DeviceIdTypeEntity> getDevice_id_list() {
        if (device_id_list == null) {
            device_id_list = new ArrayList<>();
        }
        return device_id_list;
    }
}
