/*
 * Holds a uid with its token, a current device entry and lists of uids and device entries as a
 * Gson-mapped entity with a fixed identity; the two list getters create empty lists on demand so
 * they never return null.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.DeviceIdTypeEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CurrentUidEntity extends BaseEntity {
    @SerializedName("uid")
    private String uid;
    @SerializedName("token")
    private String token;
    @SerializedName("uid_list")
    private List<String> uid_list;
    /**
     * The field is current_device_id but the JSON key is device_id.
     */
    @SerializedName("device_id")
    private DeviceIdTypeEntity current_device_id;
    @SerializedName("device_id_list")
    private List<DeviceIdTypeEntity> device_id_list;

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

    public List<DeviceIdTypeEntity> getDevice_id_list() {
        // Lazily replaces null with a new stored ArrayList, so items added through the returned
        // list persist, and setting null only resets it to empty on the next get.
        if (device_id_list == null) {
            device_id_list = new ArrayList<>();
        }
        return device_id_list;
    }

    public void setDevice_id_list(List<DeviceIdTypeEntity> device_id_list) {
        this.device_id_list = device_id_list;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<String> getUid_list() {
        if (uid_list == null) {
            uid_list = new ArrayList<>();
        }
        return uid_list;
    }

    public void setUid_list(List<String> uid_list) {
        this.uid_list = uid_list;
    }

    @Override
    public String getEntityId() {
        // Returns the literal string "uid", not the uid field, so every instance has the same
        // entity id.
        return "uid";
    }

    @Override
    public String getEntityDefaultFileName() {
        return CurrentUidEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        // No URL template; both URL methods return null.
        return null;
    }

    @Override
    public String GetListTURL() {
        return null;
    }
}
