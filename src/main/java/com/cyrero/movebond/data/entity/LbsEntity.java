/*
 * Gson model of one device's location: the @SerializedName keys fix the JSON names, and since
 * latitude, longitude and time have no accessors here, Gson fills and reads them by reflection.
 * Only device_id can be set in code; start and end are read-only. getEntityId returns device_id,
 * and both URL templates are the same string with one {$1} slot.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a location of a device. start and end bound a history query.
 */
public class LbsEntity extends BaseEntity {
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("start")
    private long start;
    @SerializedName("end")
    private long end;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("time")
    private long time;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return LbsEntity.class.getSimpleName();
    }

    /**
     * The latest location of the device.
     */
    @Override
    public String GetTURL() {
        return "device/{$1}/location";
    }

    /**
     * Same template as GetTURL, so a change of path must be made in both.
     */
    @Override
    public String GetListTURL() {
        return "device/{$1}/location";
    }
}
