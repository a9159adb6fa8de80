/*
 * A user's badge record for the UI, filled either by setters or from a database cursor row.
 * Several column names differ from their fields: badge_id, update_time, counts, shares, value and
 * maxDailyGoal. count can be written in two ways, by the cursor constructor and by
 * setSignalBadeGetCounts.
 */
package com.cyrero.movebond.data.uiEntity;

import android.database.Cursor;

/**
 * A badge (achievement) of the user: the fields of BadgeEntity, and the user it belongs to.
 */
public class Badge extends BaseUiEntity {
    private String device_id;
    private int badgeId;
    private long createdTimestamp;
    private long updatedTimestamp;
    private int badgeStatus;
    private int trackerValue;
    private int maxInsistRecord;
    private int maxStepRecord;
    private int maxGoal;
    private long obtainTimestamp;
    private int count;
    private int shareCount;
    private String user_id;

    public String getDevice_id() {
        return device_id;
    }

    public int getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(int badgeId) {
        this.badgeId = badgeId;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public int getBadgeStatus() {
        return badgeStatus;
    }

    public void setBadgeStatus(int badgeStatus) {
        this.badgeStatus = badgeStatus;
    }

    public int getMaxInsistRecord() {
        return maxInsistRecord;
    }

    public int getMaxStepRecord() {
        return maxStepRecord;
    }

    public int getMaxGoal() {
        return maxGoal;
    }

    public void setMaxGoal(int maxGoal) {
        this.maxGoal = maxGoal;
    }

    public long getObtainTimestamp() {
        return obtainTimestamp;
    }

    public int getCount() {
        return count;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Leaves every field at its default; callers fill it through the setters.
     */
    public Badge() {
    }

    /**
     * Reads the achievement row the cursor is on. A null or closed cursor leaves every field at its
     * default.
     */
    public Badge(Cursor cursor) {
        // The constructor reads the row where the cursor already stands and never moves it, so the
        // caller must position the cursor first. Every column read below must be in the query,
        // because getColumnIndex gives -1 for a missing column.
        if (cursor != null && !cursor.isClosed()) {
            user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            device_id = cursor.getString(cursor.getColumnIndex("device_id"));
            badgeId = cursor.getInt(cursor.getColumnIndex("badge_id"));
            // update_time fills updatedTimestamp. createdTimestamp is not read from the cursor and
            // stays 0.
            updatedTimestamp = cursor.getLong(cursor.getColumnIndex("update_time"));
            // The counts column fills the same count field that setSignalBadeGetCounts writes.
            count = cursor.getInt(cursor.getColumnIndex("counts"));
            shareCount = cursor.getInt(cursor.getColumnIndex("shares"));
            // value is read as a float and then cast, which truncates toward zero: 12.9 becomes 12
            // and -0.5 becomes 0.
            trackerValue = (int) cursor.getFloat(cursor.getColumnIndex("value"));
            badgeStatus = cursor.getInt(cursor.getColumnIndex("badgeStatus"));
            obtainTimestamp = cursor.getLong(cursor.getColumnIndex("obtainTimestamp"));
            maxStepRecord = cursor.getInt(cursor.getColumnIndex("maxStepRecord"));
            // The maxDailyGoal column fills maxGoal, the field that setMaxGoal also writes.
            maxGoal = cursor.getInt(cursor.getColumnIndex("maxDailyGoal"));
            maxInsistRecord = cursor.getInt(cursor.getColumnIndex("maxInsistRecord"));
        }
    }

    /**
     * How many times this badge was obtained, sent as count.
     */
    public void setSignalBadeGetCounts(int counts) {
        this.count = counts;
    }
}
