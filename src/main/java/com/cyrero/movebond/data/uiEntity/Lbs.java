/*
 * Holds a device id, a start and end time, and one timestamped position; only the id is readable
 * here.
 */
package com.cyrero.movebond.data.uiEntity;

/**
 * A location of a device.
 */
public class Lbs extends BaseUiEntity {
    private String device_id;
    private long start;
    private long end;
    private double latitude;
    private double longitude;
    private long time;

    public String getDevice_id() {
        return device_id;
    }
}
