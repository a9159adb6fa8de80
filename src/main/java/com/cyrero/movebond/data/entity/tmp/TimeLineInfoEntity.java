/*
 * Type code with start and end times; with no accessors, only Gson reads or writes these fields by
 * reflection.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a device's timeline.
 */
public class TimeLineInfoEntity {
    @SerializedName("type")
    private int type;
    @SerializedName("start_time")
    private long start_time;
    @SerializedName("end_time")
    private long end_time;
}
