/*
 * Maps a sleep payload for one device to and from JSON through Gson, with each field bound to its
 * key by @SerializedName and plain getters and setters that do no checks. One object holds the
 * user and device ids, a time window, token paging fields, delete fields and a list of SleepEntity
 * records. Its BaseEntity hooks return the device id as entity id, the simple class name as
 * default file name, and the same URL template for list and single access.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SleepInfoEntity extends BaseEntity{


    @SerializedName("user_id")
    private String user_id;

    @SerializedName("device_id")
    private String device_id;

    /**
     * Primitive fields like this one read 0 when their key is missing from the JSON, so an absent
     * value looks the same as an explicit 0.
     */
    @SerializedName("start_time")
    private long start_time;

    @SerializedName("end_time")
    private long end_time;

    @SerializedName("sleepType")
    private int sleepType;

    @SerializedName("delete_type")
    private int delete_type;

    @SerializedName("date")
    private long date;

    @SerializedName("watchType")
    private int watchType;

    @SerializedName("page_token")
    private String page_token;

    @SerializedName("page_size")
    private int page_size;

    @SerializedName("new_page_token")
    private String new_page_token;

    @SerializedName("total")
    private int total;

    /**
     * This list is null, not empty, when the JSON lacks this key, because the field has no
     * initializer.
     */
    @SerializedName("delete_check_times")
    private List<Long> delete_check_times;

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

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public String getPage_token() {
        return page_token;
    }

    public void setPage_token(String page_token) {
        this.page_token = page_token;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getNew_page_token() {
        return new_page_token;
    }

    public void setNew_page_token(String new_page_token) {
        this.new_page_token = new_page_token;
    }

    public List<SleepEntity> getSleep() {
        return sleep;
    }

    public void setSleep(List<SleepEntity> sleep) {
        this.sleep = sleep;
    }

    /**
     * Java allows this field to be declared after its accessors, and Gson finds it by its
     * annotation, not by its position.
     */
    @SerializedName("sleep")
    private List<SleepEntity> sleep;

    public int getDelete_type() {
        return delete_type;
    }

    public void setDelete_type(int delete_type) {
        this.delete_type = delete_type;
    }

    public List<Long> getDelete_check_times() {
        return delete_check_times;
    }

    public void setDelete_check_times(List<Long> delete_check_times) {
        this.delete_check_times = delete_check_times;
    }

    @Override
    public String getEntityId() {
        // The entity id is device_id rather than user_id, so it is null until setDevice_id or
        // parsing fills it.
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        // Renaming the class changes this default file name.
        return SleepInfoEntity.class.getSimpleName();
    }

    /**
     * Returns the same template as GetTURL, and {$1} is not filled in here.
     */
    public String GetListTURL() {
        return "sleep/{$1}";
    }

    @Override
    public String GetTURL() {
        return "sleep/{$1}";
    }

}
