/*
 * Holds one achievement badge row for the signed-in user and moves it between this object and the
 * achievement content provider. updateAchievementSummary is the entry point: it looks up an
 * existing row through queryAchievementDetails by badge id and the current account's uid, then
 * either inserts through addAchievementSummary and createContentValues or updates that row in
 * place. The Cursor constructor maps a row back onto the fields, using the same column names that
 * both write paths use, with tracker_value kept under "value". Both the lookup and the update are
 * scoped to the account returned by AccountModel, not to the entity's own user_id.
 */
package com.cyrero.movebond.ble.bleEntity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

public class AchievementBleEntity extends BaseBleEntity{
    public static final String TAG = "AchievementBleEntity";
    /**
     * Row id, checked against INVALID_ID by createContentValues; no code here writes it to a
     * column or reads it from a cursor, so an entity built from a row keeps id at 0.
     */
    private long id;
    private String user_id;
    private String device_id;

    private int badge_id;
    /**
     * Stored in the "value" column.
     */
    private float tracker_value;

    private int counts;
    private int shares;

    private long update_time;

    /**
     * Written to the "dirty" column as a boolean and read back as true only when the stored
     * integer is exactly 1.
     */
    private boolean dirty;

    /**
     * If the badge should notify the watch
     */
    private boolean watch_dirty;

    private long obtainTimestamp;

    private long xinfo1;
    private long xinfo2;
    private String xinfo3;
    private String xinfo4;

    /**
     * Badge ids stored in the badge_id column, which together with the account uid forms the
     * lookup key; these constants are static but non-final, so any caller can reassign them.
     */
    public static int NEW_COMER_BADGE_ID = 1;
    public static int FIFTEEN_MIN_WORKOUT_BADGE_ID = 2;
    public static int SEVEN_WORKOUT_BADGE_ID = 3;
    public static int SOCIAL_IDOL_BADGE_ID = 4;
    public static int GYM_RAT_BADGE_ID = 5;
    public static int PUSHING_BOUNDARIES_BADGE_ID = 6;
    public static int PERFECT_DAY_BADGE_ID = 7;
    public static int PERFECT_WEEK_BADGE_ID = 8;
    public static int PERFECT_MONTH_BADGE_ID = 9;
    public static int NEW_GOAL_BADGE_ID = 10;
    public static int NEW_RECORD_BADGE_ID = 11;
    public static int LONGEST_STREAK_BADGE_ID = 12;
    public static int DOUBLE_MOVE_BADGE_ID = 13;
    public static int TRIPLE_MOVE_BADGE_ID = 14;
    public static int QUADRUPLE_MOVE_BADGE_ID = 15;
    public static int TOP_ATHLETE_BADGE_ID = 16;
    public static int THE_TERMINATOR_BADGE_ID = 17;
    public static int PERPETUAL_BADGE_ID = 18;

    public static int TOP_ATHLETE_COUNTS = 100;
    public static int DEFAULT_MIX_LONGEST_STREAK = 15;
    public static int THE_TERMINATOR_COUNTS = 365;
    public static int PERPETUAL_MOBILE_COUNTS = 500;
    public static int SHARES_COUNT = 30;

    public static int MAX_BADGE_COUNT = 19;
    /**
     * Define the Maximum step number in one minute.
     */
    public static int MAX_STEP_IN_ONE_MINUTES = 80;

    //the distance from perfect is closer than or equal the default distance,means you have got a new record.
    public static int DEFAULT_DISTANCE_FROM_PERFECT_TO_NEW_RECORD = 1000;

    /**
     * Persisted in the "badgeStatus" column; like the other boolean flags it reads back as true
     * only for a stored 1.
     */
    private boolean badgeStatus;
    private int maxStepRecord;//Maximum step record.
    private int maxDailyGoal;
    private int maxInsistRecord;

    /**
     * Sentinel -1, returned by updateAchievementSummary for a blank user id or a failed update,
     * and compared with id in createContentValues.
     */
    private static final long INVALID_ID = -1;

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

    public float getTracker_value() {
        return tracker_value;
    }

