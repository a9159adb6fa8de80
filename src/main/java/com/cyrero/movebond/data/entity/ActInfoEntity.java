/*
 * Carries activity records and the query parameters around them as a Gson-mapped entity: each
 * field is bound to a JSON key by @SerializedName, and the BaseEntity overrides at the end supply
 * its identity, default file name and request path templates. The entity id is the device_id
 * field, and both URL templates are the same single-placeholder path. Fields are plain mutable
 * state with no validation; getters and setters do nothing but read and write them.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.ActEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActInfoEntity extends BaseEntity {
    /**
     * Returned by getEntityId; if it is null, the entity id is null too.
     */
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("id")
    private String id;
    @SerializedName("sportType")
    private int sportType;
    /**
     * Time fields are held as raw longs with no conversion here, so whatever the JSON carries is
     * stored unchanged.
     */
    @SerializedName("start_time")
    private long start_time;
    @SerializedName("end_time")
    private long end_time;
    @SerializedName("dateHour")
    private long dateHour;
    @SerializedName("user_id")
    private String user_id;
    /**
     * Totals are stored as received; total_distance is the only float among them, so only it can
     * keep a fractional value.
     */
    @SerializedName("total_calories")
    private int total_calories;
    @SerializedName("total_steps")
    private int total_steps;
    @SerializedName("total_distance")
    private float total_distance;
    @SerializedName("total_duration")
    private int total_duration;
    @SerializedName("action_type")
    private String action_type;
    @SerializedName("updated_timestamp")
    private long updated_timestamp;
    @SerializedName("watchType")
    private int watchType;
    @SerializedName("total")
    private int total;
    @SerializedName("goal")
    private int goal;
    /**
     * Four paging keys (page_token, page_size, page, new_page_token); the class neither checks nor
     * links them, so callers must keep them consistent.
     */
    @SerializedName("page_token")
    private String page_token;
    @SerializedName("page_size")
    private int page_size;
    /**
     * Held by reference: getActivity returns this list itself, so changes through it alter the
     * entity, and it stays null when never set.
     */
    @SerializedName("activity")
    private List<ActEntity> activity;
    /**
     * JSON keys info_1 to info_4 differ from the field names xinfo_1 to xinfo_4; renaming a field
     * leaves the JSON unchanged, while changing the annotation changes the key.
     */
    @SerializedName("info_1")
    private long xinfo_1;
    @SerializedName("info_2")
    private long xinfo_2;
    @SerializedName("info_3")
    private String xinfo_3;
    @SerializedName("info_4")
    private String xinfo_4;

    @SerializedName("page")
    private int page;
    @SerializedName("new_page_token")
    private String new_page_token;

    /**
     * delete_type and delete_check_times are plain data; the list is stored and returned by
     * reference, like activity.
     */
    @SerializedName("delete_type")
    private int delete_type;
    @SerializedName("delete_check_times")
    private List<Long> delete_check_times;

    /**
     * Setters accept any value, including null ids, without checks.
     */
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

    public long getDateHour() {
        return dateHour;
    }

    public void setDateHour(long dateHour) {
        this.dateHour = dateHour;
    }

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTotal_calories() {
        return total_calories;
    }

    public void setTotal_calories(int total_calories) {
        this.total_calories = total_calories;
    }

    public int getTotal_steps() {
        return total_steps;
    }

    public void setTotal_steps(int total_steps) {
        this.total_steps = total_steps;
    }

    public float getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(float total_distance) {
        this.total_distance = total_distance;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }

    public long getUpdated_timestamp() {
        return updated_timestamp;
    }

    public void setUpdated_timestamp(long updated_timestamp) {
        this.updated_timestamp = updated_timestamp;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public long getXinfo_1() {
        return xinfo_1;
    }

    public void setXinfo_1(long xinfo_1) {
        this.xinfo_1 = xinfo_1;
    }

    public long getXinfo_2() {
        return xinfo_2;
    }

    public void setXinfo_2(long xinfo_2) {
        this.xinfo_2 = xinfo_2;
    }

    public String getXinfo_3() {
        return xinfo_3;
    }

    public void setXinfo_3(String xinfo_3) {
        this.xinfo_3 = xinfo_3;
    }

    public String getXinfo_4() {
        return xinfo_4;
    }

    public void setXinfo_4(String xinfo_4) {
        this.xinfo_4 = xinfo_4;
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

    public List<ActEntity> getActivity() {
        return activity;
    }

    public void setActivity(List<ActEntity> activity) {
        this.activity = activity;
    }

    public String getNew_page_token() {
        return new_page_token;
    }

    public void setNew_page_token(String new_page_token) {
        this.new_page_token = new_page_token;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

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
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        // Uses the simple class name, so this returns "ActInfoEntity"; renaming the class changes
        // the result.
        return ActInfoEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        // Same template as GetListTURL, returned with the {$1} placeholder unfilled.
        return "activity/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "activity/{$1}";
    }
}
