/*
 * Carries a query for a device's health records and the paged reply in one object. The request
 * holds device_id, the start_time to end_time range, page_size and page_token; the reply adds
 * new_page_token and total. Only device_id can be set from Java, so the range and paging values
 * are filled by Gson. delete_type and delete_check_times have no accessors at all. The item and
 * list paths are both health/{$1}.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a page of health records of a device, with the time range, paging and delete fields.
 */
public class HealthInfoEntity extends BaseEntity {
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("start_time")
    private long start_time;
    /**
     * start_time and end_time are longs, with no rule in this class tying them together; an end
     * before the start is not rejected here.
     */
    @SerializedName("end_time")
    private long end_time;
    @SerializedName("page_size")
    private int page_size;
    @SerializedName("page_token")
    private String page_token;
    /**
     * No getter exists for new_page_token or total, so a caller can reach the next-page token only
     * through Gson, not through this object.
     */
    @SerializedName("new_page_token")
    private String new_page_token;
    @SerializedName("total")
    private int total;
    @SerializedName("delete_type")
    private int delete_type;
    @SerializedName("delete_check_times")
    private List<Long> delete_check_times;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getPage_size() {
        return page_size;
    }

    public String getPage_token() {
        return page_token;
    }

    @Override
    public String getEntityId() {
        // Every page of the same device has the same entity id.
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return HealthInfoEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        return "health/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "health/{$1}";
    }
}
