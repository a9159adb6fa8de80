/*
 * Keeps the local sport and sleep tables, reached through a ContentResolver, in step with data
 * from the band and the cloud. Raw samples go to the original-data table in chunks of 500. Sport
 * samples not yet counted become detail rows keyed by dateHour, and these are summed per date into
 * a sports summary row. For sleep, a background chain takes one unflagged date at a time, lays its
 * raw samples on a 1440-slot array and runs the jrdAlgorithm instance; the typed segments it
 * returns are saved as sleep detail and folded, trimmed to any user-edited window, into a sleep
 * summary. Static lock objects serialise each table's read-then-write steps, a volatile flag keeps
 * one sleep chain running, and broadcasts announce when sport sync and sleep calculation finish.
 */
package com.cyrero.movebond.bleTask.sport;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.LogUtil;
import com.tcl.algorithm.jrdAlgorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so all callers in the process share one set of locks, one sleep result
 * buffer and one handler thread.
 */
public class SportDataDisposeInterface {

    private static final String TAG = "SportDataDisposeInterface";
    /**
     * One lock per table guards its query-then-write sequences: detail, summary, original data,
     * sleep detail and sleep summary. Methods that cross tables nest them. insertSportDetail holds
     * detailDBlock while realUpdateSportSummary takes summaryDBlock, and
     * bulkInsertCloudSleepDetail holds sleepDetailDBlock while updateSleepSummaryByDate takes
     * sleepsummaryDBlock.
     */
    private static Object detailDBlock = new Object();
    private static Object summaryDBlock = new Object();
    private static Object orignalDataDBlock = new Object();
    private static Object sleepDetailDBlock = new Object();
    private static Object sleepsummaryDBlock = new Object();
    /**
     * Written by AlgorithmCallback with the array result of the algorithm. disposeAllData sets it
     * to null before feeding data and reads it after AlgorithmFinalize, so a result only counts if
     * the callback has delivered it by then.
     */
    private static byte[] mSleepList;
    /**
     * Both are created lazily by disposeSleep and then reused. The handler's message with what ==
     * 1 is how the sleep chain reports that it has ended.
     */
    private static HandlerThread mHandlerThread;
    private static Handler mHandler;
    /**
     * Broadcast actions: the first is sent after insertOriginalData finishes, the second after the
     * sleep chain ends in disposeSleep.
     */
    public static final String SYNC_SPORT_DATA_COMPLETE = "SYNC_SPORT_DATA_COMPLETE";
    public static final String CALC_SLEEP_DATA_COMPLETE = "CALC_SLEEP_DATA_COMPLETE";
    //*********************  sleep_mode  **************************//
    public static int UNKNOW_MODE = 0;
    /**
     * Segment types. UNKNOW, IDLE and ACTIVE are dropped when sleep detail is saved. LIGHT, DEEP,
     * AWAKE and EDIT count as sleep when updateSleepSummary looks for the night's span. EDIT marks
     * a span taken from the user's edited times. END_MODE in the algorithm output closes the
     * night: disposeAllData copies it into xinfo1, where sleepAlreadyOver looks for it.
     */
    public static int IDLE_MODE = 1;
    public static int ACTIVE_MODE = 2;
    public static int LIGHT_SLEEP_MODE = 3;
    public static int DEEP_SLEEP_MODE = 4;
    public static int AWAKE_MODE = 5;
    public static int EDIT_MODE = 6;
    public static int END_MODE = 7;

    //***********************   flag  **********************//
    public static final int TRUE_FLAG = 1;
    public static final int FALSE_FLAG = 0;

    /**
     * True while a calc_sleep_data worker owns the chain. It is volatile so the value a worker
     * thread writes is seen by the next caller on another thread.
     */
    private static volatile boolean isCalSleeping = false;

    /**
     * Takes the row id from the end of the Uri returned by an insert, giving 0 when the insert
     * returned null; used only for logging and the editSleepData insert id.
     */
    public static long getId(Uri insertRow) {
        long id = 0;
        if (null != insertRow) {
            id = ContentUris.parseId(insertRow);
        }
        return id;
    }

    /** @description:用来更新运动详情表数据
     * @param context
     */
    public static void updateSportDetail(Context context) {
        // Turns raw sport samples that have not been counted into detail rows. Under detailDBlock
        // it reads the current user's and device's original rows with isSportData 1 and
        // hasCalculatedSport NULL, oldest first, marks each one as calculated, and passes the
        // collected entities to insertSportDetail with dirty true. It returns without work when
        // the context or either CloudURL id is missing.
        if (context == null) {
            return;
        }
        ContentResolver mContentResolver = context.getContentResolver();
        synchronized (detailDBlock) {
            String current_user_id = CloudURL.USER_ID();
            String current_device_id = CloudURL.DEVICE_ID();
            if (current_user_id == null || current_device_id == null) {
                return;
            }
            String[] cursor_selection_args = {
                    current_device_id, current_user_id, String.valueOf(1),
            };
            Cursor query = mContentResolver.query(
                    DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                    null,
                    "device_id=? and user_id=? and isSportData=? and hasCalculatedSport is NULL",
                    cursor_selection_args,
                    "timestamp ASC"
            );
            // getCount is called on the cursor with no null check, so the provider is expected to
            // return a cursor here.
            LogUtil.i(TAG, "updateSportDetail query.getCount() : " + query.getCount());
            List<SportBleEntity> data = new ArrayList<>();
            if (query.moveToFirst()) {
                do {
                    // Two entities are built from the same row. Mode 1 is the detail record kept
                    // for insertSportDetail. Mode 0 is the original-row form, which is written
                    // back with hasCalculatedSport set, keyed by device, user and timestamp, so
                    // the row leaves the "is NULL" selection.
                    data.add(new SportBleEntity(query, 1));
                    SportBleEntity sportBleEntity = new SportBleEntity(query, 0);
                    sportBleEntity.setHasCalculatedSport(true);
                    ContentValues values = SportBleEntity.createDetailContentValues(sportBleEntity, 0);
                    String where = "device_id=? and user_id=? and timestamp=?";
                    // Timestamp plus device and user is the key of an original-data row;
                    // insertOriginalData uses the same key for its updates.
                    String[] whereArgs = { current_device_id, current_user_id, String.valueOf(sportBleEntity.getTimestamp()) };
                    mContentResolver.update(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, values, where, whereArgs);
                } while (query.moveToNext());
            }
            query.close();
            // insertSportDetail is called while detailDBlock is still held. Java monitors are
            // re-entrant, so its own synchronized block on the same object does not wait.
            insertSportDetail(mContentResolver, data, true);
        }
    }

    /**
     * Merges detail entities into the sports detail table, then refreshes the summary of each date
     * touched. For each entity it looks for the row with the same device, user, dateHour and date.
     * A stored row whose dirty column is 0 is left alone; no row means insert; exactly one row
     * means an update through SportBleEntity(query, entity); more than one row is only logged. The
     * dirty argument is stamped on every entity that is inserted or updated.
     */
    public static void insertSportDetail(ContentResolver mContentResolver, List<SportBleEntity> data_from_band, boolean dirty) {

        // An empty list returns before the lock is taken, so no summary is refreshed in that case.
        if (mContentResolver == null || data_from_band.size() == 0) {
            return;
        }

        synchronized (detailDBlock) {

            LogUtil.i(TAG, "insertSportDetail data size = " + data_from_band.size());
            /** @description:这里用来更新运动详情表的数据 */
            for (int i = 0; i < data_from_band.size(); i++) {
                SportBleEntity insert_entity_hour = data_from_band.get(i);
                // 获取dateHour
                long dateHour = insert_entity_hour.getDateHour();
                String device_id = insert_entity_hour.getDevice_id();
                String user_id = insert_entity_hour.getUser_id();
                long date = insert_entity_hour.getDate();
                LogUtil.i(TAG, "insertSportDetail hour = " + dateHour + "date =" + date);
                //update,先查询下数据库中是否有当前数据，有则更新，否则插入
                String query_detail_selection = "device_id=?"
                        + " and user_id=?"
                        + " and dateHour=?"
                        + "and date=?";
                String[] selection_args = {
                        device_id, user_id, String.valueOf(dateHour), String.valueOf(date)
                };
                // 根据查询条件查询数据库
                //Query database for the dateHour from band.
                Cursor query = mContentResolver.query(
                        DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                        null,
                        query_detail_selection,
                        selection_args,
                        null
                );
                // A clean stored row (dirty 0) is taken as already sent to the cloud and is
                // skipped, so band data does not overwrite what was synced.
                if (query.moveToFirst()) {
                    boolean hasSendToCloud = query.getInt(query.getColumnIndex("dirty")) == 0;
                    LogUtil.i(TAG, "insertSportDetail this data has been send to cloud hasSendToCloud = " + hasSendToCloud);
                    if (hasSendToCloud) {
                        query.close();
                        continue;
                    }
                }
                // Reached when the row is missing or still dirty; the count then chooses between
                // insert, update and the logged error.
                if (query.getCount() == 0) {
                    //Insert
                    insert_entity_hour.setDirty(dirty);
                    ContentValues insert_detail_values = SportBleEntity.createDetailContentValues(insert_entity_hour, 1);
                    LogUtil.i(TAG, "insertSportDetail insert id = " + getId(mContentResolver.insert(
                            DBEntityContract.CONTENT_URI_SPORTS_DETAIL, insert_detail_values)));
                } else if (query.getCount() == 1) {
                    //Update
                    if (query.moveToFirst()) {
                        insert_entity_hour.setDirty(dirty);
                        // The stored row and the incoming entity are combined by this
                        // SportBleEntity constructor. The result is written back under the same
                        // four-part selection, so only that row changes.
                        SportBleEntity updateEntity = new SportBleEntity(query, insert_entity_hour);
                        LogUtil.i(TAG, "insertSportDetail updateEntity steps = " + updateEntity.getSteps());
                        ContentValues update_detail_values = SportBleEntity.createDetailContentValues(updateEntity, 1);
                        LogUtil.i(TAG, "insertSportDetail update = " +  mContentResolver.update(
                                DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                                update_detail_values,
                                query_detail_selection,
                                selection_args
                        ));
                    }
                } else if (query.getCount() > 1) {
                    LogUtil.w(TAG, "insertSportDetail  : database:error");
                }
                // The cursor is closed on every path except the clean-row skip, which closes it
                // itself before continue.
                query.close();
            }

            // current_date starts at 0, so the first entity triggers a summary refresh, and later
            // ones trigger one only when their date differs from the entity before. Example: dates
            // 5, 5, 6, 5 give three refreshes, date 5 twice, because only a change from the
            // previous entity is checked.
            long current_date = 0;

            for (int j = 0; j < data_from_band.size(); j++) {
                SportBleEntity segment_data = data_from_band.get(j);
                long date = segment_data.getDate();
                if(current_date != date)
                {
                // querySportDetail sums every detail row of that date into the entity.
                // realUpdateSportSummary then writes those totals unless they are below the stored
                // totalSteps.
                realUpdateSportSummary(mContentResolver, querySportDetail(mContentResolver, segment_data));
                    current_date = date;
                }
            }
            LogUtil.i(TAG, "syncdatafromband：complete steps caculate = " + BondDateUtil.getDate(System.currentTimeMillis()));
        }
    }

