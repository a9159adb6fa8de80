/*
 * Pairs a device id with its type code. device_type is an Integer, not int, so it stays null when
 * the JSON lacks the key; callers that unbox it must check first.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * A device id with its DeviceType value.
 */
public class DeviceIdTypeEntity {
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("device_type")
    private Integer device_type;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public Integer getDevice_type() {
        return device_type;
    }

    public void setDevice_type(Integer device_type) {
        this.device_type = device_type;
    }
}
