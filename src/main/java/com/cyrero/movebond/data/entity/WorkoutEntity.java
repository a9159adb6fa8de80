/*
 * Maps a workout payload to and from JSON through Gson, with each field bound to its key by
 * @SerializedName and plain getters and setters that do no checks. It holds a device id and a uid,
 * a time window, token paging fields, delete fields and a list of WorkoutInfoEnity records. It
 * differs from the sleep and timeline entities in two ways: uid, not device_id, is the entity id
 * handed to BaseEntity, and the workout list starts as an empty ArrayList.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.WorkoutInfoEnity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorkoutEntity extends BaseEntity{


    @SerializedName("device_id")
    private String device_id;

    @SerializedName("uid")
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<WorkoutInfoEnity> getWorkout() {
        return workout;
    }

    public void setWorkout(List<WorkoutInfoEnity> workout) {
        this.workout = workout;
    }

    @SerializedName("workout")
    private List<WorkoutInfoEnity> workout = new ArrayList<WorkoutInfoEnity>();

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

    public String getNew_page_token() {
        return new_page_token;
    }

    public void setNew_page_token(String new_page_token) {
        this.new_page_token = new_page_token;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Primitive fields read 0 when their key is missing from the JSON.
     */
    @SerializedName("start_time")
    private long start_time;

    @SerializedName("end_time")
    private long end_time;

    @SerializedName("page_token")
    private String page_token;

    @SerializedName("page_size")
    private int page_size;

    @SerializedName("new_page_token")
    private String new_page_token;

    @SerializedName("total")
    private int total;

    @SerializedName("delete_type")
    private int delete_type;

    public List<Long> getDelete_check_times() {
        return delete_check_times;
    }

    public void setDelete_check_times(List<Long> delete_check_times) {
        this.delete_check_times = delete_check_times;
    }

    public int getDelete_type() {
        return delete_type;
    }

    public void setDelete_type(int delete_type) {
        this.delete_type = delete_type;
    }

    @SerializedName("delete_check_times")
    private List<Long> delete_check_times;
    @Override
    public String getEntityDefaultFileName() {
        return WorkoutEntity.class.getSimpleName();
    }



    @Override
    public String getEntityId() {
        // The entity id is uid, so an object with only device_id set reports a null id.
        return uid;
    }

    @Override
    public String GetListTURL() {
        return "workout/{$1}";
    }

    @Override
    public String GetTURL() {
        return "workout/{$1}";
    }
}
