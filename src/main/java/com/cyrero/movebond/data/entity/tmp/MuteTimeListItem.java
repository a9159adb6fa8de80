/*
 * Holds an enable flag and a start/end pair mapped by Gson, each with a getter and setter, and
 * toString prints all three. The fields are primitives, so a missing key reads as false or 0.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * One do-not-disturb period of the device settings.
 */
public class MuteTimeListItem {
    @SerializedName("enable")
    private boolean enable;
    @SerializedName("start")
    private long start;
    @SerializedName("end")
    private long end;

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Boxes the primitive field into a Long, so this never returns null; absent JSON gives 0L.
     */
    public Long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "MuteTimeListItem{" +
                "enable=" + enable +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
