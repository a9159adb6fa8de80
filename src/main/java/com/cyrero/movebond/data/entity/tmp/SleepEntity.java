/*
 * Plain Gson model with a getter and setter for every field except device_id, which only has a
 * setter. All times are primitive longs, so any key missing from a reply reads as 0 rather than
 * null. The class has no base type, so it carries no entity id or URL template. The band's pair
 * and the user-adjusted pair sit side by side, and nothing here links or validates one against the
 * other.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * One sleep record of a device (sleep/{device_id}). start_time and end_time are the band's times,
 * the _adjust pair holds the bed and wake time the user corrected.
 */
public class SleepEntity {
    @SerializedName("user_id")
    private String user_id;
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("sleepType")
    private int sleepType;
    @SerializedName("date")
    private long date;
    @SerializedName("start_time")
    private long start_time;
    @SerializedName("end_time")
    private long end_time;
    @SerializedName("watchType")
    private int watchType;
    /**
     * A missing adjustment reads as 0, so code choosing between the adjusted and band times cannot
     * tell "not adjusted" from a stored zero using this field alone.
     */
    @SerializedName("start_time_adjust")
    private long start_time_adjust;
    @SerializedName("end_time_adjust")
    private long end_time_adjust;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Write-only in code; the value reaches the JSON only through Gson reading the field.
     */
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public long getStart_time_adjust() {
        return start_time_adjust;
    }

    public void setStart_time_adjust(long start_time_adjust) {
        this.start_time_adjust = start_time_adjust;
    }

    public long getEnd_time_adjust() {
        return end_time_adjust;
    }

    public void setEnd_time_adjust(long end_time_adjust) {
        this.end_time_adjust = end_time_adjust;
    }
}