    public void setTracker_value(float tracker_value) {
        this.tracker_value = tracker_value;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public long getObtainTimestamp() {
        return obtainTimestamp;
    }

    public void setObtainTimestamp(long obtainTimestamp) {
        this.obtainTimestamp = obtainTimestamp;
    }

    public int getBadge_id() {
        return badge_id;
    }

    public void setBadge_id(int badge_id) {
        this.badge_id = badge_id;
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

    public int getMaxDailyGoal() {
        return maxDailyGoal;
    }

    public void setMaxDailyGoal(int maxDailyGoal) {
        this.maxDailyGoal = maxDailyGoal;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isBadgeStatus() {
        return badgeStatus;
    }

    public void setBadgeStatus(boolean badgeStatus) {
        this.badgeStatus = badgeStatus;
    }

    public boolean isWatch_dirty() {
        return watch_dirty;
    }

    public void setWatch_dirty(boolean watch_dirty) {
        this.watch_dirty = watch_dirty;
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

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }


    public static String getTAG() {
        return TAG;
    }


    /**
     * Returns a new 32-byte array in which every byte is zero; no field of the entity is encoded
     * into it.
     */
    public byte[] makeSendAchievementCommand() {
        byte[] result = new byte[32];
        return result;
    }

    /**
     * Leaves the entity unchanged, whatever buffer is passed.
     */
    public void parseSendAchievementByte(byte[] buffer) {

    }


    /**
     * Inserts the values from createContentValues, then returns the row id that
     * ContentUris.parseId reads from the last path segment of the Uri the provider returns.
     */
    public static long addAchievementSummary(ContentResolver resolver, AchievementBleEntity data) {
        ContentValues values = createContentValues(data);
        Uri uri = resolver.insert(DBEntityContract.CONTENT_URI_ACHIEVEMENT, values);
        long retValue = getId(uri);
        return retValue;
    }

    /**
     * The result depends on the path: 0 for a null resolver or null data, INVALID_ID for a blank
     * user id, the new row id after an insert, or the count of rows changed by an update. For
     * example, if a row already exists for badge 3 and the current account, the update returns 1.
     */
    public static long updateAchievementSummary(ContentResolver resovlver, AchievementBleEntity data) {
        if (resovlver == null) {
            return 0;
        }
        if (data == null) {
            return 0;
        }

        if (TextUtil.isBlank(data.getUser_id())) {
            return INVALID_ID;
        }
        // Whether to insert or update is decided by the current account's row for this badge;
        // data's own user_id only passes the blank check and is stored as a value.
        AchievementBleEntity dbData = queryAchievementDetails(resovlver,data.getBadge_id());
        long retValue = INVALID_ID;
        if (dbData == null) {//insert
            retValue = addAchievementSummary(resovlver, data);
            LogUtil.d(TAG, "addAchievementSummary");

        } else {//update
            ContentValues values = new ContentValues();
            values.put("user_id", data.getUser_id());
            values.put("device_id", data.getDevice_id());
            values.put("badge_id", data.getBadge_id());
            values.put("update_time", data.getUpdate_time());
            values.put("counts",data.getCounts());
            values.put("shares", data.getShares());
            values.put("value", data.getTracker_value());
            values.put("badgeStatus", data.isBadgeStatus());
            values.put("dirty", data.isDirty());
            values.put("watch_dirty", data.isWatch_dirty());
            values.put("obtainTimestamp", data.getObtainTimestamp());
            values.put("maxStepRecord",data.getMaxStepRecord());
            values.put("maxDailyGoal",data.getMaxDailyGoal());
            values.put("maxInsistRecord",data.getMaxInsistRecord());
            values.put("xinfo1", data.getXinfo1());
            values.put("xinfo2", data.getXinfo2());
            values.put("xinfo3", data.getXinfo3());
            values.put("xinfo4", data.getXinfo4());
            // The WHERE clause uses the current account's uid, the same key
            // queryAchievementDetails searched by, so the update targets the row that lookup
            // found.
            String currentUserId = AccountModel.getInstance().getCurrentAccount().getUid();
            String where = "badge_id= ? and user_id = ?";
            String whereArgs[] = {String.valueOf(data.getBadge_id()), currentUserId};

            // If update throws, the exception is printed and retValue stays INVALID_ID.
            try {
                retValue = resovlver.update(DBEntityContract.CONTENT_URI_ACHIEVEMENT, values, where, whereArgs);
                LogUtil.d(TAG, "update");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retValue;
    }

    public AchievementBleEntity() {

    }

    /**
     * Returns the first row for badgeId under the current account, or null when the account uid is
     * blank, no row matches, or the query throws; the cursor is closed in the finally block
     * whenever it was opened.
     */
    public static AchievementBleEntity queryAchievementDetails(ContentResolver resolver,int badgeId) {
        Cursor cursor = null;
        AchievementBleEntity achievementBleEntity = null;
        String currentUserId = AccountModel.getInstance().getCurrentAccount().getUid();
        LogUtil.d(TAG,"badgeID="+badgeId);
        if(TextUtil.isBlank(currentUserId)){
            LogUtil.d(TAG,"userId=null");
            return null;
        }
        LogUtil.d(TAG,"userId="+currentUserId);
        String where =  "badge_id= ? and user_id = ?";
        String whereArgs[] = {String.valueOf(badgeId),currentUserId};
        try {
            cursor = resolver.query(DBEntityContract.CONTENT_URI_ACHIEVEMENT,
                    null, where, whereArgs, null);
            // Only the first row is read; an empty result skips construction, so the method
            // returns null.
            if(!cursor.isAfterLast() && cursor.moveToFirst()) {
                achievementBleEntity = new AchievementBleEntity(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return achievementBleEntity;
    }


    /**
     * Copies the row at the cursor's current position; a null or closed cursor leaves every field
     * at its Java default. The caller must position the cursor first, as queryAchievementDetails
     * does with moveToFirst.
     */
    public AchievementBleEntity(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        badge_id = cursor.getInt(cursor.getColumnIndex("badge_id"));
        user_id = cursor.getString(cursor.getColumnIndex("user_id"));
        device_id = cursor.getString(cursor.getColumnIndex("device_id"));
        counts = cursor.getInt(cursor.getColumnIndex("counts"));
        shares = cursor.getInt(cursor.getColumnIndex("shares"));
        update_time = cursor.getLong(cursor.getColumnIndex("update_time"));
        tracker_value = cursor.getFloat(cursor.getColumnIndex("value"));
        // Booleans put into ContentValues are stored as 1 or 0, so comparing with 1 restores the
        // original flag.
        badgeStatus = cursor.getInt(cursor.getColumnIndex("badgeStatus")) == 1;
        dirty = cursor.getInt(cursor.getColumnIndex("dirty")) == 1;
        watch_dirty = cursor.getInt(cursor.getColumnIndex("watch_dirty")) == 1;
        obtainTimestamp = cursor.getLong(cursor.getColumnIndex("obtainTimestamp"));
        maxDailyGoal = cursor.getInt(cursor.getColumnIndex("maxDailyGoal"));
        maxInsistRecord = cursor.getInt(cursor.getColumnIndex("maxInsistRecord"));
        maxStepRecord = cursor.getInt(cursor.getColumnIndex("maxStepRecord"));
        xinfo1 = cursor.getLong(cursor.getColumnIndex("xinfo1"));
        xinfo2 = cursor.getLong(cursor.getColumnIndex("xinfo2"));
        xinfo3 = cursor.getString(cursor.getColumnIndex("xinfo3"));
        xinfo4 = cursor.getString(cursor.getColumnIndex("xinfo4"));
    }

    /**
     * Builds values for every persisted field except id, returning null when data.id equals
     * INVALID_ID; the capacity of 20 only pre-sizes the map.
     */
    public static ContentValues createContentValues(AchievementBleEntity data) {
        int size = 20;
        ContentValues values = new ContentValues(size);
        if (data.id == INVALID_ID) {
            LogUtil.d(TAG,"INVALID_ID======");
            return null;
        }
        LogUtil.d(TAG,"createContentValues");
        values.put("user_id", data.user_id);
        values.put("device_id", data.device_id);
        values.put("badge_id", data.badge_id);
        values.put("counts", data.counts);
        values.put("shares", data.shares);
        values.put("update_time", data.update_time);
        values.put("value", data.tracker_value);
        values.put("badgeStatus",data.badgeStatus);
        values.put("dirty", data.dirty);
        values.put("watch_dirty", data.watch_dirty);
        values.put("obtainTimestamp", data.obtainTimestamp);
        values.put("maxInsistRecord",data.maxInsistRecord);
        values.put("maxStepRecord", data.maxStepRecord);
        values.put("maxDailyGoal", data.maxDailyGoal);
        values.put("xinfo1", data.xinfo1);
        values.put("xinfo2", data.xinfo2);
        values.put("xinfo3", data.xinfo3);
        values.put("xinfo4", data.xinfo4);
        return values;

    }


    /**
     * Parses the trailing numeric path segment of the Uri, e.g. ".../achievement/7" gives 7.
     */
    public static long getId(Uri uri) {
        return ContentUris.parseId(uri);
    }
}
