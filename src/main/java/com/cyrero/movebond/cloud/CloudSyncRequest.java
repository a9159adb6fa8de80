/*
 * Moves fitness data between the phone's content provider and the cloud through singleton model
 * classes, and reports progress to callers with Android Handler messages. The upload methods send
 * pending badge, hourly activity, sleep and original records, pass them to CloudSyncDataUtil once
 * the server answers, and message the handler with the record count. The download methods pick a
 * time window from the newest locally stored data. They then request pages of 100 records,
 * recursing with the server's next page token while the reported total is above 100, and parse
 * each page off the callback thread into SportBleEntity rows. Sleep pages share the static
 * biggestTimestamp, which grows during parsing and is saved after the last page, and
 * getLatestUploadTimestampAll stores server times in CloudLoginStatePreference and CloudURL for
 * the later downloads.
 */
package com.cyrero.movebond.cloud;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.entity.tmp.ActEntity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.OriginalDataEntity;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.ActInfoModel;
import com.cyrero.movebond.data.model.BadgeModel;
import com.cyrero.movebond.data.model.DailyGoalModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.OriginalDataInfoModel;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.model.SportDataTimeStampModel;
import com.cyrero.movebond.data.uiEntity.ActInfo;
import com.cyrero.movebond.data.uiEntity.Badge;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;
import com.cyrero.movebond.data.uiEntity.SleepInfo;
import com.cyrero.movebond.data.uiEntity.SportDataTimeStamp;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.me.MeFragment;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Every method is static, and the three mutable static fields are shared by every call in the
 * process, so overlapping syncs see the same biggestTimestamp and syncSuccessTimes.
 */
public class CloudSyncRequest {
    private static final String TAG = "CloudSyncRequest";

    /**
     * Page token passed to the first request of every paged download; each later page uses the
     * token returned with the previous response.
     */
    private static final String PAGE = "";

    /**
     * Largest sleep start time seen while parsing downloaded sleep pages. It is never reset here,
     * so it only grows and carries over between syncs. It is saved through saveBiggetStampTime
     * when a paged sleep or original download reaches its last page.
     */
    private static long biggestTimestamp;

