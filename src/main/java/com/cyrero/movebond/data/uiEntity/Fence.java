package com.cyrero.movebond.data.uiEntity;

/**
 * A geo fence of a kid watch.
 */
public class Fence extends BaseUiEntity {
    private String fence_id;
    private String device_id;
    private String name;
    private double latitude;
    private double longitude;
    private int radius;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
