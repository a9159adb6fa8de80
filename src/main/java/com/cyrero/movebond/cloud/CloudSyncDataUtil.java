/*
 * Collects the signed-in user's local records that are still flagged dirty (achievements, hourly
 * sport detail, sleep sessions and original data) and hands them to CloudSyncRequest in batches.
 * getTotalSyncDataItems must run first. It queries the content provider under a process-wide lock
 * and caches the four result lists in instance fields, which isHaveDataToSyncToCloud and
 * syncDataTcloud then read and drain. Each syncDataTcloud call removes the batch it sends from the
 * cached lists, so repeated calls page through the backlog. The static Upload*ToDirty methods
 * clear the dirty flag on the rows of a given list, and the two cursor mappers turn provider rows
 * into entities.
 */
package com.cyrero.movebond.cloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.format.DateUtils;

import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.entity.tmp.ActEntity;
import com.cyrero.movebond.data.entity.tmp.OriginalDataEntity;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.uiEntity.Badge;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CloudSyncDataUtil {
    private static final String TAG = "CloudSyncDataUtil";
    /**
     * Largest batch syncDataTcloud sends per call for sport, sleep and original data; achievements
     * are not capped.
     */
    private static final int SYNC_LIMIT_ITEM = 50;
    /**
     * Static, so one lock is shared by every instance; because it is reentrant, a thread that
     * already holds it may lock again but must unlock once per lock.
     */
    private static Lock sLock = new ReentrantLock();
    /**
     * The four cached pending lists are filled by getTotalSyncDataItems and shrink as
     * syncDataTcloud sends batches; the sleep, sport and original lists can be null when the user
     * id was blank at query time.
     */
    private List<SleepEntity> sleepDetalinfos = null;
    private List<ActEntity> sportDetailDatas = null;
    private List<Badge> achievementInfos = null;
    private List<OriginalDataEntity> originalInfos = null;
    /**
     * dateHour of the last pending sport row and end time of the last pending sleep row, as seen
     * by the latest syncDataTcloud; zero until a non-empty list is sent, and never reset in this
     * class.
     */
    long lastSyncActTime = 0;
    long lastSyncSleepTime = 0;

    public static final int MSG_GET_LASTUPDATE_TIMESTAMP = 0x5555;

    public static void lock() {
        sLock.lock();
    }

    /**
     * Returns false at once instead of waiting when another thread holds the lock.
     */
    public static boolean tryLock() {
        return sLock.tryLock();
    }

    /**
     * Must be called by the thread that holds the lock; ReentrantLock throws
     * IllegalMonitorStateException otherwise.
     */
    public static void unlock() {
        sLock.unlock();
    }

    /**
     * Re-queries all four kinds of dirty rows, replaces the cached lists and returns their
     * combined count. A null context returns 0 and leaves the caches as they were. The boolean
     * parameter is not read here.
     */
    public int getTotalSyncDataItems(Context context, boolean needCommitToServer) {
        LogUtil.d(TAG, "getTotalSyncDataItems");
        int size = 0;

        if (context == null) {
            LogUtil.i(TAG, "getTotalSyncDataItems return " + size);
            return size;
        }

        // Held while the four queries refill the caches; the finally block releases it even if a
        // query throws.
        lock();
        try {
            int achivSize = 0;
            int detSize = 0;
            int sleepSize = 0;
            int originSize = 0;
            // The achievement list is never null, while the other three are null for a blank user
            // id, hence the null checks before each size is added.
            achievementInfos = needUploadAchievement(context.getContentResolver(), context);
            sportDetailDatas = needUploadSportDetail(context.getContentResolver(), context);
            sleepDetalinfos = needUploadSleepInfo(context.getContentResolver(), context);
            originalInfos = needUploadOriginalInfo(context.getContentResolver(), context);

            if (achievementInfos != null) {
                achivSize = achievementInfos.size();
            }

            if (sportDetailDatas != null) {
                detSize = sportDetailDatas.size();
            }

            if (sleepDetalinfos != null) {
                sleepSize = sleepDetalinfos.size();
            }

            if (originalInfos != null) {
                originSize = originalInfos.size();
            }

            size += achivSize;
            size += detSize;
            size += sleepSize;
            size += originSize;

            LogUtil.i(TAG, "getTotalSyncDataItems return " + size);

        } finally {
            unlock();
        }

        return size;
    }

    /**
     * Returns null when the current user id is blank. Otherwise it returns a possibly empty list
     * of dirty rows whose xinfo1 equals SportDataDisposeInterface.END_MODE.
     */
    private List<SleepEntity> needUploadSleepInfo(ContentResolver contentResolver, Context context) {
        List<SleepEntity> sleepDetailList = new ArrayList<SleepEntity>();
        Cursor c;
        String userId = AccountModel.getInstance().getCurrentAccount().getUid();

        if (TextUtil.isBlank(userId)) {
            LogUtil.d(TAG, "userId is null");
            return null;

        }

        // All selection arguments are strings, so the dirty flag is compared with "1" and END_MODE
        // is converted with String.valueOf.
        String[] selectionArgs = {"1", userId, String.valueOf(SportDataDisposeInterface.END_MODE)};
        c = contentResolver.query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, null,
                "dirty= ? and user_id =? and xinfo1=?", selectionArgs, null);

        // moveToFirst returns false on an empty result, so the loop runs only when at least one
        // row exists; the cursor is closed after either branch.
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {

                sleepDetailList.add(getSleepEntityByCursor(c));
                c.moveToNext();
            }

        } else {
            LogUtil.d(TAG, "needUploadSleepInfo no item");
        }

        c.close();

        LogUtil.d(TAG, "needUploadSleepInfo sleepDetailList.size= " + sleepDetailList.size());

        return sleepDetailList;
    }

    /**
     * Follows the sleep query's pattern but has no xinfo1 filter; each row becomes an entity
     * through the OriginalDataEntity cursor constructor.
     */
    private List<OriginalDataEntity> needUploadOriginalInfo(ContentResolver contentResolver, Context context) {
        List<OriginalDataEntity> originalInfoList = new ArrayList<OriginalDataEntity>();
        Cursor c;
        String userId = AccountModel.getInstance().getCurrentAccount().getUid();

        if (TextUtil.isBlank(userId)) {
            LogUtil.d(TAG, "userId is null");
            return null;
        }

        String[] selectionArgs = {"1", userId};
        c = contentResolver.query(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, null,
                "dirty= ? and user_id =? ", selectionArgs, null);

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {

                originalInfoList.add(new OriginalDataEntity(c));
                c.moveToNext();
            }

        } else {
            LogUtil.v(TAG, "no needUploadOriginalInfo item");
        }

        c.close();

        LogUtil.d(TAG, "needUploadOriginalInfo originalDetailList=" + originalInfoList.size());
        return originalInfoList;
    }

    /**
     * Selects only rows at or before the most recent sport hour reported by
     * queryRecentlySportTime. That lookup runs before the user check, so with a blank user id the
     * method returns an empty list when no time is found and null otherwise.
     */
    private List<ActEntity> needUploadSportDetail(ContentResolver contentResolver, Context context) {
        List<ActEntity> sportDetailList = new ArrayList<ActEntity>();
        Cursor c;
        // one day ago, in seconds
        long currentTime24 = (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)
                / DateUtils.SECOND_IN_MILLIS;
        // The one-day-ago time in seconds is turned into a yyyyMMddHH-style long by BondDateUtil,
        // and that long is the input to the recent-sport lookup.
        long todayhour = BondDateUtil.getConstantDate(currentTime24, "yyyyMMddHH");
        LogUtil.i(TAG, "needUploadSportDetail = " + todayhour);
        long querrysporttime = SportDataDisposeInterface.queryRecentlySportTime(contentResolver, todayhour);
        // no recent sport record: nothing to upload
        if (querrysporttime == 0) {
            return sportDetailList;
        }

        String userId = AccountModel.getInstance().getCurrentAccount().getUid();

        if (TextUtil.isBlank(userId)) {
            LogUtil.d(TAG, "needUploadSportDetail userId is null");
            return null;
        }

        // dateHour<=? makes the recent sport time an inclusive upper bound.
        String[] selectionArgs = {"1", userId, String.valueOf(querrysporttime)};
        c = contentResolver.query(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, null,
                "dirty= ? and user_id=? and dateHour<=?", selectionArgs, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {

                sportDetailList.add(getActInfoByCursor(c));
                c.moveToNext();
            }

        } else {
            LogUtil.v(TAG, "no needUploadSportDetail item");
        }

        c.close();

        LogUtil.d(TAG, "needUploadSportDetail sportDetailList.size=" + sportDetailList.size());
        return sportDetailList;
    }

    /**
     * Like the other three queries, this one filters by user_id. Any exception is printed and
     * the rows read so far are still returned. The finally block closes the cursor.
     */
    private List<Badge> needUploadAchievement(ContentResolver contentResolver,
                                              Context context) {
        // Created before the try, so the method returns a list and never null, even when no rows
        // match or the query fails.
        List<Badge> achievementList = new ArrayList<Badge>();
        Cursor c = null;
        try {
            String userId = AccountModel.getInstance().getCurrentAccount().getUid();
            String[] selectionArgs = {"1", userId};
            c = contentResolver.query(DBEntityContract.CONTENT_URI_ACHIEVEMENT, null,
                    "dirty= ? and user_id =?", selectionArgs, null);

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    achievementList.add(new Badge(c));
                    c.moveToNext();
                }

            } else {
                LogUtil.v("Achievement", "no medal item");
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }
        }

        LogUtil.d(TAG, "needUploadAchievement achievementList=" + achievementList.size());
        return achievementList;
    }

    /**
     * Reads only the cached lists. The result reflects the last getTotalSyncDataItems call minus
     * whatever syncDataTcloud has removed since. Before any fill all four lists are null and it
     * returns false.
     */
    public boolean isHaveDataToSyncToCloud() {
        int size = 0;

        if (sportDetailDatas != null) {
            size += sportDetailDatas.size();
        }

        if (achievementInfos != null) {
            size += achievementInfos.size();
        }

        if (sleepDetalinfos != null) {
            size += sleepDetalinfos.size();
        }

        if (originalInfos != null) {
            size += originalInfos.size();
        }

        LogUtil.i(TAG, "isHaveDataToSyncToCloud return " + size);
        return size > 0 ? true : false;
    }

    /**
     * Sends one batch from each non-empty cached list. It does not take sLock, although it changes
     * the same lists that getTotalSyncDataItems rebuilds under it. A null context or handler
     * returns without sending.
     */
    public void syncDataTcloud(Handler handler, Context context) {
        LogUtil.i(TAG, "syncDataTcloud isSyncToCloudDoing=" + CloudService.isSyncToCloudDoing);

        if (context == null || handler == null) {
            LogUtil.i(TAG, "ContinueSyncData return nothing");
            return;

        } else {
            LogUtil.i(TAG, "ContinueSyncData");
        }

        if (achievementInfos != null && !achievementInfos.isEmpty()) {
            LogUtil.i(TAG, "syncDataTcloud achievementInfos=" + achievementInfos.size());
            List<Badge> achievements = new ArrayList<Badge>();
            // All pending achievements go out in one request; removeAll then empties the cached
            // list, so the next call sends none.
            achievements.addAll(achievementInfos.subList(0, achievementInfos.size()));
            achievementInfos.removeAll(achievements);
            CloudSyncRequest.updateUserAchievementInfo(handler, achievements, context.getContentResolver(), context);
        }

        if (sportDetailDatas != null && !sportDetailDatas.isEmpty()) {
            LogUtil.i(TAG, "syncDataTcloud sportDetailDatas=" + sportDetailDatas.size());
            List<ActEntity> datas = new ArrayList<ActEntity>();
            // Read from the last pending row before the batch is cut, so it is the dateHour of the
            // last row in the whole remaining list, not of this batch.
            lastSyncActTime = sportDetailDatas.get(sportDetailDatas.size() - 1).getDateHour();
            // Example: 120 pending rows go out as 50, 50 and 20 over three calls; 30 rows go out
            // in one call.
            int maxDataNumber = sportDetailDatas.size() >= SYNC_LIMIT_ITEM ? SYNC_LIMIT_ITEM : sportDetailDatas.size();
            datas.addAll(sportDetailDatas.subList(0, maxDataNumber));

            // removeAll drops the sent rows so the next call starts with the rows that follow.
            sportDetailDatas.removeAll(datas);
            CloudSyncRequest.updateUserSprotDetailInfo(handler, datas, context.getContentResolver(), context);
        }

        if (sleepDetalinfos != null && !sleepDetalinfos.isEmpty()) {
            LogUtil.i(TAG, "syncDataTcloud sleepDetalinfos=" + sleepDetalinfos.size());
            List<SleepEntity> datas = new ArrayList<SleepEntity>();
            // Same rule as for sport: the end time of the last pending sleep row, read before the
            // batch is cut.
            lastSyncSleepTime = sleepDetalinfos.get(sleepDetalinfos.size() - 1).getEnd_time();

            int maxDataNumber = sleepDetalinfos.size() >= SYNC_LIMIT_ITEM ? SYNC_LIMIT_ITEM : sleepDetalinfos.size();
            datas.addAll(sleepDetalinfos.subList(0, maxDataNumber));

            sleepDetalinfos.removeAll(datas);
            CloudSyncRequest.updateUserSleepDetailInfo(handler, datas, context.getContentResolver(), context);
        }

        if (originalInfos != null && !originalInfos.isEmpty()) {
            LogUtil.i(TAG, "syncDataTcloud achievements=" + originalInfos.size());
            List<OriginalDataEntity> datas = new ArrayList<OriginalDataEntity>();

            // Applies the same SYNC_LIMIT_ITEM cap as the sport and sleep branches.
            if (originalInfos.size() >= SYNC_LIMIT_ITEM) {
                datas.addAll(originalInfos.subList(0, SYNC_LIMIT_ITEM));
            } else {
                datas.addAll(originalInfos.subList(0, originalInfos.size()));
            }

            originalInfos.removeAll(datas);
            CloudSyncRequest.updateOriginalDataInfo(handler, datas, context.getContentResolver(), context);
        }

        LogUtil.d(TAG, "lastSyncActTime=" + lastSyncActTime + " lastSyncSleepTime=" + lastSyncSleepTime);
        return;
    }

    /**
     * Skips the request only when both times are still zero; otherwise both values are passed on,
     * even if one of them is zero.
     */
    public void updateLastSyncTimeStampToCloud(Handler handler, Context context) {
        if (lastSyncActTime == 0 && lastSyncSleepTime == 0) {
            return;
        }

        CloudSyncRequest.updateLastTimeStampDetailInfo(handler, lastSyncActTime, lastSyncSleepTime, context);
    }

    /**
     * Clears the dirty flag for each badge, matched by badge id and the current user, with one
     * update per item; an empty list performs no update.
     */
    public static void UploadAchivementDataToDirty(ContentResolver contentResolver, Context context,
                                                   List<Badge> list) {

        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        for (int i = 0; i < list.size(); i++) {
            String[] selectionArgs = {String.valueOf(list.get(i).getBadgeId()), userId};
            ContentValues values = new ContentValues();
            values.put("dirty", false);
            contentResolver.update(DBEntityContract.CONTENT_URI_ACHIEVEMENT, values,
                    "badge_id= ? and user_id =?", selectionArgs);
        }
    }

    /**
     * Matches each entity by dateHour, the same column the sport query uses as its bound.
     */
    public static void UploadSportDetailToDirty(ContentResolver contentResolver, Context context,
                                                List<ActEntity> list) {

        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        for (int i = 0; i < list.size(); i++) {
            String[] selectionArgs = {String.valueOf(list.get(i).getDateHour()), userId};
            ContentValues values = new ContentValues();
            values.put("dirty", false);
            contentResolver.update(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, values,
                    "dateHour= ? and user_id =?", selectionArgs);
        }
    }

    /**
     * Matches each entity by time_start, the column that getSleepEntityByCursor stores as the
     * entity's start time.
     */
    public static void UploadSleepToDirty(ContentResolver contentResolver, Context context,
                                          List<SleepEntity> list) {

        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        for (int i = 0; i < list.size(); i++) {
            String[] selectionArgs = {String.valueOf(list.get(i).getStart_time()), userId};
            ContentValues values = new ContentValues();
            values.put("dirty", false);
            contentResolver.update(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, values,
                    "time_start= ? and user_id =?", selectionArgs);
        }
    }

    /**
     * Matches each entity by the timestamp column, using the value from getTimestamp.
     */
    public static void UploadOriginalDataToDirty(ContentResolver contentResolver, Context context,
                                                 List<OriginalDataEntity> list) {

        String userId = AccountModel.getInstance().getCurrentAccount().getUid();

        for (int i = 0; i < list.size(); i++) {
            String[] selectionArgs = {String.valueOf(list.get(i).getTimestamp()), userId};
            ContentValues values = new ContentValues();
            values.put("dirty", false);
            contentResolver.update(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, values,
                    "timestamp= ? and user_id =?", selectionArgs);
        }
    }

    /**
     * A null or closed cursor yields an entity with only default field values; otherwise the
     * current row is read by column name.
     */
    public static ActEntity getActInfoByCursor(Cursor cursor) {
        ActEntity sportDetailInfo = new ActEntity();

        if (cursor != null && !cursor.isClosed()) {
            sportDetailInfo.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
            sportDetailInfo.setDevice_id(cursor.getString(cursor.getColumnIndex("device_id")));
            sportDetailInfo.setDateHour(cursor.getLong(cursor.getColumnIndex("dateHour")));
            // The start time is also filled from the dateHour column, so both fields carry the
            // same value.
            sportDetailInfo.setStart_time(cursor.getLong(cursor.getColumnIndex("dateHour")));
            sportDetailInfo.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
            sportDetailInfo.setTotal_steps(cursor.getInt(cursor.getColumnIndex("steps")));
            // The stored float is scaled by 1000 and truncated to an int; for example, 2.5 becomes
            // 2500.
            int calories = (int) (cursor.getFloat(cursor.getColumnIndex("calories")) * 1000);
            sportDetailInfo.setTotal_calories(calories);
            sportDetailInfo.setTotal_distance(cursor.getFloat(cursor.getColumnIndex("distance")));
            sportDetailInfo.setGoal(cursor.getInt(cursor.getColumnIndex("goal")));
        }

        return sportDetailInfo;
    }

    /**
     * A null or closed cursor yields a default entity here too; otherwise the current row is read
     * by column name.
     */
    public static SleepEntity getSleepEntityByCursor(Cursor cursor) {
        SleepEntity sleepInfo = new SleepEntity();

        if (cursor != null && !cursor.isClosed()) {
            sleepInfo.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
            sleepInfo.setDevice_id(cursor.getString(cursor.getColumnIndex("device_id")));
            sleepInfo.setSleepType(cursor.getInt(cursor.getColumnIndex("sleep_type")));
            sleepInfo.setDate(cursor.getLong(cursor.getColumnIndex("date")));
            sleepInfo.setStart_time(cursor.getLong(cursor.getColumnIndex("time_start")));
            sleepInfo.setEnd_time(cursor.getLong(cursor.getColumnIndex("time_end")));
            sleepInfo.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));

            // edit_start and edit_end fill the adjusted times, kept apart from the time_start and
            // time_end values.
            sleepInfo.setStart_time_adjust(cursor.getLong(cursor.getColumnIndex("edit_start")));
            sleepInfo.setEnd_time_adjust(cursor.getLong(cursor.getColumnIndex("edit_end")));

        }

        return sleepInfo;
    }
}
