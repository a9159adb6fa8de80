/*
 * Maps a bound device's identity, network, owner and profile fields through Gson's snake_case
 * keys. It gives the cache key and REST paths through the BaseEntity hooks. Only device_id,
 * device_model and last_uid can be set from Java; the rest arrive by parsing. Because last_uid
 * changes the single-item URL, a value left set stays in every later item URL of this object until
 * it is set back to null.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a device bound to the account.
 */
public class DeviceEntity extends BaseEntity {
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("device_model")
    private String device_model;
    @SerializedName("bluetooth_address")
    private String bluetooth_address;
    @SerializedName("mac_address")
    private String mac_address;
    @SerializedName("active")
    private boolean active;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("number")
    private String number;
    @SerializedName("phone_number")
    private String phone_number;
    @SerializedName("profile")
    private String profile;
    @SerializedName("gender")
    private String gender;
    /**
     * An int here, while AccountEntity keeps height as a float.
     */
    @SerializedName("height")
    private int height;
    @SerializedName("weight")
    private int weight;
    @SerializedName("birthday")
    private long birthday;
    @SerializedName("firmware_version")
    private String firmware_version;
    @SerializedName("kernel_version")
    private String kernel_version;
    @SerializedName("ip_address")
    private String ip_address;
    /**
     * Sent in the item URL's query rather than only in the body, so it reaches the server on a
     * bodiless delete.
     */
    @SerializedName("last_uid")
    private String last_uid;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setLast_uid(String last_uid) {
        this.last_uid = last_uid;
    }

    @Override
    public String getEntityId() {
        // device_id doubles as the cache key, so an entity without one has a null key.
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return DeviceEntity.class.getSimpleName();
    }

    /**
     * A delete sends no body, so the uid that last owned the device goes into the query when set.
     */
    @Override
    public String GetTURL() {
        // For example, last_uid "u1" gives device/{$1}?last_uid=u1. The value is appended exactly
        // as stored, with no URL encoding.
        if (last_uid != null) {
            return "device/{$1}?last_uid=" + last_uid;
        }
        return "device/{$1}";
    }

    /**
     * The devices of the user the access token names.
     */
    @Override
    public String GetListTURL() {
        return "device";
    }
}
