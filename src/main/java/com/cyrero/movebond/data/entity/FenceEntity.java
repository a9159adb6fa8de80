package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a geo fence of a kid watch.
 */
public class FenceEntity extends BaseEntity {
    @SerializedName("fence_id")
    private String fence_id;
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("name")
    private String name;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("radius")
    private int radius;

    public String getFence_id() {
        return fence_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    @Override
    public String getEntityId() {
        return fence_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return FenceEntity.class.getSimpleName();
    }

    /**
     * {$1} is the device id. An item that has its id addresses itself under the list.
     */
    @Override
    public String GetTURL() {
        if (fence_id != null) {
            return "device/{$1}/fences/" + fence_id;
        }
        return "device/{$1}/fences";
    }

    @Override
    public String GetListTURL() {
        return "device/{$1}/fences";
    }
}
