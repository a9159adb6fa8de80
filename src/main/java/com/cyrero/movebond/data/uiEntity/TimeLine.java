/*
 * Holds a device's timeline query and reply: time window, page size, page tokens, total, a page
 * number, the timeline entries and delete settings; only device_id has a setter.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.TimeLineInfoEntity;

import java.util.List;

/**
 * A page of the timeline of a device.
 */
public class TimeLine extends BaseUiEntity {
    private String device_id;
    private long start_time;
    private long end_time;
    private int page_size;
    private String page_token;
    private String new_page_token;
    private int total;
    private int page;
    private List<TimeLineInfoEntity> timeline;
    private int delete_type;
    private List<Long> delete_check_times;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
