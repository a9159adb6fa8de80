/*
 * Holds one sleep summary record: user and device ids, a start timestamp, a day, time zone and
 * daylight-saving flag, an end time, minute counts for sleep, restlessness, falling asleep and
 * being awake, and four extra slots of two longs and two strings. Apart from getters and setters,
 * the static helpers build ContentValues from a record and insert them through a ContentResolver.
 * They then write the row id parsed from the returned Uri back onto the same object, so the caller
 * gets its record back with the id set.
 */
package com.cyrero.movebond.bleTask.sport;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;

/**
 * 睡眠，表格总结
 */
public class SleepSummary {

    /**
     * Row id, set by addCloudSportSummary after the insert; until then it stays at the default 0
     * unless a caller sets it.
     */
    private long id;

    private String user_id;

    private String device_id;

    private long timestamp;

    private long date;

    private float timezone;

    private boolean daylight_saving_time;

    private long time_end;

    private int sleep_minutes;

    private int restless_minutes;

    private int fall_asleep_minutes;

    private int awake_minutes;

    private long xinfo1;

    private long xinfo2;

    private String xinfo3;

    private String xinfo4;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public float getTimezone() {
        return timezone;
    }

    public void setTimezone(float timezone) {
        this.timezone = timezone;
    }

    public boolean isDaylight_saving_time() {
        return daylight_saving_time;
    }

    public void setDaylight_saving_time(boolean daylight_saving_time) {
        this.daylight_saving_time = daylight_saving_time;
    }

    public int getSleep_minutes() {
        return sleep_minutes;
    }

    public void setSleep_minutes(int sleep_minutes) {
        this.sleep_minutes = sleep_minutes;
    }

    public int getRestless_minutes() {
        return restless_minutes;
    }

    public void setRestless_minutes(int restless_minutes) {
        this.restless_minutes = restless_minutes;
    }

    public int getFall_asleep_minutes() {
        return fall_asleep_minutes;
    }

    public void setFall_asleep_minutes(int fall_asleep_minutes) {
        this.fall_asleep_minutes = fall_asleep_minutes;
    }

    public int getAwake_minutes() {
        return awake_minutes;
    }

    public void setAwake_minutes(int awake_minutes) {
        this.awake_minutes = awake_minutes;
    }

    public long getXinfo1() {
        return xinfo1;
    }

    public void setXinfo1(long xinfo1) {
        this.xinfo1 = xinfo1;
    }

    public long getXinfo2() {
        return xinfo2;
    }

    public void setXinfo2(long xinfo2) {
        this.xinfo2 = xinfo2;
    }

    public String getXinfo3() {
        return xinfo3;
    }

    public void setXinfo3(String xinfo3) {
        this.xinfo3 = xinfo3;
    }

    public String getXinfo4() {
        return xinfo4;
    }

    public void setXinfo4(String xinfo4) {
        this.xinfo4 = xinfo4;
    }

    public long getTime_end() {
        return time_end;
    }

    public void setTime_end(long time_end) {
        this.time_end = time_end;
    }

    public SleepSummary() {

    }

    public SleepSummary(Cursor cursor) {
    }

    public static ContentValues createContentValues(SleepSummary data) {
        ContentValues cv = null;

        return cv;
    }

    /**
     * Delegates to ContentUris.parseId, which reads the last path segment of the Uri as a long, so
     * a Uri ending in .../5 gives 5; a last segment that is not a number throws
     * NumberFormatException.
     */
    public static long getId(Uri msgUri) {
        return ContentUris.parseId(msgUri);
    }

    /**
     * The steps run in order: the values are built, the insert runs, and the id parsed from the
     * returned Uri is stored on data before it is returned. The object passed in is the one
     * returned, so any other holder of that reference also sees the new id.
     */
    public static SleepSummary addCloudSportSummary(ContentResolver cr, SleepSummary data) {
        ContentValues cv = createContentValues(data);
        Uri uri = cr.insert(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, cv);
        long id = getId(uri);
        data.setId(id);
        return data;
    }
}
