/*
 * Holds one page of a device's activity with plain accessors. start_time, end_time, page_size,
 * page_token and delete_type can only be set, total and new_page_token can only be read, and
 * device_id and activity have both.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.ActEntity;

import java.util.List;

/**
 * A page of hourly activity of a device. The reply of activity/{device_id} is parsed straight into
 * this class, so the field names are the JSON keys.
 */
public class ActInfo extends BaseUiEntity {
    private String device_id;
    private long start_time;
    private long end_time;
    private int page_size;
    private String page_token;
    private String new_page_token;
    private int total;
    private int delete_type;
    /**
     * No default list: null until set or filled from a reply.
     */
    private List<ActEntity> activity;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setPage_token(String page_token) {
        this.page_token = page_token;
    }

    /**
     * Only a getter: its value comes from the parsed reply, separate from the page_token that is
     * set.
     */
    public String getNew_page_token() {
        return new_page_token;
    }

    public int getTotal() {
        return total;
    }

    public void setDelete_type(int delete_type) {
        this.delete_type = delete_type;
    }

    /**
     * May return null, since the field has no default.
     */
    public List<ActEntity> getActivity() {
        return activity;
    }

    public void setActivity(List<ActEntity> activity) {
        this.activity = activity;
    }
}
