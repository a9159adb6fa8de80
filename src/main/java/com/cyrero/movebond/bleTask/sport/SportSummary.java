/*
 * Holds one summary of sport totals for a user and device (steps, calories, distance, duration,
 * intensity), plus time-zone data, extra slots and a goal, and moves them between a database row
 * and this object. Rows are written with createContentValues and read back with the
 * single-argument Cursor constructor; both use the same column names. A second Cursor constructor
 * reads a smaller set of columns that includes the goal fields. A separate constructor adds one
 * SportBleEntity reading onto an existing summary to build running totals.
 */
package com.cyrero.movebond.bleTask.sport;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrero.movebond.ble.bleEntity.SportBleEntity;

public class SportSummary {
    private long id;
    private String user_id;
    private String device_id;
    private String sport_type;
    private long timestamp;
    private long date;
    private float timezone;
    private boolean daylight_saving_time;
    private int totalSteps;
    private float totalCalories;
    private float totalDistance;
    private long totalDurations;
    private String totalIntensity;
    private long  xinfo1;
    private long  xinfo2;
    private String xinfo3;
    private String xinfo4;
    /**
     * goal and isGetGoal are filled only by the two-argument Cursor constructor, and
     * createContentValues does not write them.
     */
    private int goal;
    private boolean isGetGoal;

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public boolean isGetGoal() {
        return isGetGoal;
    }

    public void setGetGoal(boolean getGoal) {
        isGetGoal = getGoal;
    }

    /**
     * Set only through its setter; no constructor fills it and createContentValues does not write
     * it.
     */
    private long timeEnd;

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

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

    public String getSport_type() {
        return sport_type;
    }

    public void setSport_type(String sport_type) {
        this.sport_type = sport_type;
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

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public float getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(float totalCalories) {
        this.totalCalories = totalCalories;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalDurations() {
        return totalDurations;
    }

    public void setTotalDurations(long totalDurations) {
        this.totalDurations = totalDurations;
    }

    public String getTotalIntensity() {
        return totalIntensity;
    }

    public void setTotalIntensity(String totalIntensity) {
        this.totalIntensity = totalIntensity;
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

    public SportSummary() {

    }

    public SportSummary(SportBleEntity sportBle) {

    }

    /**
     * Builds a new running total: the reading's steps, calories and distance are added to those of
     * the earlier summary, so 500 + 120 steps gives 620, and the timestamp becomes the reading's.
     * Every other field, including user, device and date, keeps its default, so callers must copy
     * those across if they need them.
     */
    public SportSummary(SportSummary sportSummary, SportBleEntity sportBle) {
        timestamp = sportBle.getTimestamp();
        totalCalories = sportBle.getCalories() + sportSummary.getTotalCalories();
        totalDistance = sportBle.getDistance() + sportSummary.getTotalDistance();
        totalSteps = sportBle.getSteps() + sportSummary.getTotalSteps();
    }

    /**
     * The cursor must be positioned on a row and expose every column named below, because
     * getColumnIndex returns -1 for a missing name. id and the goal fields are not read here, so
     * they stay at their defaults.
     */
    public SportSummary(Cursor cursor) {
        user_id = cursor.getString(cursor.getColumnIndex("user_id"));
        device_id = cursor.getString(cursor.getColumnIndex("device_id"));
        sport_type = cursor.getString(cursor.getColumnIndex("sport_type"));

        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        date = cursor.getLong(cursor.getColumnIndex("date"));
        timezone = cursor.getFloat(cursor.getColumnIndex("timezone"));
        // Only the stored integer 1 maps to true; 0 or any other value gives false.
        daylight_saving_time = cursor.getInt(cursor.getColumnIndex("daylight_saving_time")) == 1;

        totalSteps = cursor.getInt(cursor.getColumnIndex("totalSteps"));
        totalCalories = cursor.getFloat(cursor.getColumnIndex("totalCalories"));
        totalDistance = cursor.getFloat(cursor.getColumnIndex("totalDistance"));

        totalDurations = cursor.getLong(cursor.getColumnIndex("totalDurations"));
        totalIntensity = cursor.getString(cursor.getColumnIndex("totalIntensity"));
        xinfo1 = cursor.getLong(cursor.getColumnIndex("xinfo1"));
        xinfo2 = cursor.getLong(cursor.getColumnIndex("xinfo2"));
        xinfo3 = cursor.getString(cursor.getColumnIndex("xinfo3"));
        xinfo4 = cursor.getString(cursor.getColumnIndex("xinfo4"));
    }

    /**
     * This overload is picked by its second parameter, and the flag's value does not change what
     * is read. It reads only the user, device, date, goal, totalSteps, totalDistance and isGetGoal
     * columns and leaves every other field at its default.
     */
    public  SportSummary(Cursor cursor, boolean withGoal) {
        user_id = cursor.getString(cursor.getColumnIndex("user_id"));
        device_id = cursor.getString(cursor.getColumnIndex("device_id"));
        date = cursor.getLong(cursor.getColumnIndex("date"));
        goal = cursor.getInt(cursor.getColumnIndex("goal"));
        totalSteps = cursor.getInt(cursor.getColumnIndex("totalSteps"));
        totalDistance = cursor.getFloat(cursor.getColumnIndex("totalDistance"));
        // Uses the same rule as daylight_saving_time: only 1 means true.
        isGetGoal = cursor.getInt(cursor.getColumnIndex("isGetGoal")) == 1;
    }

    /**
     * Writes 16 columns under the same names that the single-argument Cursor constructor reads, so
     * a row inserted with these values can be read back through it. id, timeEnd, goal and
     * isGetGoal are left out. The 18 passed to ContentValues is only an initial capacity.
     */
    public static ContentValues createContentValues(SportSummary data) {
        ContentValues cv = new ContentValues(18);

        cv.put("user_id",
                data.user_id);
        cv.put("device_id",
                data.device_id);
        cv.put("sport_type",
                data.sport_type);
        cv.put("timestamp",
                data.timestamp);
        cv.put("date",
                data.date);
        cv.put("timezone",
                data.timezone);
        // Put as a Boolean, while the Cursor constructor expects it back as the integer 1 for
        // true.
        cv.put("daylight_saving_time",
                data.daylight_saving_time);
        cv.put("totalSteps",
                data.totalSteps);
        cv.put("totalCalories",
                data.totalCalories);
        cv.put("totalDistance",
                data.totalDistance);
        cv.put("totalDurations",
                data.totalDurations);
        cv.put("totalIntensity",
                data.totalIntensity);
        cv.put("xinfo1",
                data.xinfo1);
        cv.put("xinfo2",
                data.xinfo2);
        cv.put("xinfo3",
                data.xinfo3);
        cv.put("xinfo4",
                data.xinfo4);
        return cv;
    }



}
