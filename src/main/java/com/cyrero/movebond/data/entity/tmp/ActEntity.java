/*
 * Plain Gson model with no base class, so it carries no entity id or URL template of its own. Most
 * fields have a getter and a setter. device_id and start_time have only setters, and sportType has
 * only a getter, so sportType can only come in from JSON. Totals are stored as plain ints and
 * floats without any unit conversion here.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * One hour of activity of a device, as uploaded to and read back from activity/{device_id}.
 * total_calories is kcal x 1000.
 */
public class ActEntity {
    @SerializedName("user_id")
    private String user_id;
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("dateHour")
    private long dateHour;
    @SerializedName("start_time")
    private long start_time;
    @SerializedName("sportType")
    private int sportType;
    @SerializedName("watchType")
    private int watchType;
    @SerializedName("total_steps")
    private int total_steps;
    /**
     * Scaled integer: 250 kcal is stored as 250000. An int tops out at 2147483647, about 2.1
     * million kcal at this scale.
     */
    @SerializedName("total_calories")
    private int total_calories;
    @SerializedName("total_distance")
    private float total_distance;
    @SerializedName("goal")
    private int goal;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * No getter pairs with this setter; the value reaches JSON only through Gson reading the
     * field.
     */
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getDateHour() {
        return dateHour;
    }

    public void setDateHour(long dateHour) {
        this.dateHour = dateHour;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    /**
     * With no setter, this is 0 unless Gson filled it from a reply carrying "sportType".
     */
    public int getSportType() {
        return sportType;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public int getTotal_steps() {
        return total_steps;
    }

    public void setTotal_steps(int total_steps) {
        this.total_steps = total_steps;
    }

    public int getTotal_calories() {
        return total_calories;
    }

    public void setTotal_calories(int total_calories) {
        this.total_calories = total_calories;
    }

    public float getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(float total_distance) {
        this.total_distance = total_distance;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }
}
