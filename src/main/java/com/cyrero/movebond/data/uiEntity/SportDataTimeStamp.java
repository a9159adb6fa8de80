/*
 * Holds one latest-upload timestamp per kind of data for a device: workout, sleep, activity,
 * health, timeline and health summary. Only the sleep and activity stamps have accessors in this
 * class, and reads and writes go straight to the fields with no checks.
 */
package com.cyrero.movebond.data.uiEntity;

/**
 * The latest upload time of each kind of data of a device.
 */
public class SportDataTimeStamp extends BaseUiEntity {
    private String device_id;
    private long workout_data_latest_upload_timestamp;
    private long sleep_latest_upload_timestamp;
    private long activity_latest_upload_timestamp;
    private long health_latest_upload_timestamp;
    private long timeline_data_latest_upload_timestamp;
    private long healthsummary_data_latest_upload_timestamp;

    /**
     * Returns 0 until a value is set, since a long field starts at zero.
     */
    public long getSleep_latest_upload_timestamp() {
        return sleep_latest_upload_timestamp;
    }

    public void setSleep_latest_upload_timestamp(long sleep_latest_upload_timestamp) {
        this.sleep_latest_upload_timestamp = sleep_latest_upload_timestamp;
    }

    public long getActivity_latest_upload_timestamp() {
        return activity_latest_upload_timestamp;
    }

    /**
     * Any value is accepted as is, including zero or a time earlier than the one already stored.
     */
    public void setActivity_latest_upload_timestamp(long activity_latest_upload_timestamp) {
        this.activity_latest_upload_timestamp = activity_latest_upload_timestamp;
    }
}
