/*
 * Maps a timeline payload for one device to and from JSON through Gson, binding each field to its
 * key with @SerializedName. Besides the time window, it carries token paging (page_token,
 * page_size, new_page_token, total), a separate int page field, a list of TimeLineInfoEntity
 * records and the delete fields. Unlike the other entities, its list template differs from its
 * single-item template: the list path sits under activity and the single path under timeline.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.TimeLineInfoEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeLineEntity extends BaseEntity{


    @SerializedName("device_id")
    private String device_id;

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

    /**
     * page is a plain int kept apart from the token fields, and a missing key leaves it at 0.
     */
    @SerializedName("page")
    private int page;

    public List<TimeLineInfoEntity> getTimeline() {
        return timeline;
    }

    public void setTimeline(List<TimeLineInfoEntity> timeline) {
        this.timeline = timeline;
    }

    /**
     * Null when the JSON has no timeline key, since the field has no initializer.
     */
    @SerializedName("timeline")
    private List<TimeLineInfoEntity> timeline;

    @SerializedName("delete_type")
    private int delete_type;

    @SerializedName("delete_check_times")
    private List<Long> delete_check_times;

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

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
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

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public String getPage_token() {
        return page_token;
    }

    public void setPage_token(String page_token) {
        this.page_token = page_token;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }


    @Override
    public String getEntityId() {
        // The device id serves as entity id, so it is null until it is set or parsed.
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return TimeLineEntity.class.getSimpleName();
    }

    public String GetListTURL() {
        // Here {$1} sits in the middle of the path, but in GetTURL it is the last segment, so code
        // that fills the placeholder must not assume it comes last.
        return "activity/{$1}/timeline";
    }

    @Override
    public String GetTURL() {
        return "timeline/{$1}";
    }

}
