/*
 * Sport type, start and end times and step, calorie and distance totals, with no accessors, so
 * only Gson reads or writes these fields by reflection.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * One workout of a device.
 */
public class WorkoutInfoEnity {
    @SerializedName("sportType")
    private int sportType;
    @SerializedName("start_time")
    private long start_time;
    @SerializedName("end_time")
    private long end_time;
    @SerializedName("total_steps")
    private int total_steps;
    @SerializedName("total_calories")
    private int total_calories;
    @SerializedName("total_distance")
    private float total_distance;
}
