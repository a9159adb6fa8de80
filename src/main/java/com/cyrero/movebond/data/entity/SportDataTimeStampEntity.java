/*
 * Holds one latest-upload timestamp per data kind for a device: workout, sleep, activity, health,
 * timeline and health summary. Each field is mapped to its JSON key by @SerializedName for Gson.
 * The timestamp fields are public and also have getters and setters, so code may write them either
 * way with the same effect. BaseEntity gets the device id as entity id, the simple class name as
 * default file name, and one URL template for both single and list access.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

public class SportDataTimeStampEntity extends  BaseEntity{
    /**
     * Gson can build the object through this explicit no-arg constructor, and every timestamp
     * stays 0 until the JSON supplies one.
     */
    public SportDataTimeStampEntity() {

    }

    @SerializedName("device_id")
    private String device_id ;


    /**
     * Each timestamp is a primitive long, so an absent JSON key and an explicit 0 read the same.
     */
    @SerializedName("workout_data_latest_upload_timestamp")
    public long workout_data_latest_upload_timestamp;

    @SerializedName("sleep_latest_upload_timestamp")
    public long sleep_latest_upload_timestamp;

    @SerializedName("activity_latest_upload_timestamp")
    public long activity_latest_upload_timestamp;

    @SerializedName("health_latest_upload_timestamp")
    public long health_latest_upload_timestamp;

    @SerializedName("timeline_data_latest_upload_timestamp")
    public long timeline_data_latest_upload_timestamp;

    /**
     * Unlike the other timestamps, this one has no getter or setter and is reached only through
     * the public field.
     */
    @SerializedName("healthsummary_data_latest_upload_timestamp")
    public long healthsummary_data_latest_upload_timestamp;

    @Override
    public String getEntityId() {
        // Null until setDevice_id or parsing sets device_id.
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return SportDataTimeStampEntity.class.getSimpleName();
    }


    public String getDevice_id() {
        return device_id;
    }

    public long getWorkout_data_latest_upload_timestamp() {
        return workout_data_latest_upload_timestamp;
    }

    public void setWorkout_data_latest_upload_timestamp(long workout_data_latest_upload_timestamp) {
        this.workout_data_latest_upload_timestamp = workout_data_latest_upload_timestamp;
    }

    public long getSleep_latest_upload_timestamp() {
        return sleep_latest_upload_timestamp;
    }

    public void setSleep_latest_upload_timestamp(long sleep_latest_upload_timestamp) {
        this.sleep_latest_upload_timestamp = sleep_latest_upload_timestamp;
    }

    public long getActivity_latest_upload_timestamp() {
        return activity_latest_upload_timestamp;
    }

    public void setActivity_latest_upload_timestamp(long activity_latest_upload_timestamp) {
        this.activity_latest_upload_timestamp = activity_latest_upload_timestamp;
    }

    public long getHealth_latest_upload_timestamp() {
        return health_latest_upload_timestamp;
    }

    public void setHealth_latest_upload_timestamp(long health_latest_upload_timestamp) {
        this.health_latest_upload_timestamp = health_latest_upload_timestamp;
    }

    public long getTimeline_data_latest_upload_timestamp() {
        return timeline_data_latest_upload_timestamp;
    }

    public void setTimeline_data_latest_upload_timestamp(long timeline_data_latest_upload_timestamp) {
        this.timeline_data_latest_upload_timestamp = timeline_data_latest_upload_timestamp;
    }

    public String GetListTURL() {
        return "timestamp/{$1}";
    }

    @Override
    public String GetTURL() {
        return "timestamp/{$1}";
    }

}
