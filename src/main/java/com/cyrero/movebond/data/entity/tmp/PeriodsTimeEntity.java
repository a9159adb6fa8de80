package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * A time period of the device settings (inactivity reminder, do not disturb).
 */
public class PeriodsTimeEntity {
    @SerializedName("start")
    private long start;
    @SerializedName("end")
    private long end;

    @Override
    public String toString() {
        return "PeriodsTimeEntity{" +
                "start=" + start +
                ", end=" + end +
                '}';
    }
}