    /** @description:用来更新运动详情表数据
     * @param mContentResolver
     */
    public static void insertCloudSportDetail(ContentResolver mContentResolver, List<SportBleEntity> sport_data_from_cloud, boolean dirty) {

        // Cloud variant: it inserts only where no row exists for the same device, user and
        // dateHour, and it leaves existing rows untouched whatever their dirty state. Matched
        // entities are taken out of the caller's list with removeAll, so the summary pass that
        // follows covers the dates of the remaining entities.
        if (mContentResolver == null || sport_data_from_cloud.size() == 0) {
            return;
        }

        synchronized (detailDBlock) {

            List<SportBleEntity> already_in_database = new ArrayList<SportBleEntity>();
            /** @description:这里用来更新运动详情表的数据 */
            for (int i = 0; i < sport_data_from_cloud.size(); i++) {
                LogUtil.i(TAG, "insertCloudSportDetail = " + sport_data_from_cloud.size());
                SportBleEntity insert_entity_hour = sport_data_from_cloud.get(i);
                // 获取dateHour
                long hour_of_date = insert_entity_hour.getDateHour();
                LogUtil.i(TAG, "insertCloudSportDetail hour_of_date = " + hour_of_date);
                String device_id = insert_entity_hour.getDevice_id();
                String user_id = insert_entity_hour.getUser_id();

                String query_detail_selection = "device_id=?"
                        + " and user_id=?"
                        + " and dateHour=?";

                String[] selection_args = {
                        device_id, user_id, String.valueOf(hour_of_date)
                };
                // 根据查询条件查询数据库
                Cursor query = mContentResolver.query(
                        DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                        null,
                        query_detail_selection,
                        selection_args,
                        null
                );
                // The selection has no date, unlike insertSportDetail, so any stored row with that
                // dateHour counts as present.
                if (query.getCount() == 0) {
                    //Insert
                    insert_entity_hour.setDirty(dirty);
                    ContentValues insert_detail_values = SportBleEntity.createDetailContentValues(insert_entity_hour, 1);
                    LogUtil.i(TAG, "insertCloudSportDetail insert id = " + getId(mContentResolver.insert(
                            DBEntityContract.CONTENT_URI_SPORTS_DETAIL, insert_detail_values)));
                    query.close();
                } else {
                    // Collected here and removed after the loop, because removing inside the index
                    // loop would shift the entries still to be read.
                    already_in_database.add(insert_entity_hour);
                    query.close();
                }
            }
            sport_data_from_cloud.removeAll(already_in_database);

            // Same per-change-of-date grouping as in insertSportDetail.
            long current_date = 0;
            for (int j = 0; j < sport_data_from_cloud.size(); j++) {
                SportBleEntity segment_data = sport_data_from_cloud.get(j);
                long date = segment_data.getDate();

                if(current_date != date)
                {
                    realUpdateSportSummary(mContentResolver, querySportDetail(mContentResolver, segment_data));
                    current_date = date;
                }
            }
        }
    }

    /**
     *
     * @description:  重新获取整天的计步总数
     * @param mContentResolver
     * @param entity
     * @return  SportBleEntity
     */
    private static SportBleEntity querySportDetail(ContentResolver mContentResolver, SportBleEntity entity) {
        // Recomputes one date's totals. It sums steps, calories and distance over every detail row
        // with that date, user and device, takes goal from the last row read, and stores the
        // results in the passed entity, which is also returned. With no matching rows the entity
        // keeps the values it came in with. Example: rows of 400 and 600 steps give 1000.
        int steps_all_day_sum = 0;
        float calories_all_day_sum = 0f;
        float distance_all_day_sum = 0f;
        int goal = 0;

        long date = entity.getDate();
        LogUtil.i(TAG, "querySportDetail old date = " + date);
        String device_id = entity.getDevice_id();
        String user_id = entity.getUser_id();

        String where = "date=? and user_id=? and device_id=?";
        String[] args = {String.valueOf(date), user_id, device_id};

        // 根据查询条件查询数据库
        Cursor query = mContentResolver.query(
                DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                null,
                where,
                args,
                null
        );

        if (query != null && query.moveToFirst()) {
            LogUtil.i(TAG, "querySportDetail count = " + query.getCount());
            do {
                steps_all_day_sum += query.getInt(query.getColumnIndex("steps"));
                calories_all_day_sum += query.getFloat(query.getColumnIndex("calories"));
                distance_all_day_sum += query.getFloat(query.getColumnIndex("distance"));
                // goal is overwritten on each row, so the last row in cursor order decides it.
                goal = query.getInt(query.getColumnIndex("goal"));
            } while (query.moveToNext());
            entity.setSteps(steps_all_day_sum);
            entity.setCalories(calories_all_day_sum);
            entity.setDistance(distance_all_day_sum);
            entity.setGoal(goal);
        }

        if (query != null) {
            query.close();
        }
        LogUtil.i(TAG, "querySportDetail steps = " + entity.getSteps()+ "date = " + entity.getDate());
        return entity;
    }

