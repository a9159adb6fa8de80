/*
 * A Gson-mapped daily goal record whose entity id is the device id and whose single and list paths
 * share the dailyrecord/{$1} template; steps, distance and the two durations each have both an int
 * setter and a wider-typed one.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

public class DailyGoalInfoEntity extends BaseEntity {
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("steps")
    private long steps;
    /**
     * calories is the only int-typed goal here, with one int setter and no wider overload.
     */
    @SerializedName("calories")
    private int calories;
    @SerializedName("distance")
    private double distance;
    @SerializedName("active_duration")
    private long active_duration;
    @SerializedName("sleep_time_length")
    private long sleep_time_length;
    @SerializedName("user_id")
    private String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Widens into the long field; an int argument picks this overload over setSteps(long), with
     * the same stored value.
     */
    public void setSteps(int value) {
        this.steps = value;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    /**
     * Stores the int as a double, e.g. 5 becomes 5.0; a call with a double argument goes to
     * setDistance(double) instead.
     */
    public void setDistance(int value) {
        this.distance = value;
    }

    public void setActive_duration(int value) {
        this.active_duration = value;
    }

    /**
     * Like the other int setters, this widens without loss, so values above the int range need
     * setSleep_time_length(long).
     */
    public void setSleep_time_length(int value) {
        this.sleep_time_length = value;
    }

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getActive_duration() {
        return active_duration;
    }

    public void setActive_duration(long active_duration) {
        this.active_duration = active_duration;
    }

    public long getSleep_time_length() {
        return sleep_time_length;
    }

    public void setSleep_time_length(long sleep_time_length) {
        this.sleep_time_length = sleep_time_length;
    }

    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return DailyGoalInfoEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        return "dailyrecord/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "dailyrecord/{$1}";
    }
}