    /**
     * Single thread on which sleep pages are parsed in arrival order and biggestTimestamp is saved.
     */
    private static final Scheduler SLEEP_SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Downloads the current account's badges and writes each obtained one into the local
     * achievement summary through the content resolver. It returns without a request when the
     * account has no uid. The handler argument is not used, and onError does nothing, so a failed
     * download leaves local data as it was.
     */
    public static void getUserAchievementInfo(final ContentResolver mContentResolver, final Handler handler) {
        BadgeModel userAchievementModel = BadgeModel.getInstance();
        String accountID = AccountModel.getInstance().getCurrentAccount().getUid();
        if (accountID == null) {
            return;
        }
        userAchievementModel.getBadgeList(accountID, new DefaultSubscriber<List<Badge>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<Badge> badgeList) {
                // One entity is reused for every badge; each iteration sets every field it uses
                // again before updateAchievementSummary is called.
                AchievementBleEntity achievementBleEntity = new AchievementBleEntity();
                for (Badge badge : badgeList) {
                    // Only badges with status 1 are stored, so the status setter below always
                    // receives true.
                    if (badge.getBadgeStatus() != 1) {
                        continue;
                    }
                    achievementBleEntity.setBadgeStatus(badge.getBadgeStatus() == 1);
                    achievementBleEntity.setDevice_id(badge.getDevice_id());
                    achievementBleEntity.setBadge_id(badge.getBadgeId());
                    achievementBleEntity.setCounts(badge.getCount());
                    long timestamp = badge.getObtainTimestamp();
                    // An obtain time below 10000 is replaced with the current time in
                    // milliseconds; for example, 0 becomes System.currentTimeMillis().
                    if (badge.getObtainTimestamp() < 10000) {
                        timestamp = System.currentTimeMillis();
                    }
                    achievementBleEntity.setObtainTimestamp(timestamp);
                    // Marked not dirty, since the row is copied from the cloud response.
                    achievementBleEntity.setDirty(false);

                    achievementBleEntity.setMaxDailyGoal(badge.getMaxGoal());
                    achievementBleEntity.setMaxStepRecord(badge.getMaxStepRecord());
                    // The user id is read again from the current account rather than taken from
                    // the badge.
                    achievementBleEntity.setUser_id(AccountModel.getInstance().getCurrentAccount().getUid());
                    achievementBleEntity.setMaxInsistRecord(badge.getMaxInsistRecord());
                    achievementBleEntity.setShares(badge.getShareCount());
                    AchievementBleEntity.updateAchievementSummary(mContentResolver, achievementBleEntity);
                }
            }
        });
    }

    /**
     * Number of badge uploads whose stream completed in the current updateUserAchievementInfo run;
     * every callback of that run increments the same field.
     */
    private static int syncSuccessTimes = 0;

    /**
     * Uploads each pending badge with its own request. After a request's onNext, only that badge
     * is passed to UploadAchivementDataToDirty. When onCompleted has fired as many times as there
     * are badges, the handler gets message 63744 with arg1 0 and arg2 the list size. A failed
     * upload never counts, so after any error the total stays short and no message is sent; a null
     * or empty list also sends none.
     */
    public static void updateUserAchievementInfo(final Handler handler, final List<Badge> needUpload,
            final ContentResolver mContentResolver, final Context mContext) {
        // Reset before the empty check, so even a call with nothing to upload clears the previous
        // run's count.
        syncSuccessTimes = 0;
        if (needUpload == null || needUpload.isEmpty()) {
            LogUtil.d(TAG, "nothing need upload");
            return;
        }
        String accountID = AccountModel.getInstance().getCurrentAccount().getUid();
        if (accountID == null) {
            return;
        }
        for (Badge badge : needUpload) {
            LogUtil.d(TAG, "needUpload.badge_id = " + badge.getBadgeId());
        }
        for (final Badge achievemnt : needUpload) {
            BadgeModel.getInstance().updateBadge(achievemnt, accountID, new DefaultSubscriber<NetStatus>() {
                @Override
                public void onCompleted() {
                    LogUtil.i(TAG, "updateBadgeList success!");
                    LogUtil.d(TAG, "insert UserAchievementInfo return success");
                    // Counted in onCompleted, not onNext, so a request counts only after its
                    // stream ended without error. With three badges, the third completion makes
                    // the count 3, equal to needUpload.size(), and the message goes out once.
                    syncSuccessTimes++;
                    LogUtil.d(TAG, "insert UserAchievementInfo syncSuccessTimes = " + syncSuccessTimes);
                    if (handler != null && needUpload.size() == syncSuccessTimes) {
                        LogUtil.i(TAG, "UserAchievementInfo send msg");
                        handler.sendMessage(
                                handler.obtainMessage(63744, 0,
                                        needUpload.size()));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.i(TAG, "updateBadgeList fail!");
                    LogUtil.d(TAG, "insert UserAchievementInfo return error , error = " + e.toString());
                }

                @Override
                public void onNext(NetStatus status) {
                    // A one-element list is built so only the badge whose request answered is
                    // passed on.
                    List<Badge> listUpload = new ArrayList<>();
                    listUpload.add(achievemnt);
                    CloudSyncDataUtil.UploadAchivementDataToDirty(mContentResolver, mContext, listUpload);
                    LogUtil.i(TAG, "updateBadgeList onNext!");
                }
            });
        }
    }

    /**
     * Uploads all activity records in one request. UploadSportDetailToDirty runs only when the
     * response's error id is 0, but the handler gets message 63744 with arg2 the list size on
     * success, on a nonzero error id and on error. A null or empty list returns without any
     * message.
     */
    public static void updateUserSprotDetailInfo(final Handler handler, final List<ActEntity> sportDetailList,
            final ContentResolver mContentResolver, final Context mContext) {
        LogUtil.d(TAG, "updateUserSprotDetailInfo");
        if (sportDetailList == null || sportDetailList.isEmpty()) {
            LogUtil.i(TAG, "updateUserSprotDetailInfo return nothing");
            return;
        }
        ActInfoModel actInfoModel = ActInfoModel.getInstance();
        ActInfo actInfo = new ActInfo();
        actInfo.setActivity(sportDetailList);
        actInfoModel.updateDashboardData(actInfo, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The error path sends the same what, arg1 and arg2 as success, so these fields do
                // not tell the handler whether the upload worked.
                handler.sendMessage(handler.obtainMessage(63744, 0,
                        sportDetailList.size()));
            }

            @Override
            public void onNext(NetStatus s) {
                LogUtil.i(TAG, "insertCloudDashboardInfo return success");
                // A response with a nonzero error id still arrives in onNext, so the records are
                // handed on only for error id 0 while the handler is told either way.
                if (s.getError_id() == 0) {
                    CloudSyncDataUtil.UploadSportDetailToDirty(mContentResolver, mContext, sportDetailList);
                }
                if (handler != null) {
                    LogUtil.i(TAG, "insertCloudDashboardInfo send msg");
                    handler.sendMessage(
                            handler.obtainMessage(63744, 0,
                                    sportDetailList.size()));
                }
            }
        });
    }

    /**
     * Same flow as updateUserSprotDetailInfo for original data records, which are passed on
     * through UploadOriginalDataToDirty. This subscriber does not override onCompleted.
     */
    public static void updateOriginalDataInfo(final Handler handler,
            final List<OriginalDataEntity> originalDataEntities, final ContentResolver mContentResolver,
            final Context mContext) {
        LogUtil.i(TAG, "updateOriginalDataInfo");
        if (originalDataEntities == null || originalDataEntities.isEmpty()) {
            LogUtil.i(TAG, "updateOriginalDataInfo return nothing");
            return;
        }
        OriginalDataInfoModel originalDataInfoModel = OriginalDataInfoModel.getInstance();
        OriginalDataInfo originalDataInfo = new OriginalDataInfo();
        originalDataInfo.setOriginialDataList(originalDataEntities);
        originalDataInfoModel.updatOriginalSportData(originalDataInfo, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onError(Throwable e) {
                handler.sendMessage(handler.obtainMessage(63744, 0,
                        originalDataEntities.size()));
            }

            @Override
            public void onNext(NetStatus status) {
                LogUtil.i(TAG, "updateOriginalDataInfo return success");
                if (status.getError_id() == 0) {
                    CloudSyncDataUtil.UploadOriginalDataToDirty(mContentResolver, mContext, originalDataEntities);
                }
                if (handler != null) {
                    LogUtil.i(TAG, "updateOriginalDataInfo send msg");
                    handler.sendMessage(handler.obtainMessage(63744, 0,
                            originalDataEntities.size()));
                }
            }
        });
    }

    /**
     * Same flow for sleep records: one request carries all entries, UploadSleepToDirty runs on
     * error id 0, and message 63744 carries the list size as arg2.
     */
    public static void updateUserSleepDetailInfo(final Handler handler, final List<SleepEntity> sportDetailList,
            final ContentResolver mContentResolver, final Context mContext) {
        LogUtil.i(TAG, "updateUserSprotDetailInfo");
        if (sportDetailList == null || sportDetailList.isEmpty()) {
            LogUtil.i(TAG, "updateUserSprotDetailInfo return nothing");
            return;
        }
        SleepInfoModel sleepInfoModel = SleepInfoModel.getInstance();
        SleepInfo actInfo = new SleepInfo();
        actInfo.setSleep(sportDetailList);
        sleepInfoModel.updateSleepData(actInfo, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                handler.sendMessage(handler.obtainMessage(63744, 0,
                        sportDetailList.size()));
            }

            @Override
            public void onNext(NetStatus s) {
                LogUtil.i(TAG, "insertCloudDashboardInfo return success");
                if (s.getError_id() == 0) {
                    CloudSyncDataUtil.UploadSleepToDirty(mContentResolver, mContext, sportDetailList);
                }
                if (handler != null) {
                    LogUtil.i(TAG, "insertCloudDashboardInfo send msg");
                    handler.sendMessage(handler.obtainMessage(63744, 0,
                            sportDetailList.size()));
                }
            }
        });
    }

    /**
     * Sends the server the larger of each given timestamp and the one last saved in preferences,
     * so the sent upload times never fall below the saved ones. For example, given activity 1700
     * with 1800 saved, 1800 is sent. Only when the response's error id equals ErrorCode.SUCCESS
     * are the sent values saved back as the new last times. The handler and mContext are not used.
     */
    public static void updateLastTimeStampDetailInfo(final Handler handler, final long latestActivityTimestamp,
            final long latestSleepTimestamp, final Context mContext) {
        LogUtil.i(TAG, "updateUserSleepDetailInfo");
        CloudLoginStatePreference preference = CloudLoginStatePreference.getInstance(AndroidApplication.getInstance());

        long timestampActivity = preference.getSyncDataTCloudSportLastTime();
        long timestampSleep = preference.getSyncDataTCloudSleepLastTime();

        long veralatestActivityTimestamp =
                latestActivityTimestamp > timestampActivity ? latestActivityTimestamp : timestampActivity;
        long veralatestSleepTimestamp =
                latestSleepTimestamp > timestampSleep ? latestSleepTimestamp : timestampSleep;

        // Final, so the callback saves exactly the values that were sent and not fresh preference
        // reads.
        final SportDataTimeStamp mSportDataTimeStampEntity = new SportDataTimeStamp();
        mSportDataTimeStampEntity.setActivity_latest_upload_timestamp(veralatestActivityTimestamp);
        mSportDataTimeStampEntity.setSleep_latest_upload_timestamp(veralatestSleepTimestamp);
        SportDataTimeStampModel.getInstance().updateSportDataTimeStamp(mSportDataTimeStampEntity,
                new DefaultSubscriber<NetStatus>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(NetStatus s) {
                super.onNext(s);
                if (ErrorCode.SUCCESS.getValue() == s.getError_id()) {
                    CloudLoginStatePreference cloudLoginStatePrefer = CloudLoginStatePreference
                            .getInstance(AndroidApplication.getInstance());
                    cloudLoginStatePrefer.saveSyncDataTCloudSportLastTime(
                            mSportDataTimeStampEntity.getActivity_latest_upload_timestamp());
                    cloudLoginStatePrefer.saveSyncDataTCloudSleepLastTime(
                            mSportDataTimeStampEntity.getSleep_latest_upload_timestamp());
                }
            }
        });

    }

    /**
     * Downloads the account's daily step goal into PlanPreference, then broadcasts the action
     * get_daily_goal_finished. Without a uid no request is made; errors are ignored and send no
     * broadcast.
     */
    public static void getDailyGoalInfo(final ContentResolver mContentResolver, final Handler handler) {
        DailyGoalModel dailyGoalModel = DailyGoalModel.getInstance();
        String accountID = AccountModel.getInstance().getCurrentAccount().getUid();
        if (accountID == null) {
            return;
        }
        dailyGoalModel.getDailyGoal(accountID, new DefaultSubscriber<DailyGoalInfo>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(DailyGoalInfo dailyGoalInfo) {
                PlanPreference planPreference = PlanPreference.getInstance(AndroidApplication.getInstance());
                // Steps below MeFragment.mixDailyGoal are replaced by MeFragment.defaultDailyGoal;
                // otherwise the value cast to int is stored. The comparison uses the value before
                // the cast.
                final int goals = (int) dailyGoalInfo.getSteps();
                planPreference
                        .setGoalSteps(dailyGoalInfo.getSteps() < MeFragment.mixDailyGoal
                                ? MeFragment.defaultDailyGoal
                                : goals);

                LogUtil.d(TAG, "dailyGoal=" + dailyGoalInfo.getSteps());

                Intent intent = new Intent("get_daily_goal_finished");
                AndroidApplication.getInstance().sendBroadcast(intent);
            }
        });
    }

    /**
     * Reads the cloud's latest activity and sleep upload times for the current device, stores
     * them, then sends message 21845. On error the message is still sent; when the response
     * carries a nonzero error id, nothing is stored and no message is sent.
     */
    public static void getLatestUploadTimestampAll(final Handler mHandler) {
        String deviceId = DeviceModel.getInstance().getCurrDevice().getDevice_id();
        SportDataTimeStampModel.getInstance().getSportDataTimeStamp(deviceId,
                new DefaultSubscriber<SportDataTimeStamp>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(21845);
                }

            }

            @Override
            public void onNext(SportDataTimeStamp sportDataTimeStampEntity) {
                super.onNext(sportDataTimeStampEntity);
                if (sportDataTimeStampEntity.getError_id() == 0) {
                    long time_sport = sportDataTimeStampEntity.getActivity_latest_upload_timestamp();
                    long time_sleep = sportDataTimeStampEntity.getSleep_latest_upload_timestamp();
                    CloudLoginStatePreference preference = CloudLoginStatePreference
                            .getInstance(AndroidApplication.getContext());
                    // values longer than 12 digits are taken as milliseconds
                    if (String.valueOf(time_sport).length() > 12) {
                        // Example: 1234567890123 has 13 digits and becomes 1234567890 after
                        // dividing by 1000; a 10-digit value is kept as it is.
                        time_sport = time_sport / 1000;
                    }
                    if (String.valueOf(time_sleep).length() > 12) {
                        time_sleep = time_sleep / 1000;
                    }
                    LogUtil.i(TAG, "time_sleep  " + time_sleep + "timesport = " + time_sport);
                    // Saved both in preferences and in CloudURL's static fields;
                    // checkCloudSleepDataInfoByStartEnd, checkCloudSleepOriginal and
                    // checkCloudSleepOrigiolByStartEnd later read CloudURL.mLastSleepUpdateTime.
                    preference.saveLocalDataTCloudSleepLastTime(time_sleep);
                    preference.saveLocalDataTCloudSportLastTime(time_sport);
                    CloudURL.setmLastSportUpdateTime(time_sport);
                    CloudURL.setmLastSleepUpdateTime(time_sleep);
                    LogUtil.d(TAG, "setmLastSleepUpdateTime=" + time_sleep);
                    // Unlike onError, the success path checks that the handler's looper thread is
                    // still alive before sending.
                    if (mHandler != null && mHandler.getLooper().getThread().isAlive()) {
                        mHandler.sendEmptyMessage(21845);
                    }
                }
            }
        });
    }

    private static final String JSON_ARRAY_NAME = "data";

    /**
     * Turns one page of downloaded activity records into SportBleEntity rows for the current
     * device and inserts them with insertCloudSportDetail. It returns without inserting when the
     * page is empty or the current device id is blank or the text null. Records with a zero hour
     * or a blank user id are skipped, and every kept row is marked not dirty.
     */
    private static void dealWithDashboardJsonResult(ContentResolver mContentResolver, ActInfo actInfo) {
        List<ActEntity> jsonArray = actInfo.getActivity();
        List<SportBleEntity> sportList = new ArrayList<>();
        String device_id = DeviceModel.getInstance().getCurrentDeviceId();
        LogUtil.d(TAG, "device_id=" + device_id);
        if (jsonArray == null || jsonArray.isEmpty()) {
            return;
        }
        if (TextUtil.isBlank(device_id) || device_id.equals("null")) {
            LogUtil.d(TAG, "device_id is null");
            return;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            boolean same = true;
            SportBleEntity mSportBleEntity = new SportBleEntity();
            LogUtil.d(TAG, "dealWithDashboardJsonResult i" + i + " sport=" + jsonArray.get(i));
            long hour_time = jsonArray.get(i).getDateHour();
            if (hour_time == 0) {
                continue;
            }
            String accountID = jsonArray.get(i).getUser_id();
            if (TextUtil.isBlank(accountID)) {
                continue;
            }
            mSportBleEntity.setData_type(jsonArray.get(i).getSportType());
            mSportBleEntity.setDirty(false);
            mSportBleEntity.setDateHour(hour_time);
            // Calories are divided by 1000 as a float; for example, 2500 becomes 2.5.
            mSportBleEntity.setCalories(jsonArray.get(i).getTotal_calories() / 1000f);
            mSportBleEntity.setDistance(jsonArray.get(i).getTotal_distance());
            mSportBleEntity.setGoal(jsonArray.get(i).getGoal());
            mSportBleEntity.setSteps(jsonArray.get(i).getTotal_steps());
            mSportBleEntity.setDevice_id(device_id);
            mSportBleEntity.setUser_id(accountID);
            mSportBleEntity.setWatch_type(jsonArray.get(i).getWatchType());
            // The day key is built from the hour key: it is parsed with pattern yyyyMMddHH, turned
            // into seconds and passed to getConstantDate with pattern yyyyMMdd.
            mSportBleEntity.setDate(BondDateUtil.getConstantDate(
                    BondDateUtil.getDateByPattern(hour_time, "yyyyMMddHH").getTime() / 1000,
                    "yyyyMMdd"));

            // an hour already in the list keeps the higher step count
            for (int j = 0; j < sportList.size(); j++) {
                SportBleEntity sportEntity = sportList.get(j);
                if (mSportBleEntity.getDateHour() == sportEntity.getDateHour()) {
                    same = false;
                    if (mSportBleEntity.getSteps() > sportEntity.getSteps()) {
                        // Only the step count is raised; calories, distance and the other fields
                        // of the kept row stay those of the first record for that hour.
                        sportEntity.setSteps(mSportBleEntity.getSteps());
                    }
                    break;
                }
            }
            if (same) {
                sportList.add(mSportBleEntity);
            }
        }
        // Called with false as the last argument, and still called with an empty list when every
        // record was skipped.
        SportDataDisposeInterface.insertCloudSportDetail(mContentResolver, sportList, false);
    }

    /**
     * Converts one page of sleep records into SportBleEntity rows and bulk-inserts them. It is
     * called only from the SLEEP_SCHEDULER thread and is the only writer of biggestTimestamp.
     * Records with date 0 are skipped before the maximum is updated, while records with a blank
     * user id are skipped after it, so their start time can still raise biggestTimestamp.
     */
    private static void dealWithSleepJsonResult(ContentResolver mContentResolver, Context context,
            SleepInfo sleepInfo) {
        List<SleepEntity> jsonArray = sleepInfo.getSleep();
        if (jsonArray == null || jsonArray.isEmpty()) {
            return;
        }
        String device_id = DeviceModel.getInstance().getCurrentDeviceId();
        if (TextUtil.isBlank(device_id) || device_id.equals("null")) {
            LogUtil.d(TAG, "device_id is null");
            return;
        }
        List<SportBleEntity> sportList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            boolean same = true;
            SportBleEntity mSportBleEntity = new SportBleEntity();
            if (jsonArray.get(i).getDate() == 0) {
                continue;
            }
            mSportBleEntity.setDirty(false);
            mSportBleEntity.setStartTime(jsonArray.get(i).getStart_time());
            // Example: with biggestTimestamp at 500 and start times 300 and 700 on the page, it
            // ends at 700.
            if (jsonArray.get(i).getStart_time() > biggestTimestamp) {
                biggestTimestamp = jsonArray.get(i).getStart_time();
            }
            String accountID = jsonArray.get(i).getUser_id();
            if (TextUtil.isBlank(accountID)) {
                continue;
            }
            mSportBleEntity.setUser_id(accountID);

            mSportBleEntity.setDevice_id(device_id);
            mSportBleEntity.setEndTime(jsonArray.get(i).getEnd_time());
            // Unlike the activity path, the stored date is taken from the record itself rather
            // than derived from a time field.
            mSportBleEntity.setDate(jsonArray.get(i).getDate());
            mSportBleEntity.setSleepType(jsonArray.get(i).getSleepType());
            mSportBleEntity.setWatch_type(jsonArray.get(i).getWatchType());
            // Adjusted start and end times go into the edit fields, while the raw times stay in
            // the start and end fields.
            mSportBleEntity.setEditStart(jsonArray.get(i).getStart_time_adjust());
            mSportBleEntity.setEditEnd(jsonArray.get(i).getEnd_time_adjust());

            LogUtil.d(TAG, "saveSleepDataUser_id=" + accountID + " device_id=" + device_id +
                    " EndTime=" + jsonArray.get(i).getEnd_time());
            // skip records whose start time is already in the list
            for (int j = 0; j < sportList.size(); j++) {
                SportBleEntity sportEntity = sportList.get(j);
                if (mSportBleEntity.getStartTime() == sportEntity.getStartTime()) {
                    same = false;
                    break;
                }
            }
            if (same) {
                sportList.add(mSportBleEntity);
            }
        }
        SportDataDisposeInterface.bulkInsertCloudSleepDetail(mContentResolver, sportList);
    }

    /**
     * Copies every record of an original-data page into a SportBleEntity for the current device
     * and inserts the list with insertOriginalData. Only an empty page or a blank or null-text
     * device id stops it, and each user id is taken from its record as it is.
     */
    private static void dealWithOriginalJsonResult(ContentResolver mContentResolver, Context context,
            OriginalDataInfo originalDataInfo) {
        List<OriginalDataEntity> jsonArray = originalDataInfo.getOriginialDataList();

        if (jsonArray == null || jsonArray.isEmpty()) {
            return;
        }
        String device_id = DeviceModel.getInstance().getCurrentDeviceId();
        if (TextUtil.isBlank(device_id) || device_id.equals("null")) {
            LogUtil.d(TAG, "device_id is null");
            return;
        }
        List<SportBleEntity> sportList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            // Unlike the sport and sleep paths, no record is skipped or de-duplicated here.
            SportBleEntity mSportBleEntity = new SportBleEntity();
            LogUtil.d(TAG, "dealWithSleepJsonResult i=" + i + " sleep" + jsonArray.get(i));

            mSportBleEntity.setDevice_id(device_id);
            mSportBleEntity.setTimestamp(jsonArray.get(i).getTimestamp());
            mSportBleEntity.setUser_id(jsonArray.get(i).getUser_id());
            mSportBleEntity.setSteps(jsonArray.get(i).getSteps());
            mSportBleEntity.setData_type(jsonArray.get(i).getDateType());
            mSportBleEntity.setSleep_flag(jsonArray.get(i).getSleepFlag());
            mSportBleEntity.setDirty(false);
            sportList.add(mSportBleEntity);

        }
        SportDataDisposeInterface.insertOriginalData(mContentResolver, sportList);
    }

    /**
     * Chooses the activity download window: it ends at the current hour key and starts at the
     * newest stored hour key. If local data already reaches the current hour, message 61601 is
     * sent at once and no request is made. With no local data, the window starts seven days before
     * today's start. mContext is not used.
     */
    public static void checkCloudSportDetailInfo(
            final Handler handler,
            final Context mContext,
            final ContentResolver mContentResolver) {
        long biggestTime = SportDataDisposeInterface.queryBiggestSportTime(mContentResolver);

        long currentTime = BondDateUtil
                .getConstantDate(System.currentTimeMillis() / 1000, "yyyyMMddHH");
        LogUtil.i(TAG, "checkCloudSportDetailInfo biggestTime= " + biggestTime + " currentTime = "
                + currentTime);
        // Compared as plain numbers; since stored hour keys were parsed with yyyyMMddHH when
        // saved, a larger number is a later hour.
        if (biggestTime >= currentTime) {
            handler.sendEmptyMessage(61601);
        } else if (biggestTime == 0) {
            // nothing stored locally yet: fetch the last seven days
            long start = (TimeUtil.getDayStartTimestamp() - 7L * 24 * 60 * 60 * 1000) / 1000;
            start = BondDateUtil.getConstantDate(start, "yyyyMMddHH");
            checkCloudSportDetailInfoByStartEnd(handler, mContentResolver, start, currentTime, PAGE);
        } else if (biggestTime < currentTime) {
            // The last stored hour is the window start, so that hour is requested again.
            checkCloudSportDetailInfoByStartEnd(handler, mContentResolver, biggestTime, currentTime, PAGE);
        }
    }

    /**
     * Picks the sleep download window from the newest stored sleep date. biggestTime is that
     * yyyyMMdd date parsed to milliseconds plus 16 hours; currentTime is today as yyyyMMdd;
     * currentTime1 is now as yyyyMMddHHmm. If the stored date is today or later, message 61602 is
     * sent and no request is made.
     */
    public static void checkCloudSleepDetailInfo(
            final Handler handler,
            final Context mContext,
            final ContentResolver mContentResolver) {
        long biggestTimestamp = SportDataDisposeInterface.queryBiggestSleepDate(mContentResolver);
        long biggestTime = BondDateUtil.getDateByPattern(biggestTimestamp, "yyyyMMdd").getTime();
        // Example: a stored date parses to midnight, so adding 16 hours makes the next window
        // start at 16:00 of that day once it is formatted as yyyyMMddHHmm.
        biggestTime = biggestTime + 16 * 60 * 60 * 1000;
        long currentTime = BondDateUtil
                .getConstantDate(System.currentTimeMillis() / 1000, "yyyyMMdd");
        long currentTime1 = BondDateUtil
                .getConstantDate(System.currentTimeMillis() / 1000, "yyyyMMddHHmm");
        LogUtil.i(TAG, "checkCloudSleepDetailInfo biggestDate = " + biggestTimestamp + "biggestTime = "
                + biggestTime + " currentTime = " + currentTime);
        if (biggestTimestamp >= currentTime) {
            handler.sendEmptyMessage(61602);
        } else if (biggestTimestamp == 0) {
            // Without stored sleep, the window starts seven days and eight more hours before
            // today's start, which is 16:00 eight days ago, the same time of day as the 16-hour
            // offset above.
            long start = (TimeUtil.getDayStartTimestamp() - 7L * 24 * 60 * 60 * 1000 - 8 * 60 * 60 * 1000) / 1000;
            LogUtil.i(TAG, " checkCloudSleepDetailInfo start = "
                    + BondDateUtil.getConstantDate(start, "yyyyMMddHHmm"));
            start = BondDateUtil.getConstantDate(start, "yyyyMMddHHmm");
            checkCloudSleepDataInfoByStartEnd(handler, mContext, mContentResolver, start, currentTime1, PAGE);
        } else if (biggestTimestamp < currentTime1) {
            // The window starts at biggestTime converted to seconds and formatted as yyyyMMddHHmm,
            // and it ends at the current minute.
            checkCloudSleepDataInfoByStartEnd(
                    handler, mContext, mContentResolver,
                    BondDateUtil.getConstantDate(biggestTime / 1000, "yyyyMMddHHmm"), currentTime1,
                    PAGE);
        }
    }

    /**
     * Requests one page of up to 100 activity records between start and end. Each page is parsed
     * on the io scheduler while the next request is issued from the callback, with the returned
     * page token, for as long as the reported total is above 100. The last page sends message
     * 61601; an error on any page sends 61617 and ends the chain. Parsing is not awaited, so 61601
     * can arrive before the inserts finish.
     */
    public static void checkCloudSportDetailInfoByStartEnd(
            final Handler handler,
            final ContentResolver mContentResolver,
            final long start, final long end,
            final String pageToken) {
        LogUtil.i(TAG, "checkCloudDashboardInfoByStartEnd pageId = " + pageToken);
        ActInfoModel actInfoModel = ActInfoModel.getInstance();
        ActInfo actInfo = new ActInfo();
        actInfo.setEnd_time(end);
        actInfo.setStart_time(start);
        actInfo.setPage_token(pageToken);
        actInfo.setPage_size(100);

        actInfoModel.getDashboardData(actInfo, new DefaultSubscriber<ActInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (handler != null) {
                    LogUtil.d(TAG, "send msg complete");
                    handler.sendEmptyMessage(61617);
                }
            }

            @Override
            public void onNext(final ActInfo actInfo) {
                // Each page gets its own io worker, so pages can be parsed at the same time and in
                // any order, unlike the sleep path.
                Observable.just(actInfo).observeOn(Schedulers.io()).subscribe(item -> {
                    dealWithDashboardJsonResult(mContentResolver, item);
                });
                // Example: a reported total of 250 triggers a request for the page behind the new
                // token; a total of 100 or less ends the chain.
                if (100 < actInfo.getTotal()) {
                    checkCloudSportDetailInfoByStartEnd(
                            handler, mContentResolver, start, end,
                            actInfo.getNew_page_token());
                } else {
                    if (handler != null) {
                        LogUtil.d(TAG, "send msg complete");

                        handler.sendEmptyMessage(61601);
                    }
                    LogUtil.d(TAG, "return ok");
                }
            }
        });
    }

    /**
     * Pages through sleep records like the activity download, but each page is parsed on
     * SLEEP_SCHEDULER in arrival order. Errors send 61618. The last page sends 61602 and queues
     * the save of biggestTimestamp, and, when CloudURL.mLastSleepUpdateTime is nonzero, the save
     * of that value as the sleep sync time.
     */
    public static void checkCloudSleepDataInfoByStartEnd(
            final Handler handler,
            final Context mContext,
            final ContentResolver mContentResolver,
            final long start, final long end,
            final String pageToken) {
        LogUtil.i(TAG, "checkCloudDashboardInfoByStartEnd pageId = " + pageToken);
        SleepInfoModel sleepInfoModel = SleepInfoModel.getInstance();
        SleepInfo actInfo = new SleepInfo();
        actInfo.setEnd_time(end);
        actInfo.setStart_time(start);
        actInfo.setPage_token(pageToken);
        actInfo.setPage_size(100);

        sleepInfoModel.getSleepData(actInfo, new DefaultSubscriber<SleepInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (handler != null) {
                    LogUtil.d(TAG, "send msg complete");
                    handler.sendEmptyMessage(61618);
                }
            }

            @Override
            public void onNext(final SleepInfo actInfo) {
                Observable.just(actInfo).observeOn(SLEEP_SCHEDULER).subscribe(item -> {
                    // The lambda parses the actInfo argument of onNext, which is the same page as
                    // item.
                    dealWithSleepJsonResult(mContentResolver, mContext, actInfo);
                });
                if (100 < actInfo.getTotal()) {
                    checkCloudSleepDataInfoByStartEnd(
                            handler, mContext, mContentResolver, start,
                            end, actInfo.getNew_page_token());
                } else {
                    if (handler != null) {
                        LogUtil.d(TAG, "send msg complete");

                        handler.sendEmptyMessage(61602);
                        // Runs only when a handler was given. The save is queued on the sleep
                        // parsing thread, so biggestTimestamp covers every page parsed before it.
                        Observable.just(actInfo).observeOn(SLEEP_SCHEDULER).subscribe(item -> {
                            CloudLoginStatePreference cloudLoginStatePrefer = CloudLoginStatePreference
                                    .getInstance(AndroidApplication.getInstance());
                            cloudLoginStatePrefer.saveBiggetStampTime(biggestTimestamp);
                            if (CloudURL.mLastSleepUpdateTime != 0) {
                                cloudLoginStatePrefer.saveSyncDataTCloudSleepLastTime(CloudURL.mLastSleepUpdateTime);
                            }
                        });
                    }
                    LogUtil.d(TAG, "return ok");
                }
            }
        });
    }

    /**
     * Starts a paged download of original data from twenty days before today's start up to now.
     * The preference value read here only feeds the log line.
     */
    public static void checkCloudSleepOriginal(Handler handler, Context mContext, ContentResolver mContentResolver) {
        // fetch the last twenty days of original data
        long biggestTime = (TimeUtil.getDayStartTimestamp() - 20L * 24 * 60 * 60 * 1000) / 1000;
        CloudLoginStatePreference mPreference = CloudLoginStatePreference.getInstance(mContext);
        long lastSleepUpdateLocalTime = mPreference.getSyncDataTCloudSleepLastTime();
        LogUtil.i(TAG, "lastSleepUpdateLocalTime=" + lastSleepUpdateLocalTime + " CloudURL.mLastSleepUpdateTime="
                + CloudURL.mLastSleepUpdateTime);

        // Unlike the other windows, start and end here are plain epoch seconds, not formatted date
        // keys.
        checkCloudSleepOrigiolByStartEnd(handler, mContext, mContentResolver, biggestTime,
                System.currentTimeMillis() / 1000, PAGE);
    }

    /**
     * Pages through original data like the other downloads, parsing each page on the io scheduler.
     * Errors send 61618 and the last page sends 61602, the same codes as the sleep download. On
     * the last page it saves biggestTimestamp and the CloudURL sleep time directly on the callback
     * thread, not through SLEEP_SCHEDULER. Original parsing never changes biggestTimestamp, so the
     * saved value is whatever earlier sleep parsing left.
     */
    public static void checkCloudSleepOrigiolByStartEnd(
            final Handler handler,
            final Context mContext,
            final ContentResolver mContentResolver,
            final long start, final long end,
            final String pageToken) {
        LogUtil.i(TAG, "checkCloudDashboardInfoByStartEnd pageId = " + pageToken);
        OriginalDataInfoModel originalDataInfoModel = OriginalDataInfoModel.getInstance();
        OriginalDataInfo originalDataInfo = new OriginalDataInfo();
        originalDataInfo.setEnd_time(end);
        originalDataInfo.setStart_time(start);
        originalDataInfo.setPage_token(pageToken);
        originalDataInfo.setPage_size(100);

        originalDataInfoModel.getOriginalSportData(originalDataInfo, new DefaultSubscriber<OriginalDataInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (handler != null) {
                    LogUtil.d(TAG, "send msg complete");
                    handler.sendEmptyMessage(61618);
                }
            }

            @Override
            public void onNext(final OriginalDataInfo originalDataInfo) {
                Observable.just(originalDataInfo).observeOn(Schedulers.io()).subscribe(item -> {
                    dealWithOriginalJsonResult(mContentResolver, mContext, originalDataInfo);
                });
                // Same rule as the other downloads: a reported total above 100 requests the page
                // behind the returned token with the same start and end.
                if (100 < originalDataInfo.getTotal()) {
                    checkCloudSleepOrigiolByStartEnd(handler, mContext, mContentResolver, start,
                            end, originalDataInfo.getNew_page_token());
                } else {
                    if (handler != null) {
                        LogUtil.d(TAG, "send msg complete");
                        handler.sendEmptyMessage(61602);
                        CloudLoginStatePreference cloudLoginStatePrefer = CloudLoginStatePreference
                                .getInstance(AndroidApplication.getInstance());
                        cloudLoginStatePrefer.saveBiggetStampTime(biggestTimestamp);
                        if (CloudURL.mLastSleepUpdateTime != 0) {
                            cloudLoginStatePrefer.saveSyncDataTCloudSleepLastTime(CloudURL.mLastSleepUpdateTime);
                        }

                    }
                    LogUtil.d(TAG, "return ok");
                }
            }
        });
    }
}