    /**
     * @description:返回小于给定dateHour的最大计步数据时间段
     *
     * @param mContentResolver
     * @param dataHore
     * @return long
     */
    public static long queryRecentlySportTime(ContentResolver mContentResolver, long dataHore) {
        // Returns the largest dateHour below dataHore for the current CloudURL user and device,
        // using a MAX aggregate. An aggregate query returns one row even with no matches, holding
        // NULL. Any exception is printed and the method returns the initial 0.
        String device_id = CloudURL.DEVICE_ID();
        String user_id = CloudURL.USER_ID();
        LogUtil.i(TAG, "queryRecentlySportTime  dataHore=" + dataHore+ " device_id=" + device_id+ " user_id" + user_id);
        long recentlyHour = 0;
        Cursor query = null;
        try{
        query = mContentResolver.query(
                DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                new String[] { "MAX(dateHour) AS max_dateHour" },
                "user_id=? and device_id=? and dateHour<?",
                new String[]{user_id, device_id, String.valueOf(dataHore)},
                null
        );
        if (query != null && query.moveToFirst()) {
            LogUtil.i(TAG, "queryRecentlySportTime count = " + query.getCount());
             recentlyHour = query.getLong(query.getColumnIndex("max_dateHour"));
        }
    }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
        if (query != null) {
            query.close();
        }
    }
            LogUtil.i(TAG, "queryRecentlySportTime recentlyHour = " + recentlyHour);
        return recentlyHour;
    }

    /**
     * @description:查询当前用户设备最大的dateHour
     *
     * @param mContentResolver
     * @return long
     */
    public static long queryBiggestSportTime(ContentResolver mContentResolver) {
        // The same aggregate as queryRecentlySportTime without the upper bound: the latest
        // dateHour stored for the current user and device, or 0 after an exception. Its log lines
        // reuse the other method's name.
        String device_id = CloudURL.DEVICE_ID();
        String user_id = CloudURL.USER_ID();
        LogUtil.i(TAG, "queryBiggestSportTime   device_id=" + device_id+ " user_id" + user_id);
        long recentlyHour = 0;
        Cursor query = null;
        try{
            query = mContentResolver.query(
                    DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                    new String[] { "MAX(dateHour) AS max_dateHour" },
                    "user_id=? and device_id=?",
                    new String[]{user_id, device_id},
                    null
            );
            if (query != null && query.moveToFirst()) {
                LogUtil.i(TAG, "queryRecentlySportTime count = " + query.getCount());
                recentlyHour = query.getLong(query.getColumnIndex("max_dateHour"));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
        LogUtil.i(TAG, "queryRecentlySportTime recentlyHour = " + recentlyHour);
        return recentlyHour;
    }

    public static long queryBiggestSleepDate(ContentResolver mContentResolver) {
        // The same pattern on the sleep detail table: the largest date stored for the current user
        // and device, or 0 after an exception.
        String device_id = CloudURL.DEVICE_ID();
        String user_id = CloudURL.USER_ID();
        LogUtil.i(TAG, "queryBiggestSleepDate   device_id=" + device_id+ " user_id" + user_id);
        long recentlyDate = 0;
        Cursor query = null;
        try{
            query = mContentResolver.query(
                    DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                    new String[] { "MAX(date) AS max_date" },
                    "user_id=? and device_id=?",
                    new String[]{user_id, device_id},
                    null
            );
            if (query != null && query.moveToFirst()) {
                LogUtil.i(TAG, "queryBiggestSleepDate count = " + query.getCount());
                recentlyDate = query.getLong(query.getColumnIndex("max_date"));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
        LogUtil.i(TAG, "queryBiggestSleepDate recentlyDate = " + recentlyDate);
        return recentlyDate;
    }

    /**
     * @description:更新运动的概要表
     * @param mContentResolver
     * @param entity
     */
   public static void realUpdateSportSummary(ContentResolver mContentResolver,
                              SportBleEntity entity) {
       // Upserts one date's summary row from an entity holding day totals. isGetGoal is steps >=
       // goal, and timestamp takes the entity's dateHour. With no row it inserts. With one row it
       // updates only if the new steps are not below the stored totalSteps; more rows are only
       // logged. Example: stored 1200 with new 900 keeps 1200, while new 1200 rewrites every
       // column.
       if (mContentResolver == null || entity == null) {
           LogUtil.i(TAG, "realUpdateSportSummaryno more data");
           return;
       }
       synchronized (summaryDBlock) {

           long date = entity.getDate();
           int steps_all_day_sum = entity.getSteps();
           int goal = entity.getGoal();
           ContentValues update_values;
           LogUtil.i(TAG, "realUpdateSportSummary date = " + entity.getDate());
           // A goal of 0 counts as reached for any step count, since 0 >= 0.
           boolean is_get_goal = (steps_all_day_sum >= goal);
           /** @description:用相同数据与格式来完成更新或者插入操作 */
           update_values = new ContentValues();
           update_values.put("isGetGoal", is_get_goal);
           update_values.put("device_id", entity.getDevice_id());
           update_values.put("user_id", entity.getUser_id());
           update_values.put("goal", entity.getGoal());
           update_values.put("timestamp", entity.getDateHour());
           LogUtil.i(TAG, "realUpdateSportSummary DateHour  = " + entity.getDateHour());
           update_values.put("totalSteps", entity.getSteps());
           update_values.put("totalDistance", entity.getDistance());
           update_values.put("date", date);
           update_values.put("totalCalories", entity.getCalories());
           String str_selection_sport_summary = "date=?  and user_id=? and device_id=?";
           String[] selection_args = {
                   String.valueOf(date), entity.getUser_id(), entity.getDevice_id()
           };
           LogUtil.i(TAG, "realUpdateSportSummary user_id" + entity.getUser_id() + "device_id = " + entity.getDevice_id());
           Cursor query = mContentResolver.query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, null,
                   str_selection_sport_summary,
                   selection_args,
                   "date ASC"
           );
           // A null cursor is treated like an empty one and leads to an insert.
           if (query == null || query.getCount() == 0) {
              //INSERT
               LogUtil.i(TAG, "realUpdateSportSummary the URL's id of the newly created row  : "+getId(mContentResolver.insert(
                               DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, update_values)));
           } else if (query.moveToFirst() && query.getCount() == 1) {
               int steps_get_from_database = query.getInt(query.getColumnIndex("totalSteps"));
               if (entity.getSteps() < steps_get_from_database) {
                   LogUtil.i(TAG, "realUpdateSportSummary data no need to upstate");
               } else if (entity.getSteps() >= steps_get_from_database) {
                   //UPDATE
                   LogUtil.i(TAG, "realUpdateSportSummary the number of rows updated : "+mContentResolver.update(
                                   DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                                   update_values, str_selection_sport_summary,
                                   selection_args
                   ));
               }
           } else if (query.getCount() > 1) {
               LogUtil.i(TAG, "realUpdateSportSummary database error");
           }
           if (query != null) {
               query.close();
           }
       }
   }


    /** @description:更新运动的概要表 */
    public static void insertSportSummary(ContentResolver mContentResolver,
                                   SportBleEntity entity) {
        // Builds the same values and uses the same selection as realUpdateSportSummary, but one
        // existing row is overwritten whatever its step count, so a lower total replaces a higher
        // one.
        if (mContentResolver == null || entity == null) {
            LogUtil.i(TAG, "insertSportSummaryno more data");
            return;
        }
        synchronized (summaryDBlock) {

            long date = entity.getDate();
            int steps_all_day_sum = entity.getSteps();
            int goal = entity.getGoal();
            ContentValues update_values;
            LogUtil.i(TAG, "insertSportSummary date = " + entity.getDate());
            boolean is_get_goal = (steps_all_day_sum >= goal);
            /** @description:用相同数据与格式来完成更新或者插入操作 */
            update_values = new ContentValues();
            update_values.put("isGetGoal", is_get_goal);
            update_values.put("device_id", entity.getDevice_id());
            update_values.put("user_id", entity.getUser_id());
            update_values.put("goal", entity.getGoal());
            update_values.put("timestamp", entity.getDateHour());
            LogUtil.i(TAG, "insertSportSummary DateHour  = " + entity.getDateHour());
            update_values.put("totalSteps", entity.getSteps());
            update_values.put("totalDistance", entity.getDistance());
            update_values.put("date", date);
            update_values.put("totalCalories", entity.getCalories());
            String str_selection_sport_summary = "date=?  and user_id=? and device_id=?";
            String[] selection_args = {
                    String.valueOf(date), entity.getUser_id(), entity.getDevice_id()
            };
            LogUtil.i(TAG, "insertSportSummary user_id" + entity.getUser_id() + "device_id = " + entity.getDevice_id());
            Cursor query = mContentResolver.query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, null,
                    str_selection_sport_summary,
                    selection_args,
                    "date ASC"
            );
            if (query == null || query.getCount() == 0) {
                //INSERT
                LogUtil.i(TAG, "insertSportSummary the URL's id of the newly created row  : " + getId(mContentResolver.insert(
                        DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, update_values)));
            } else if (query.moveToFirst() && query.getCount() == 1) {
                //UPDATE
                LogUtil.i(TAG, "insertSportSummary the number of rows updated : " + mContentResolver.update(
                        DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                        update_values, str_selection_sport_summary,
                        selection_args
                ));
            } else if (query.getCount() > 1) {
                LogUtil.i(TAG, "insertSportSummary database error");
            }
            if (query != null) {
                query.close();
            }
        }
    }


    /** @description:分批更新原始数据表，更新不到的再批量插入 */
    public static void  insertOriginalData(ContentResolver mContentResolver, List<SportBleEntity> entityList) {

        // Writes raw samples to the original-data table in chunks of up to 500. Each chunk is one
        // applyBatch of update operations keyed by timestamp, user and device. Entities whose
        // update changed no row are then bulk-inserted with the same values. Entities without a
        // user or device id are skipped. After the chunks it broadcasts SYNC_SPORT_DATA_COMPLETE
        // and calls ServiceDataSyncService.startMathSport.
        if(entityList==null || entityList.size()==0){
            return;
        }

        synchronized (orignalDataDBlock) {

            // 30.00 / 30.00 is 1, so circle is ceil(size / 500). Example: 1200 entities give 3
            // chunks starting at indexes 0, 500 and 1000.
            int circle = (int) (Math.ceil((30.00 / 30.00) * entityList.size() / 500.00));
            int k = 0;

            LogUtil.d(TAG, "insertOriginalData circle = " + circle + " entitysize = " + entityList.size());
            while (k < circle) {
                LogUtil.d(TAG, "k=" + k);
                List<ContentValues> tempOriginalList = new ArrayList<ContentValues>();
                ArrayList<ContentProviderOperation> operation_update = new ArrayList<ContentProviderOperation>();
                tempOriginalList.clear();
                operation_update.clear();
                // A chunk starts at k * 500 and stops once 500 values are queued. Skipped entities
                // do not count toward those 500.
                int i = k * 500 + 0;
                for (; i < entityList.size(); i++) {
                    SportBleEntity insert_entity = entityList.get(i);
                    String user_id = insert_entity.getUser_id();
                    String device_id = insert_entity.getDevice_id();
                    long hour_stamp = insert_entity.getTimestamp();

                    if(device_id==null || user_id==null){
                        continue;
                    }

                    ContentValues update_values = SportBleEntity.createDetailContentValues(insert_entity, 0);
                    String where = "timestamp= ?  and user_id=? and device_id=?";
                    String[] select_args = new String[]{String.valueOf(hour_stamp), user_id, device_id};
                    operation_update.add(ContentProviderOperation.newUpdate(DBEntityContract.CONTENT_URI_ORIGINAL_DATA).withSelection(where, select_args).withValues(update_values).build());
                    // The operation list and tempOriginalList are filled in step, so result j of
                    // the batch belongs to values entry j.
                    tempOriginalList.add(update_values);
                    if(tempOriginalList.size() ==  500)
                    {
                        break;
                    }
                }

                if (operation_update.size() > 0) {
                    try {
                        List<ContentValues> temp_inser_values = new ArrayList<ContentValues>();
                        // applyBatch returns one result per operation in order. For an update,
                        // count is the number of rows it changed.
                        ContentProviderResult[] res_update = mContentResolver.applyBatch("com.cyrero.movebond.data.dataBase.Wearable", operation_update);
                        int updateSuccCount = 0;

                        for (int j = 0; j < res_update.length; j++) {
                            ContentProviderResult res = res_update[j];
                            int count = res.count;
                            if (res.count > 0) {//成功
                                updateSuccCount++;
                                LogUtil.d(TAG, "updateOriginalData success uri = " + res.uri + " res.count = " + count);
                            } else {
                                LogUtil.d(TAG, "insertOriginalData uri = " + res.uri + " res.count = " + count);
                                // No row changed means the sample is not stored yet, so its
                                // ContentValues are queued for the bulk insert.
                                temp_inser_values.add(tempOriginalList.get(j));
                            }
                        }
                        LogUtil.d(TAG, "insertOriginalData updateSuccCount=" + updateSuccCount);
                        LogUtil.d(TAG, "insertOriginalData start insert time=======> insert size=" + temp_inser_values.size());

                        //INSERT
                        if (temp_inser_values.size() > 0) {
                            // bulkInsert takes an array, so the queued values are copied into one
                            // of exactly the right length.
                            ContentValues[] arr_values = new ContentValues[temp_inser_values.size()];
                            temp_inser_values.toArray(arr_values);
                            mContentResolver.bulkInsert(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, arr_values);
                        }

                        LogUtil.d(TAG, "insertOriginalData end insert time=======>");
                        LogUtil.d(TAG, "insertOriginalData insertSuccCount=" + temp_inser_values.size());
                    } catch (RemoteException e) {
                        // A failed batch is logged, and the loop goes on with the next chunk;
                        // nothing from the failed chunk is inserted.
                        e.printStackTrace();
                        LogUtil.i(TAG, "RemoteException" + e.getMessage());
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                        LogUtil.i(TAG, "OperationApplicationException" + e.getMessage());
                    }
                }
                k++;
            }
        }
        // These calls run after the lock is released. They also run when some chunks failed, and
        // after a list made up only of skipped entities.
        LogUtil.i(TAG, "syncdatafromband：complete update database = " + BondDateUtil.getDate(System.currentTimeMillis()));
        startQueryAChievement();
        ServiceDataSyncService.startMathSport(AndroidApplication.getInstance());
    }
    
    /**
     * Sends SYNC_SPORT_DATA_COMPLETE through the application context.
     */
    private static void startQueryAChievement() {
        Intent intent = new Intent(SportDataDisposeInterface.SYNC_SPORT_DATA_COMPLETE);
        AndroidApplication.getContext().sendBroadcast(intent);
    }

    /**
     * @description:插入云端的睡眠详情数据
     * @param entities
     */
    public static void bulkInsertCloudSleepDetail(ContentResolver mContentResolver,
                                           List<SportBleEntity> entities) {

        // Adds cloud sleep segments that are not stored yet, then rebuilds the affected sleep
        // summaries. Segments of type UNKNOW, IDLE or ACTIVE, or with time_end 0, are skipped. The
        // others are inserted with dirty false unless a row with the same device, user and
        // time_start exists, in which case the entity is removed from the caller's list.
        synchronized (sleepDetailDBlock) {
            if(entities==null || entities.isEmpty()){
                LogUtil.i(TAG, "bulkInsertCloudSleepDetail data is noll ");
                return;
            }
            List<SportBleEntity> already_in_database_sleep = new ArrayList<SportBleEntity>();

            for (int i = 0; i <entities.size(); i++) {
                LogUtil.i(TAG, "bulkInsertCloudSleepDetail = " + entities.size());
                SportBleEntity insert_entity_hour = entities.get(i);
                int sleep_type = insert_entity_hour.getSleepType();
                if (sleep_type == UNKNOW_MODE
                        ||sleep_type == IDLE_MODE
                        ||sleep_type == ACTIVE_MODE
                        ||insert_entity_hour.getTime_end() == 0

                        ) {
                    continue;
                }
                // The key value comes from getStartTime and is matched against the time_start
                // column.
                long date = insert_entity_hour.getStartTime();
                LogUtil.i(TAG, "bulkInsertCloudSleepDetail date = " + date);
                String device_id = insert_entity_hour.getDevice_id();
                String user_id = insert_entity_hour.getUser_id();
                String str_selection_sleep_detail = "device_id=?"
                        + " and user_id=?"
                        + " and time_start=?";

                String[] selection_sleep_args = {
                        device_id, user_id, String.valueOf(date)
                };
                Cursor query_sleep = mContentResolver.query(
                        DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                        null,
                        str_selection_sleep_detail,
                        selection_sleep_args,
                        null
                );

                if (query_sleep.getCount() == 0 ) {
                    //Insert
                    insert_entity_hour.setDirty(false);
                    ContentValues update_sleep_detail_values = SportBleEntity.createDetailContentValues(insert_entity_hour, 2);
                    LogUtil.i(TAG, "bulkInsertCloudSleepDetail insert id = " + getId(mContentResolver.insert(
                            DBEntityContract.CONTENT_URI_SLEEP_DETAIL, update_sleep_detail_values)));
                    query_sleep.close();
                } else {
                    already_in_database_sleep.add(insert_entity_hour);
                    query_sleep.close();
                }
            }

            // Skipped segments were not collected, so they stay in the list and their dates also
            // get a summary rebuild below.
            entities.removeAll(already_in_database_sleep);

            // The summary is rebuilt once per change of date between neighbouring entities, the
            // same grouping used for sport summaries.
            long tempdate = 0;
            for (int j = 0; j < entities.size(); j++) {
                SportBleEntity bleEntity = entities.get(j);
                String user_id = bleEntity.getUser_id();
                String device_id = bleEntity.getDevice_id();
                long date = bleEntity.getDate();
                LogUtil.i(TAG, "updateSleepSummaryByDate date = " + date + "tempdate = " + tempdate);

                if (date != tempdate) {
                    updateSleepSummaryByDate(mContentResolver,date,device_id, user_id);
                    tempdate = date;
                }
            }
        }
    }
    
    /**
     * Reloads every sleep detail row of one date, user and device in time_start order, under
     * sleepsummaryDBlock, and hands them to updateSleepSummary, which relies on that order for its
     * first start and last end. With no rows the summary is left as it is, because
     * updateSleepSummary returns on an empty list.
     */
    public static void updateSleepSummaryByDate(ContentResolver mContentResolver,long date,String currentDeviceId,String currentUserId){
        synchronized (sleepsummaryDBlock) {
            List<SportBleEntity> orignalSleepDetailBleEntity = new ArrayList<SportBleEntity>();
            String str_selection_sleep_detail_search = "device_id=?"
                    + " and user_id=?"
                    + " and date=?";
            String[] selection_sleep_args_search = {
                    currentDeviceId, currentUserId, String.valueOf(date)
            };
            Cursor start_end = mContentResolver.query(
                    DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                    null,
                    str_selection_sleep_detail_search,
                    selection_sleep_args_search,
                    "time_start ASC"
            );
    
            if (start_end.moveToFirst()) {
                do {
                    // Mode 2 is the sleep detail form of the entity, the same mode used when sleep
                    // detail values are written.
                    orignalSleepDetailBleEntity.add(new SportBleEntity(start_end, 2));
                } while (start_end.moveToNext());
            }
            start_end.close();
            LogUtil.i(TAG, "updateSleepSummaryByDate entity size= " + orignalSleepDetailBleEntity.size());
    
            updateSleepSummary(mContentResolver,orignalSleepDetailBleEntity);
        }
    }



    /**
     * @description:插入或更新睡眠详情表
     * @param mContentResolver
     * @param entities
     */
    public static void bulkInsertSleepDetail(ContentResolver mContentResolver,
                                           List<SportBleEntity> entities) {

        // Replaces one date's sleep detail with newly computed segments. The date, user and device
        // come from the first entity. Every stored row of that date is deleted, then each valid
        // segment is written by update-then-insert keyed by time_start. Afterwards the date's raw
        // rows are flagged hasCalculatedSleep, and the summary is built from this in-memory list
        // rather than from the table.
        synchronized (sleepDetailDBlock) {
            if(entities==null || entities.isEmpty()){
                LogUtil.i(TAG, "bulkInsertSleepDetai data is null");
                return;
            }
            long date = entities.get(0).getDate();
            String user_id = entities.get(0).getUser_id();
            String device_id = entities.get(0).getDevice_id();

            String where = "date=? and user_id=? and device_id=?";
            String[] select_args = new String[]{ String.valueOf(date), user_id, device_id };
            // Deleting first drops segments the new calculation no longer produces. After it, the
            // update below can only match a time_start written earlier in this same loop.
            int delete_res = mContentResolver.delete(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, where,select_args );
            LogUtil.i(TAG, "bulkInsertSleepDetail delete = " + delete_res);

            // A single segment is turned into an EDIT_MODE span that runs from the edit start to
            // the edit end it carries.
            if(entities.size()==1){
                SportBleEntity mSportBleEntity = entities.get(0);
                mSportBleEntity.setTime_start(mSportBleEntity.getEditStart());
                mSportBleEntity.setTime_end(mSportBleEntity.getEditEnd());
                mSportBleEntity.setSleepType(EDIT_MODE);
            }


            for (int i = 0; i <entities.size(); i++) {
                SportBleEntity insert_entity_hour = entities.get(i);
                int sleep_type = insert_entity_hour.getSleepType();
                LogUtil.i(TAG, "bulkInsertSleepDetai time_start = " + insert_entity_hour.getTime_start() +
                        " time_end = " + insert_entity_hour.getTime_end() + " sleep_type = " + sleep_type);
                // Besides the checks of the cloud path, an entity whose getStartTime is 0 is also
                // skipped here.
                if (sleep_type == UNKNOW_MODE
                        ||sleep_type == IDLE_MODE
                        ||sleep_type == ACTIVE_MODE
                        ||insert_entity_hour.getTime_end() == 0
                        ||insert_entity_hour.getStartTime() == 0
                        ) {
                    continue;
                }
                long timeStart = insert_entity_hour.getTime_start();
                ContentValues update_sleep_detail_values = SportBleEntity.createDetailContentValues(insert_entity_hour, 2);
                String where_time_start = "time_start= ? and date=? and user_id=? and device_id=?";
                String[] select_args_whereTime = new String[]{ String.valueOf(timeStart),String.valueOf(date), user_id, device_id };
                // The update matches on time_start as well as the date key. A result of 0 means no
                // such row, so the same values are inserted instead.
                int update_sleep_detail_res = mContentResolver.update(DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                        update_sleep_detail_values, where_time_start, select_args_whereTime);
                if (update_sleep_detail_res == 0) {
                    //Insert
                    LogUtil.i(TAG, "bulkInsertSleepDetail insert-->id : " + getId(mContentResolver.insert(
                            DBEntityContract.CONTENT_URI_SLEEP_DETAIL, update_sleep_detail_values)));
                } else {
                    LogUtil.i(TAG, "bulkInsertSleepDetail update-->id : " + update_sleep_detail_res);
                }

            }
            // updateOrignalDataHasCalSleep uses the current CloudURL ids, not the ids taken from
            // the entities.
            updateOrignalDataHasCalSleep(mContentResolver,date);
            // updateSleepSummary receives the whole list, including the entries skipped above.
            updateSleepSummary(mContentResolver,entities);
        }
    }

    
    /**
     * Flags every original-data row of the date for the current user and device with
     * hasCalculatedSleep. This takes them out of calc_sleep_data's hasCalculatedSleep = 0 query,
     * which lets that chain move on to another date.
     */
    public static void updateOrignalDataHasCalSleep(ContentResolver mContentResolver,long date) {
        ContentValues values = null;
        String current_user_id = CloudURL.USER_ID();
        String current_device_id = CloudURL.DEVICE_ID();
        values = new ContentValues();
        values.put("hasCalculatedSleep", true);
        int update = mContentResolver.update(
                DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                values,
                "date=? and user_id=? and device_id=?",
                new String[]{ String.valueOf(date), current_user_id, current_device_id }
        );
        LogUtil.i(TAG, "updateOrignalDataHasCalSleep update = " + update);
    }




    /**
     * @description:更新睡眠概要
     * @param mContentResolver
     * @param sleep_detail_entities
     */
    public static void updateSleepSummary(ContentResolver mContentResolver,List<SportBleEntity> sleep_detail_entities) {
        // Builds the summary row for one night from its segments, which are expected in time_start
        // order and sharing the first entity's date, user and device. It finds the sleep span,
        // lets nonzero edit times override it, trims or pads the segment list to the edit window,
        // totals the durations by type and upserts the summary. It returns early on an empty list,
        // missing ids, a zero start or end, or a total of 0.
        if (sleep_detail_entities == null || sleep_detail_entities.size() == 0
                || mContentResolver == null) {
            return;
        }
        String user_id = sleep_detail_entities.get(0).getUser_id();
        String device_id = sleep_detail_entities.get(0).getDevice_id();
        long date =  sleep_detail_entities.get(0).getDate();
        if (user_id == null || device_id == null) {
            LogUtil.d(TAG, "updateSleepSummary not have enough data to update");
            return;
        }
        LogUtil.i(TAG, "updateSleepSummary user_id =" + user_id + "device_id =" + device_id + "date = " + date);
        long start = 0;
        long end = 0;
        long editstart = 0;
        long editend = 0;
        // start comes from the first LIGHT, DEEP, EDIT or AWAKE segment and end from the last one.
        // The edit pair is read from every entity of any type, so the last entity in the list
        // decides it.
        boolean only_one_sleep_time = true;
        for (int i = 0; i < sleep_detail_entities.size(); i++) {
            SportBleEntity bleEntity = sleep_detail_entities.get(i);
            int sleep_type = bleEntity.getSleepType();
            long time_start = bleEntity.getTime_start();
            long time_end = bleEntity.getTime_end();
            if (sleep_type == LIGHT_SLEEP_MODE
                    ||sleep_type == DEEP_SLEEP_MODE
                    ||sleep_type == EDIT_MODE
                    ||sleep_type == AWAKE_MODE
                    ) {
                if (only_one_sleep_time ) {
                    start = time_start;//开始时间
                    only_one_sleep_time = false;
                }
                end = time_end;//结束时间
            }
            editstart = bleEntity.getEditStart();
            editend = bleEntity.getEditEnd();
        }

        // Negative edit values are treated as no edit.
        if (editstart < 0) {
            editstart = 0;
        }
        if (editend < 0) {
            editend = 0;
        }

        LogUtil.i(TAG, "updateSleepSummary start =" + start +" end = " + end + " editstart = " + editstart + " editend = "+ editend);

        //1:如果有编辑时间，则以编辑时间为准
        if(editstart != 0){
            // Nonzero edit times replace the detected span, and a missing edit bound copies the
            // detected one. Example: detected 30-70 with editstart 40 and editend 0 gives start
            // 40, end 70 and an edit window of 40-70.
            start = editstart;
        }
        if(editend != 0){
            end = editend;
        }
        if(editstart == 0){
            editstart = start;
        }
        if(editend == 0){
            editend = end;
        }
        LogUtil.i(TAG, "updateSleepSummary start=" + start +" end=" + end );

        //2: 开始或结束时间为0则无数据
        if ( start == 0 || end ==0  ) {
            LogUtil.d(TAG, "updateSleepSummary start =0 not have enough data to update");
            return;
        }

        //3：裁剪直出有效数据
        //1.1:假设原始数据为：30-70(全浅睡)，edit数据为40-50; 通过如下算法裁剪出30-40,40-50,50-70，
        //1.2:edit数据为 20-40，此时无需裁剪，只需更改30-40 为editstart 改为 20-40
        //1.3:edit数据为 60-80，此时无需裁剪，只需更改60-70 为editend 改为 70-80
        //1.4:edit数据为 10-80，删除原有数据，只保存10-70为edit
        if(sleep_detail_entities.size()>0){
            //1.获取最早开始时间 2.获取最晚结束时间
            long first_start =sleep_detail_entities.get(0).getTime_start();
            // first_start is the first segment's start and last_end the last segment's end,
            // whatever their types, so both bounds come from list order.
            long last_end =sleep_detail_entities.get(sleep_detail_entities.size()-1).getTime_end();

            // The edit window is applied to the segments in one of six cases, decided by where
            // editstart and editend fall relative to first_start and last_end. The index loop
            // below keeps the last segment that contains each bound. If a bound equals a shared
            // boundary, such as 50 for segments 30-50 and 50-70, the later segment (index 1) is
            // chosen. A bound in a gap between segments takes the next segment for the start and
            // the previous one for the end.
            int editStartIndex = -1, editEndIndex = -1;
            //2.获取editstart 和 editend 范围
            for (int i = 0; i < sleep_detail_entities.size(); i++) {
                SportBleEntity bleEntity = sleep_detail_entities.get(i);
                long timeStart = bleEntity.getTime_start();
                long timeEnd = bleEntity.getTime_end();
                if(timeStart <= editstart && editstart <= timeEnd ){
                    editStartIndex = i;
                }
                if(timeStart <= editend && editend <= timeEnd){
                    editEndIndex = i;
                }
            }
            // Fallback for bounds that lie outside every segment. Example: segments 30-40 and
            // 50-70 with window 45-60. The loop above sets editEndIndex to 1 and leaves
            // editStartIndex at -1; this loop sets editStartIndex to 1 because 50 > 45.
            for (int i = 0; i < sleep_detail_entities.size(); i++) {
                SportBleEntity bleEntity = sleep_detail_entities.get(i);
                if(editStartIndex == -1 && bleEntity.getTime_start() > editstart){
                    editStartIndex = i;
                }
                if(editEndIndex == -1 && bleEntity.getTime_end() < editend
                        && (i == sleep_detail_entities.size() - 1 || sleep_detail_entities.get(i + 1).getTime_start() > editend)){
                    editEndIndex = i;
                }
            }


            // Case 1, the window ends before the first segment: the list becomes one EDIT_MODE
            // segment from start to end, which hold the edit values where those were nonzero.
            if(editend < first_start){
                //1. editend < first_start ;
                LogUtil.i(TAG, "1.editEnd < first_start ;");
                sleep_detail_entities.clear();
                SportBleEntity bleEntity = new SportBleEntity();
                bleEntity.setSleepType(EDIT_MODE);
                bleEntity.setTime_start(start);
                bleEntity.setTime_end(end);
                sleep_detail_entities.add(bleEntity);
            }else if(editend <= last_end && editend >= first_start && editstart < first_start ){
                //2.editend <= last_end and editend >=first_start and editstart < frist_start;
                LogUtil.i(TAG, "2.editEnd <= last_end and editEnd >=first_start and editStart < frist_start;");
                // Case 2, the window starts before the data and ends inside it: segment
                // editEndIndex is cut at editend, later segments are dropped, and an EDIT_MODE
                // segment from editstart to first_start goes in front. Example: segments 30-50 and
                // 50-70 with window 20-60 give 20-30, 30-50 and 50-60.
                sleep_detail_entities.get(editEndIndex).setTime_end(editend);
                // subList is a view of the caller's list, so the insert at index 0 below also goes
                // into the backing list.
                sleep_detail_entities=sleep_detail_entities.subList(0,editEndIndex + 1);//截取
                SportBleEntity bleEntity = new SportBleEntity();
                bleEntity.setTime_start(editstart);
                bleEntity.setTime_end(first_start);
                bleEntity.setSleepType(EDIT_MODE);
                sleep_detail_entities.add( 0,bleEntity);
            }else if(editend > last_end && editstart > last_end){
                // 3.editend > last_end and editstart > last_end ;
                LogUtil.i(TAG, "3.editEnd > last_end and editStart > last_end ;");
                // Case 3, the window lies wholly after the data: as in case 1, one EDIT_MODE
                // segment from start to end replaces everything.
                sleep_detail_entities.clear();
                SportBleEntity bleEntity = new SportBleEntity();
                bleEntity.setSleepType(EDIT_MODE);
                bleEntity.setTime_start(start);
                bleEntity.setTime_end(end);
                sleep_detail_entities.add(bleEntity);
            }else if(editend <= last_end && editend >= first_start && editstart <= last_end && editstart >= first_start) {
                //4.editend <= last_end and editend >= first_start && editstart >=first_start and editstart <= last_end ;
                LogUtil.i(TAG, "4.editEnd <= last_end and editEnd >= first_start && editStart >=first_start and editStart <= last_end ;");
                // Case 4, the window lies inside the data: the boundary segments are trimmed to
                // editstart and editend, and everything outside them is dropped. Example: one
                // light segment 30-70 with window 40-50 gives a single light segment 40-50.
                sleep_detail_entities.get(editStartIndex).setTime_start(editstart);
                sleep_detail_entities.get(editEndIndex).setTime_end(editend);
                sleep_detail_entities=sleep_detail_entities.subList(editStartIndex,editEndIndex + 1);//截取
            }else if(editend > last_end && editstart < first_start){
                //5. editend >last_end and editStart < first_start;
                LogUtil.i(TAG, "5.editEnd >last_end and editStart < first_start;");
                // Case 5, the window covers all the data: the segments stay, and EDIT_MODE pads
                // are added before first_start and after last_end. Example: data 30-70 with window
                // 10-80 gives 10-30, the data, then 70-80.
                SportBleEntity bleEntity = new SportBleEntity();
                bleEntity.setTime_start(editstart);
                bleEntity.setTime_end(first_start);
                bleEntity.setSleepType(EDIT_MODE);
                sleep_detail_entities.add(0,bleEntity);// 0-30
                SportBleEntity bleEntity1 = new SportBleEntity();
                bleEntity1.setTime_start(last_end);
                bleEntity1.setTime_end(editend);
                bleEntity1.setSleepType(EDIT_MODE);
                sleep_detail_entities.add(sleep_detail_entities.size(),bleEntity1);// 70-100
            }else if(editend > last_end && editstart <= last_end && editstart >= first_start){
                //6. editend > last_end and edit_star>=first_start &&editStart <= last_end;
                LogUtil.i(TAG, "6.editEnd > last_end and edit_star>=first_start &&editStart <= last_end;");
                // Case 6, the window starts inside the data and ends after it: segments before
                // editStartIndex are dropped, that segment starts at editstart, and an EDIT_MODE
                // pad from last_end to editend is appended.
                sleep_detail_entities.get(editStartIndex).setTime_start(editstart);
                sleep_detail_entities=sleep_detail_entities.subList(editStartIndex,sleep_detail_entities.size());//截取
                SportBleEntity bleEntity = new SportBleEntity();
                bleEntity.setTime_start(last_end);
                bleEntity.setTime_end(editend);
                bleEntity.setSleepType(EDIT_MODE);
                sleep_detail_entities.add(sleep_detail_entities.size(),bleEntity);// 70-100
            }
        }


        long current_date = date;
        long total = 0;
        long total_light = 0;
        long total_deep = 0;

        //统计总睡眠、浅睡、深睡时长
        for (int i = 0; i < sleep_detail_entities.size(); i++) {
            SportBleEntity bleEntity = sleep_detail_entities.get(i);
            // Both ends are turned into positions relative to the date by
            // BondDateUtil.getPositionByDate, so each duration is a difference of positions.
            // Example: a light segment at positions 100-160 and an awake one at 160-175 give total
            // 60, light 60, deep 0.
            int timeStart = BondDateUtil.getPositionByDate(current_date,bleEntity.getTime_start());
            long timeEnd =BondDateUtil.getPositionByDate(current_date,bleEntity.getTime_end());

            int sleep_type = bleEntity.getSleepType();
            /*
            总时间：不计算清醒的时间
             */
            if (sleep_type != AWAKE_MODE) {
                // Every type except AWAKE adds to the total, so EDIT pads and any other type left
                // in the list count as sleep time.
                total = total + (timeEnd - timeStart);
            }
            if (sleep_type == LIGHT_SLEEP_MODE
                    || sleep_type == EDIT_MODE) {
                total_light = total_light + (timeEnd - timeStart);
            }
            if (sleep_type == DEEP_SLEEP_MODE) {
                total_deep = total_deep + (timeEnd - timeStart);
            }
        }
        LogUtil.i(TAG, "updateSleepSummary ： " +
                "date : " +date +
                "user_id : " + user_id +
                "\ntotal : " + total +
                "total_light : " + total_light +
                "total_deep : " + total_deep +
                "\nstart : " + start +
                "end : " + end
        );

        // A list with nothing but AWAKE time, or with zero-length segments, ends here without
        // touching the table.
        if(total == 0) {
            LogUtil.i(TAG, "updateSleepSummary not hava data to update total = " + total);
            return;
        }
        // time_start and time_end store the edit-adjusted span, while the minute totals come from
        // the trimmed segments.
        ContentValues values = new ContentValues();
        values.put("user_id", user_id);
        values.put("device_id", device_id);
        values.put("date", date);
        values.put("total_minutes", total);
        values.put("time_start", start);
        values.put("time_end", end);
        values.put("deep_minutes", total_deep);
        values.put("light_minutes", total_light);

        // Update-then-insert on date, user and device keeps one summary row per night for each
        // user and device.
        int rowsUpdated = mContentResolver.update(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, values,
                "date=? and user_id=? and device_id=?", new String[]{String.valueOf(date), user_id, device_id});
        if (rowsUpdated == 0) {
            long id = SportDataDisposeInterface.getId(mContentResolver.insert(
                    DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, values));
            LogUtil.i(TAG, "updateSleepSummary insert-->id : " + id);
        } else {
            LogUtil.i(TAG, "updateSleepSummary update-->id : " + rowsUpdated);
        }
    }

    /**
     * Starts a sleep calculation and broadcasts CALC_SLEEP_DATA_COMPLETE when the chain reports
     * what == 1, no sooner than one second after this call; a quicker finish is delayed by the
     * remainder. The HandlerThread and Handler are made once and reused. The handler captures the
     * context of the first call, so later broadcasts go out through that context.
     */
    public static void disposeSleep(Context context){
        if(mHandlerThread == null){
            mHandlerThread = new HandlerThread("disposeSleep");
            mHandlerThread.start();
        }

        if(mHandler == null){
            mHandler = new Handler(mHandlerThread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what == 1){
                        // Example: finishing after 300 ms posts the broadcast 700 ms later, while
                        // finishing after 1500 ms sends it at once.
                        long duration = System.currentTimeMillis() - current_time;
                        LogUtil.i(TAG,"syncdatafromband：complete sleep caculate = " + BondDateUtil.getDate(System.currentTimeMillis()));
                        LogUtil.d(TAG,"duration = " + duration);
                        if(duration > 1000){
                            Intent intent = new Intent(CALC_SLEEP_DATA_COMPLETE);
                            context.sendBroadcast(intent);
                        }else{
                            // The delayed post runs on the same looper through a second Handler,
                            // so the delay does not hold up handleMessage.
                            Handler mHandler1 = new Handler(mHandlerThread.getLooper());
                            mHandler1.postDelayed(() -> {
                                Intent intent = new Intent(CALC_SLEEP_DATA_COMPLETE);
                                context.sendBroadcast(intent);
                            },1000 - duration);
                        }
                    }
                }
            };
        }
        // Set before calc_sleep_data so the measured time covers the whole chain. If a chain is
        // already running, calc_sleep_data returns at once, and that running chain's finish is
        // measured from this newer time.
        current_time = System.currentTimeMillis();
        calc_sleep_data(context);
    }

    /**
     * Time in milliseconds of the latest disposeSleep call, read by the handler when the finish
     * message arrives.
     */
    private static long current_time;
    /**
     * Works through one date per pass on a new thread. Each pass finds the newest original row for
     * the current user and device with hasCalculatedSleep 0, calculates or skips that date, flags
     * its rows and calls itself again for the next date. When nothing is left, ids are missing or
     * an exception is thrown, message 1 goes to mHandler, if disposeSleep created it, to end the
     * chain.
     */
    public static void calc_sleep_data(Context context) {
        LogUtil.i(TAG, "calc_sleep_data isCalSleeping = " + isCalSleeping);
        // Only one calculation chain runs at a time. The flag is checked and set together here,
        // before the worker thread starts.
        synchronized (SportDataDisposeInterface.class) {
            if(isCalSleeping){
                return;
            }
            isCalSleeping = true;
        }

        new Thread(() -> {
            // chained records that the next pass has been started, so the finally block leaves
            // isCalSleeping alone; by then that pass has cleared and set the flag again itself.
            boolean chained = false;
            try{
                isCalSleeping = true;
                String current_user_id = CloudURL.USER_ID();
                String current_device_id = CloudURL.DEVICE_ID();
                if (current_user_id == null || current_device_id == null) {
                    LogUtil.w(TAG, "calc_sleep_data no device or user  to dispose");
                    if(mHandler != null){
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                    return;
                }
                // The LIMIT is appended to the sort order argument so that only the newest
                // unprocessed row comes back.
                Cursor cursor = context.getContentResolver().query(DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                        null,"hasCalculatedSleep=? and user_id=? and device_id=?", new String[]{String.valueOf(0), current_user_id, current_device_id},
                        "timestamp DESC LIMIT 1");
                // Nothing left to process: the chain ends and the finish message is sent.
                if(cursor == null || cursor.getCount() == 0){
                    LogUtil.w(TAG, "calc_sleep_data no data to dispose");
                    if(cursor != null){
                        cursor.close();
                    }
                    if(mHandler != null){
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                    return;
                }
                if(cursor.moveToFirst()){
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    cursor.close();
                    // A date later than today is only flagged, not calculated, so future-dated
                    // rows cannot hold the chain on the same date.
                    if(date > BondDateUtil.getConstantDate(System.currentTimeMillis() / 1000,"yyyyMMdd")){
                        LogUtil.w(TAG, "calc_sleep_data date not match");
                        updateOrignalDataHasCalSleep(context.getContentResolver(),date);
                    }else{
                        // A night whose earliest stored segment carries END_MODE in xinfo1 is
                        // treated as finished and only flagged. Otherwise all of the date's rows
                        // with timestamps before now are loaded oldest first and calculated.
                        if(!sleepAlreadyOver(context.getContentResolver(),date,current_user_id,current_device_id)){
                            cursor = context.getContentResolver().query(DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                                    null,"date=? and timestamp<? and user_id=? and device_id=?", new String[]{String.valueOf(date),
                                            String.valueOf(System.currentTimeMillis() / 1000),current_user_id, current_device_id},
                                    "timestamp ASC ");
                            disposeAllData(cursor,context,date);//查询历史数据记录再做计算
                            cursor.close();
                            // The flag is set after the calculation, so if it throws, the date
                            // stays unflagged and the handler is told through the catch block.
                            updateOrignalDataHasCalSleep(context.getContentResolver(),date);
                        }else{
                            LogUtil.i(TAG, "calc_sleep_data sleepAlreadyOver");
                            updateOrignalDataHasCalSleep(context.getContentResolver(),date);
                        }
                    }
                    // The flag is cleared before the recursive call so that call passes its own
                    // check. It starts the next thread and returns straight away.
                    isCalSleeping = false;
                    chained = true;
                    calc_sleep_data(context);
                }
            }catch (Exception e){
                // On any exception the chain stops here with the finish message, and no further
                // dates are tried in this run.
                e.printStackTrace();
                if(mHandler != null){
                    mHandler.sendEmptyMessage(1);
                }
            }finally {
                if(!chained){
                    isCalSleeping = false;
                }
            }
        }).start();
    }

    /**
     * Turns a date's raw rows into sleep segments. Each row's sleep_flag is placed in a 1440-slot
     * array at the offset from getTimestampOffset, and the array is fed to the algorithm. Its byte
     * result is then walked position by position: each change of type opens a segment at that
     * position's time and closes the one before. END_MODE opens no segment but stamps xinfo1 on
     * all segments made so far, and the last position closes the last segment. The segments go to
     * bulkInsertSleepDetail.
     */
    public static void disposeAllData(Cursor cursor,Context context,long date){
        // GetInstance is given a new AlgorithmCallback on each call; that callback's array result
        // is what lands in mSleepList.
        jrdAlgorithm mjrdAlgorithm_sleep = jrdAlgorithm.GetInstance(new AlgorithmCallback());
        List<SportBleEntity> cursorEntitys = new ArrayList<SportBleEntity>();
        if(cursor== null || cursor.getCount() == 0)
            return;
        if (cursor.moveToFirst()) {
            do {
                cursorEntitys.add(new SportBleEntity(cursor,0));
            } while (cursor.moveToNext());
        }
        // Cleared so that a result left over from an earlier date is not reused when the algorithm
        // reports nothing.
        mSleepList = null;

        // 24 * 60 = 1440 slots, one per minute of the day; -1 marks a slot with no sample.
        int[] tempDatas = new int[24*60];
        for (int i = 0; i < tempDatas.length; i++) {
            tempDatas[i] = -1;
        }
        for (int j = 0; j < cursorEntitys.size(); j++) {
            SportBleEntity sportBleEntity = cursorEntitys.get(j);
            int currentSleepMode = sportBleEntity.getSleep_flag();
            long timestamp = sportBleEntity.getTimestamp();
            int position =  BondDateUtil.getTimestampOffset(timestamp,sportBleEntity.getXinfo3());
            LogUtil.i(TAG, "disposeAllData timestamp = " + timestamp + " postion = " + position);

            // Offsets past the last slot are dropped rather than stored.
            if (position >= tempDatas.length) {
                continue;
            }
            // Rows arrive in timestamp order, so the first row mapped to a slot keeps it.
            if (tempDatas[position] != -1 ) {
                continue;
            }
            tempDatas[position] = currentSleepMode;
        }

        for (int k = 0; k < tempDatas.length; k++) {
            // The int is cast to byte, and empty slots are fed as 0, the UNKNOW_MODE value.
            byte sleep_mode = (byte) tempDatas[k];
            if(sleep_mode == -1){
                sleep_mode = 0;
            }
            mjrdAlgorithm_sleep.AlgorithmDataIn(sleep_mode,k);
        }

        // After this call the array form of the callback is expected to have set mSleepList; if it
        // has not, the method returns below without writing anything.
        mjrdAlgorithm_sleep.AlgorithmFinalize();


        List<SportBleEntity> newList = new ArrayList<SportBleEntity>();
        // The cursor check above guarantees at least one row, so index 0 exists.
        String user_id = cursorEntitys.get(0).getUser_id();
        String device_id = cursorEntitys.get(0).getDevice_id();

        if (mSleepList == null || mSleepList.length == 0) {
            return;
        }
        // previous_type starts at -1 so the first position opens a segment whatever its type.
        byte previous_type = -1;
        byte current_type = 0;
        long current_time = 0;

        // bulkInsertSleepDetail deletes the date's rows before writing, so the stored edit window
        // has to travel on the new segments for updateSleepSummary to apply it.
        SportBleEntity bleEntity_sleepTime = getEditSleepTime(context,date,user_id,device_id);
        for (int k = 0; k < mSleepList.length; k++) {
            byte sleepItemFlag = mSleepList[k];
            LogUtil.i(TAG, "disposeAllData type = " + sleepItemFlag);
            // Example: types 0, 0, 3, 3, 4 at positions 0 to 4 give segments of type 0 from
            // position 0 to 2, type 3 from 2 to 4, and type 4 starting and ending at 4, the times
            // coming from getDateByPosition.
            current_time = BondDateUtil.getDateByPosition(k,date,"yyyyMMddHHmm");
            LogUtil.i(TAG, "disposeAllData current_time = " + current_time);
            current_type = sleepItemFlag;
            if (previous_type == current_type || current_type == END_MODE) {//相等时不做处理
            } else {
                SportBleEntity new_detail = new SportBleEntity();
                new_detail.setSleepType(current_type);
                new_detail.setUser_id(user_id);
                new_detail.setDevice_id(device_id);
                new_detail.setEditStart(bleEntity_sleepTime.getEditStart());
                new_detail.setEditEnd(bleEntity_sleepTime.getEditEnd());
                new_detail.setTime_start(current_time);
                new_detail.setDate(date);
                if(newList.size()>0){
                    newList.get(newList.size() - 1).setTime_end(current_time);
                }
                newList.add(new_detail);
                previous_type = current_type;
                new_detail.setDirty(true);
            }
            if(k == mSleepList.length-1){
                if(newList.size()>0){
                    newList.get(newList.size() - 1).setTime_end(current_time);
                }
            }
            // END_MODE changes neither previous_type nor the segment list; it only marks the
            // segments made before it.
            if (current_type == END_MODE) {
                LogUtil.i(TAG, "disposeAllData newList.size() = " + newList.size());
                for (int l = 0; l < newList.size(); l++) {
                    newList.get(l).setXinfo1(END_MODE);
                }
            }
        }
        // An algorithm result with no type change opens no segment, and then nothing is written
        // and the date keeps its old detail rows.
        if(newList.size() != 0){
            bulkInsertSleepDetail(context.getContentResolver(),newList);
        }

    }





    /**
     * Returns an entity with edit_start and edit_end from the sleep detail row of the date that
     * starts latest. When there is no such row, or the context or ids are missing, it returns an
     * empty entity.
     */
    public static SportBleEntity getEditSleepTime(Context context,long date,String user_id,String device_id){
        SportBleEntity entity = new SportBleEntity();
        if(context == null || user_id == null || device_id == null){
            return entity;
        }
        LogUtil.i(TAG, " getEditSleepTime context = " + context+ " user_id = " + user_id + " device_id = " + device_id);
        Cursor cursor = context.getContentResolver().query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                new String[] { "edit_start", "edit_end" }
                ,"date=? and user_id=? and device_id=?", new String[]{String.valueOf(date), user_id, device_id},
                "time_start DESC LIMIT 1");
        LogUtil.i(TAG, " getEditSleepTime query = " + cursor.getCount());
        // Mode 3 builds the entity from the two edit columns selected above.
        if(cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst() ){
            entity = new SportBleEntity(cursor,3);
        }
        LogUtil.i(TAG, "getEditSleepTime editStart = " + entity.getEditStart() + "editend = " + entity.getEditEnd());
        cursor.close();
        return entity;
    }

    /**
     * EditSleepTime
     * @param context
     * @param edit_start
     * @param edit_end
     * @param device_id
     * @param user_id
     * @param timeStamp
     */
    public static void editSleepData(Context context,long edit_start,long edit_end,String device_id,String user_id,long timeStamp){
        // Stores a user's edited sleep window for the night of timeStamp, then rebuilds that
        // night's summary. The date and both times go through BondDateUtil.getConstantDate in the
        // yyyyMMdd and yyyyMMddHHmm forms named by its patterns. If the night has rows, all of
        // them get the new edit values; the flag passed to createDetailContentValues is true only
        // when the one stored row is an EDIT_MODE span. With no rows, one dirty EDIT_MODE row
        // spanning the window is inserted.
        LogUtil.i(TAG, "editSleepData editStart =" + edit_start + " editEnd =" + edit_end);
        if(context == null || user_id == null || device_id == null){
            return;
        }
        long date = BondDateUtil.getConstantDate(timeStamp,"yyyyMMdd");
        long timeStart = BondDateUtil.getConstantDate(edit_start,"yyyyMMddHHmm");
        long timeEnd = BondDateUtil.getConstantDate(edit_end,"yyyyMMddHHmm");
        LogUtil.i(TAG, "editSleepData editStart = " + timeStart + " editEnd = " + timeEnd

                +" date = " +date);
        Cursor cursor = context.getContentResolver().query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                null
                ,"device_id=? and user_id=? and date=?"
                , new String[]{device_id, user_id, String.valueOf(date)},
                "time_start ASC");
        if(cursor.getCount() != 0){
            ContentValues values = null;
            if(cursor.getCount() == 1 ){
                // The break makes this loop run at most once; it only reads the single row's type.
                while(cursor.moveToFirst()){
                    if(cursor.getInt(cursor.getColumnIndex("sleep_type")) == EDIT_MODE){
                        values = SportBleEntity.createDetailContentValues(timeStart,timeEnd,true);
                    }
                    break;
                }
            }else{
                values = SportBleEntity.createDetailContentValues(timeStart,timeEnd,false);
            }
            int update = context.getContentResolver().update(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, values, "device_id=? and user_id=? and date=?"
                    , new String[]{device_id, user_id, String.valueOf(date)});
            LogUtil.i(TAG, "editSleepData update = " + update);
        }else{
            SportBleEntity entity = new SportBleEntity();
            entity.setUser_id(user_id);
            entity.setDevice_id(device_id);
            entity.setEditStart(timeStart);
            entity.setDate(date);
            entity.setEditEnd(timeEnd);
            entity.setTime_start(timeStart);
            entity.setTime_end(timeEnd);
            entity.setSleepType(EDIT_MODE);
            entity.setDirty(true);
            ContentValues values = SportBleEntity.createDetailContentValues(entity,2);
            long insert = getId(context.getContentResolver().insert(DBEntityContract.CONTENT_URI_SLEEP_DETAIL,values));
            LogUtil.i(TAG, "editSleepData insert = " + insert);
        }
        cursor.close();

        // The summary is rebuilt from the stored rows, which now carry the edit window that
        // updateSleepSummary applies.
        updateSleepSummaryByDate(context.getContentResolver(),date,device_id,user_id);
    }

    /**
     * Prunes data for the current user and device. Original rows older than the cutoff are
     * deleted. If original rows with timestamps after now exist, detail rows from the current hour
     * on, and original rows from the start of the hour of the earliest such timestamp, are deleted
     * as well.
     */
    public static void deleteOverTenday(Context context){
        String current_user_id = CloudURL.USER_ID();
        String current_device_id = CloudURL.DEVICE_ID();
        if(context == null || current_device_id == null || current_user_id == null){
            return;
        }
        // Now plus 5 minutes, in seconds; ymdh is its yyyyMMddHH form, the form compared with the
        // detail table's dateHour column.
        long currentTimeStamp = System.currentTimeMillis() / 1000 + 5 * 60;
        // Cutoff in seconds: the start of today from getDayStartTimestamp, plus 16 hours, minus 10
        // days, all worked in milliseconds before the division.
        long deleteTimeStamp = (BondDateUtil.getDayStartTimestamp(System.currentTimeMillis()) + 16 * 60 * 60 * 1000 - 10 * 86400000) / 1000;
        long ymdh = BondDateUtil.getConstantDate(currentTimeStamp,"yyyyMMddHH");
        context.getContentResolver().delete(DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                "timestamp<? and device_id=? and user_id=?",new String[]{String.valueOf(deleteTimeStamp),current_device_id,current_user_id});
        long mini = getOverCurrentMinTimestamp(context,current_device_id,current_user_id);
        LogUtil.i(TAG, "deleteTenDayAgo lastTime = " + deleteTimeStamp + " currentTimestamp = " + currentTimeStamp + " currentHour = " + ymdh);
        // mini is 0 when no future-dated original row is found or the query failed, and then only
        // the old-data delete has run.
        if(mini > 0){
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                    "dateHour>=? and device_id=? and user_id=?",new String[]{String.valueOf(ymdh),current_device_id,current_user_id});
            long hourStart = BondDateUtil.getHourStart(mini);
            LogUtil.i(TAG, "deleteTenDayAgo hourStart = " + hourStart);
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                    "timestamp>=? and device_id=? and user_id=?",new String[]{String.valueOf(hourStart),current_device_id,current_user_id});
        }
    }
    
    /**
     * Earliest original-data timestamp after the present second for the given user and device, or
     * 0 after an exception.
     */
    public static long getOverCurrentMinTimestamp(Context context,String device_id,String user_id) {
    
        long min = 0;
        long currentTimeStamp = System.currentTimeMillis()/1000;
        Cursor mCursor = null;
        try {
            mCursor = context.getContentResolver().query(DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                    new String[] { "MIN(timestamp) AS min_timestamp" }
                    ,"user_id=? and device_id=?and timestamp>?", new String[]{user_id, device_id, String.valueOf(currentTimeStamp)},
                    null);
            if (mCursor != null && mCursor.moveToFirst()) {
                LogUtil.i(TAG, "getOverCurrentMinTimestamp = " + mCursor.getCount());
                min = mCursor.getLong(mCursor.getColumnIndex("min_timestamp"));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        LogUtil.i(TAG, "getOverCurrentMinTimestamp = " + min);
        return min;
    }

    /**
     * Deletes today's rows, matched by the yyyyMMdd date, from the sports summary, sports detail,
     * sleep detail and sleep summary tables for the given device and user, then deletes original
     * rows from 8 hours before today's start onward.
     */
    public static void deleteLocalCurrentData(Context context,String device_id,String user_id){
        //删除当日的所有数据

        if(context == null || device_id == null || user_id == null){
            return;
        }
        LogUtil.i(TAG, "deleteLocalCurrentData device_id = " + device_id+ "user_id = " + user_id);
        long currrentTimeStamp = System.currentTimeMillis()/1000;
        // getDayStartTimestamp is given and returns milliseconds here, as in deleteOverTenday,
        // hence the * 1000 and / 1000 around it.
        long dateStartStamp = BondDateUtil.getDayStartTimestamp(currrentTimeStamp * 1000) /1000 ;
        long date = BondDateUtil.getConstantDate(currrentTimeStamp,"yyyyMMdd");
        LogUtil.i(TAG, "deleteLocalCurrentData date = " + dateStartStamp+" ymd ="+date);

        context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                "date=? and device_id=? and user_id=?"
                        ,new String[]{
                                String.valueOf(date), device_id, user_id
                        });
        context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                "date=? and device_id=? and user_id=?"
                        ,new String[]{
                                String.valueOf(date), device_id, user_id
                        });
        context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                "date=? and device_id=? and user_id=?"
                        ,new String[]{
                                String.valueOf(date), device_id, user_id
                        });
        context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY,
                "date=? and device_id=? and user_id=?"
                        ,new String[]{
                                String.valueOf(date), device_id, user_id
                        });
        //从当日零点前8小时开始删除原始数据
        context.getContentResolver().delete(DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                "timestamp>=? and device_id=? and user_id=?"
                        ,new String[]{
                                String.valueOf(dateStartStamp - 8 * 60 * 60), device_id, user_id
                        });
    }

    /**
     * True only when the date has exactly one sleep detail row and that row is an EDIT_MODE span.
     * Missing arguments or any other row count give false.
     */
    public static boolean sleepTimestampOnlyOne(Context context,String device_id,String user_id,long date){
        boolean onlyone = false;
        if(context == null || user_id == null || device_id == null){
            return false;
        }
        LogUtil.i(TAG, "getSleepTimestampCount date = " + date);
        String str_selection_sleep_detail = "device_id=?"
                + " and user_id=?"
                + " and date=?";

        String[] selection_sleep_args = {
                device_id, user_id, String.valueOf(date)
        };
        Cursor cursor = context.getContentResolver().query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                null
                ,str_selection_sleep_detail, selection_sleep_args,
                "time_start ASC");
        if(cursor.getCount() == 1 && cursor.moveToFirst() ){
            int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            if(sleep_type == EDIT_MODE){
                onlyone = true;
            }
        }
        cursor.close();
        return onlyone;
    }

    /**
     * Reads xinfo1 of the earliest sleep detail row of the date. disposeAllData puts END_MODE into
     * xinfo1 of the segments made before an END_MODE position, so true means the algorithm closed
     * the night. No rows gives false.
     */
    public static boolean  sleepAlreadyOver(ContentResolver contentResolver,long date,String user_id,String device_id) {
        String str_selection_sleep_detail_search = "device_id=?"
                + " and user_id=?"
                + " and date=?";
        String[] selection_sleep_args_search = {
                device_id, user_id, String.valueOf(date)
        };
        long sleepFlag = 0;
        Cursor start_end = contentResolver.query(
                DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                null,
                str_selection_sleep_detail_search,
                selection_sleep_args_search,
                "time_start ASC LIMIT 1"
        );

        if (start_end.moveToFirst()) {
            // xinfo1 is read as a long and compared with END_MODE; any other value, including 0,
            // means the night is still open.
            sleepFlag = start_end.getLong(start_end.getColumnIndex("xinfo1"));

        }
        start_end.close();
        LogUtil.i(TAG, "sleepAlreadyOver = " + sleepFlag);
        if(sleepFlag == END_MODE){
            return true;
        }
        return false;
    }





    /**
     * Receives the algorithm's results. The array form replaces the shared mSleepList, which
     * disposeAllData reads after AlgorithmFinalize; the per-position form does nothing.
     */
    static class AlgorithmCallback implements jrdAlgorithm.AlgorithmActionCallBack {

        @Override
        public void jrdAlgorithmCallBack(byte[] sleep) {
            mSleepList = sleep;
        }

        @Override
        public void jrdAlgorithmCallBack(byte sleepType, int posID) {

        }
    }



}
