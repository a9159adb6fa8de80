/*
 * A Gson-mapped badge record whose fields bind to camelCase JSON keys, apart from device_id; the
 * BaseEntity overrides make the device id its entity id, its simple class name its default file
 * name, and one badge/{$1} template serve both single and list requests.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

public class BadgeEntity extends BaseEntity {
    /**
     * Source of getEntityId, so two badges with the same device_id report the same entity id.
     */
    @SerializedName("device_id")
    private String device_id;
    /**
     * badgeId is an int, unlike the string device_id; badgeStatus, trackerValue and the max fields
     * are ints too, stored with no range checks.
     */
    @SerializedName("badgeId")
    private int badgeId;
    /**
     * The three timestamps are longs stored as read, with no ordering enforced between created,
     * updated and obtained.
     */
    @SerializedName("createdTimestamp")
    private long createdTimestamp;
    @SerializedName("updatedTimestamp")
    private long updatedTimestamp;
    @SerializedName("badgeStatus")
    private int badgeStatus;
    @SerializedName("trackerValue")
    private int trackerValue;
    @SerializedName("maxInsistRecord")
    private int maxInsistRecord;
    @SerializedName("maxStepRecord")
    private int maxStepRecord;
    @SerializedName("maxGoal")
    private int maxGoal;
    @SerializedName("obtainTimestamp")
    private long obtainTimestamp;
    /**
     * count and shareCount are independent ints; nothing here keeps shareCount within count.
     */
    @SerializedName("count")
    private int count;
    @SerializedName("shareCount")
    private int shareCount;

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getObtainTimestamp() {
        return obtainTimestamp;
    }

    public void setObtainTimestamp(long obtainTimestamp) {
        this.obtainTimestamp = obtainTimestamp;
    }

    public int getMaxInsistRecord() {
        return maxInsistRecord;
    }

    public void setMaxInsistRecord(int maxInsistRecord) {
        this.maxInsistRecord = maxInsistRecord;
    }

    public int getMaxStepRecord() {
        return maxStepRecord;
    }

    public void setMaxStepRecord(int maxStepRecord) {
        this.maxStepRecord = maxStepRecord;
    }

    public int getMaxGoal() {
        return maxGoal;
    }

    public void setMaxGoal(int maxGoal) {
        this.maxGoal = maxGoal;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(int badgeId) {
        this.badgeId = badgeId;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(long updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    public int getBadgeStatus() {
        return badgeStatus;
    }

    public void setBadgeStatus(int badgeStatus) {
        this.badgeStatus = badgeStatus;
    }

    public int getTrackerValue() {
        return trackerValue;
    }

    public void setTrackerValue(int trackerValue) {
        this.trackerValue = trackerValue;
    }

    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        // Returns "BadgeEntity"; the name follows the class, so renaming it changes the result.
        return BadgeEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        // Identical to GetListTURL, so single and list paths never differ for badges.
        return "badge/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "badge/{$1}";
    }
}
