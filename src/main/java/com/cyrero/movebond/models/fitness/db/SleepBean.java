/*
 * Holds one sleep record: automatically recorded and manually edited start and end times, a sleep
 * type, a duration, minute counts for total, deep and light sleep, and an index among the records.
 * Every field has a plain getter and setter and no check on range or order, so callers must keep
 * values such as start before end consistent themselves. compareTo orders beans by
 * total_sleep_minutes alone, so sorting a list puts the record with the least actual sleep first.
 * toString prints every field for logging.
 */
package com.cyrero.movebond.models.fitness.db;

/**
 * <p/>
 * 睡眠数据bean
 */
public class SleepBean implements Comparable<SleepBean>{
    private long date;           //归于哪一天，睡觉起始时间
    private long start_time;     //自动记录的开始时间
    private long end_time;       //自动记录的结束时间
    private long edit_start;     //手动编辑的开始时间
    private long edit_end;       //手动编辑的结束时间
    private int sleep_type;     //睡眠类型
    private long duration;              //睡眠时长
    private int total_sleep_minutes;    //总的实际睡眠时间
    private int position;               //睡眠数据在所有手表记录的睡眠数据中的索引位置
    private int deep_minutes;          //深睡时间
    private int light_minutes;         //浅睡时间

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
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

    public int getSleep_type() {
        return sleep_type;
    }

    public void setSleep_type(int sleep_type) {
        this.sleep_type = sleep_type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTotal_sleep_minutes() {
        return total_sleep_minutes;
    }

    public void setTotal_sleep_minutes(int total_sleep_minutes) {
        this.total_sleep_minutes = total_sleep_minutes;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDeep_minutes() {
        return deep_minutes;
    }

    public void setDeep_minutes(int deep_minutes) {
        this.deep_minutes = deep_minutes;
    }

    public int getLight_minutes() {
        return light_minutes;
    }

    public void setLight_minutes(int light_minutes) {
        this.light_minutes = light_minutes;
    }

    public long getEdit_start() {
        return edit_start;
    }

    public void setEdit_start(long edit_start) {
        this.edit_start = edit_start;
    }

    public long getEdit_end() {
        return edit_end;
    }

    public void setEdit_end(long edit_end) {
        this.edit_end = edit_end;
    }

    //按照总的实际睡眠时间排序
    @Override
    public int compareTo(SleepBean sleepBean) {
        // Ascending by total sleep minutes: 300 against 420 gives -120, so the 300-minute bean
        // sorts first. Equal totals give 0 even when every other field differs, so sorted order
        // among such beans depends on the sort's stability.
        return this.total_sleep_minutes - sleepBean.total_sleep_minutes;
    }

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order, edit times included, with raw numbers and
        // no date formatting.
        return "SleepBean{" +
                "date=" + date +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", edit_start=" + edit_start +
                ", edit_end=" + edit_end +
                ", sleep_type=" + sleep_type +
                ", duration=" + duration +
                ", total_sleep_minutes=" + total_sleep_minutes +
                ", position=" + position +
                ", deep_minutes=" + deep_minutes +
                ", light_minutes=" + light_minutes +
                '}';
    }
}
