/*
 * Drives the "Me" screen. It shows the account's nickname and avatar, the daily step goal, a count
 * of owned badges and three totals, and it awards achievement badges from stored step data. Three
 * loaders feed it: loader 11 reads daily summaries for the current user and device, loader 12
 * reads achievement rows to count owned badges, and loader 13 reads per-minute step rows newer
 * than a saved time. Loaders 11 and 13 copy their cursor into a list and then work on a new
 * thread; that thread posts label updates to mHandler and records earned badges through
 * popUp_Achievement and updateLocalDatabase. One broadcast receiver reloads the goal on each
 * action, restarts loader 13 after a sport-data sync and restarts loader 11 when the day changes.
 */
package com.cyrero.movebond.models.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.bleTask.sport.SportSummary;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DailyGoalModel;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;
import com.cyrero.movebond.models.fitness.util.BaseLoader;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.BlurBitmapUtil;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MeFragment extends BaseFragments implements View.OnClickListener {

    private final static String TAG = MeFragment.class.getSimpleName();
    private TextView daily_goal_textview;
    /**
     * Lowest goal setGoalValue accepts; a stored goal below 1000 is replaced by defaultDailyGoal,
     * 13 × 1000 = 13000.
     */
    public static int mixDailyGoal = 1000;
    public static int defaultDailyGoal = 13 * 1000;
    /**
     * Largest gap, in seconds, between two per-minute step rows that still counts as one unbroken
     * workout in check_work_out_15_45_90: a row 60 seconds after the previous one extends the run,
     * a row 65 seconds after it starts a new run.
     */
    public static int mixTimeSpace = 64;
    private Context mContent;
    private TextView badgeCount;
    private RelativeLayout achevement_view;
    private RelativeLayout daily_goal_view;
    private TextView nikeNameTextView;
    private ImageView roundedImageView;
    /**
     * Re-entry guards for the three loader callbacks. Each is set when a pass starts and cleared
     * when its work ends or throws, and a load result that arrives while it is set is dropped.
     * Being static, they are shared by every instance of this fragment.
     */
    private static boolean isCalSport = false;
    private static boolean isCalWorkout = false;
    private static boolean isCalAchievement = false;
    /**
     * avgSteps, totalKM and  streaks
     */
    private TextView mAvgSteps, mTotalKm, mStreaks;

    /**
     * netWorkTask get KM/Total/Targetnumber
     */
    private final long biggestDate = 100000000;  //date > 100000000 is timestamps

    /**
     * A summary date in milliseconds: dates above biggestDate are timestamps in seconds, smaller
     * ones yyyyMMdd numbers.
     */
    private long dateToMillis(long date) {
        // An eight-digit yyyyMMdd number is always below the nine-digit 100000000, so the two
        // formats never overlap: the first branch scales seconds to milliseconds, the second
        // parses the digits as a calendar day.
        if (date > biggestDate) {
            return date * 1000;
        }
        return BondDateUtil.getDateByPattern(date, "yyyyMMdd").getTime();
    }

    /**
     * Results of loader 11's worker thread, read later by mHandler message 2 and by clickShareBtn:
     * the summed distance, the integer average, the number of goal-met days, and the step sum and
     * day count behind the average, both of which leave out today. get_badge_count is loader 12's
     * badge count.
     */
    float totalDistance;
    int avgStep = 0;
    int getTargetNumber = 0;
    int get_badge_count = 0;
    int totalSteps = 0;
    int continurCount = 0;

    /**
     * blur_image set at top view.
     */
    private RelativeLayout mTopLayout;

    /**
     * Badge ids already counted during the current loader 12 pass, so a badge stored in several
     * rows adds only one to get_badge_count.
     */
    private List<Integer> getBadgeId = new ArrayList<>();
    /**
     * Day string the time-tick branch of the receiver compares against to notice a new calendar
     * day; it starts as the day the fragment object was created.
     */
    private String oldDate = BondDateUtil.getDate(System.currentTimeMillis());
    /**
     * Device id recorded when the fragment was last hidden; onHiddenChanged compares it with the
     * current id to decide whether the summary loader must run again. It starts empty, so the
     * first show with a non-empty device id reloads.
     */
    private String deviceId = "";
    private int getBadgeNumber = 0; //achivement
    /**
     * Callback objects passed to restartLoader with ids 11, 12 and 13; each instance keeps its own
     * loader state, while the guards above are static.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mLoader = new MyLoaderListener();
    private LoaderManager.LoaderCallbacks<Cursor> machievementLoader = new CheckAchievementListener();
    private LoaderManager.LoaderCallbacks<Cursor> workoutListenerLoader = new CheckWorkoutAchievementListener();
    private String user_id;

    /**
     * Registered three times in initView, once per filter. Each action, including
     * "get_daily_goal_finished" which has no branch of its own, first rereads and redisplays the
     * goal.
     */
    private BroadcastReceiver mUpdate_dailyGoal = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "action : " + action);

            setGoalValue();

            if (action.equals("SYNC_SPORT_DATA_COMPLETE")) {
                // While a workout pass runs, its onLoadFinished would discard a new result anyway,
                // so the restart is skipped.
                if (!isCalWorkout) {
                    getLoaderManager().restartLoader(13, null, workoutListenerLoader);
                }
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                String date = BondDateUtil.getDate(System.currentTimeMillis());
                if (!date.equals(oldDate)) {
                    setTime(System.currentTimeMillis());
                    getLoaderManager().restartLoader(11, null, mLoader);
                    // Updated after the reload is queued, so later ticks on the same day do
                    // nothing.
                    oldDate = date;  //date is changed,update time stamps
                }
            }
        }
    };
    private PlanPreference mPlanPreference;
    private int goalStep;
    private ImageView mShareView;
    private ImageView mBlueView;

    /**
     * Sets a fixed opaque status bar color before the inherited view creation runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");


        /*沉浸式状态栏*/
        StatusBarUtils.setWindowStatusBarColor(getActivity(), Color.argb(255, 74, 184, 197));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Order matters here: daily_goal_textview must be found before setGoalValue writes to it,
     * badgeCount before updateBadgeCount, and roundedImageView before initAccountUi, which
     * otherwise skips the avatar.
     */
    @Override
    public View initView() {
        LogUtil.d(TAG, "initView");

        /**
         * view
         */
        View view = View.inflate(mContext, R.layout.fragment_me, null);
        /**
         * content
         */
        mContent = getActivity().getBaseContext();
        //achievement
        achevement_view = (RelativeLayout) view.findViewById(R.id.rl_ach);

        /*top-layout*/
        mTopLayout = (RelativeLayout) view.findViewById(R.id.rl_top);

        /*blurView*/
        mBlueView = (ImageView) view.findViewById(R.id.iv_blur);
        achevement_view.setOnClickListener(this);
        /*
          daily goal
         */
        daily_goal_view = (RelativeLayout) view.findViewById(R.id.rl_goal);
        daily_goal_textview = (TextView) view.findViewById(R.id.daily_goal_view);
        daily_goal_view.setOnClickListener(this);


        /**
         * circle profile
         */
        roundedImageView = (ImageView) view.findViewById(R.id.me_user_icon_image);
        roundedImageView.setOnClickListener(this);
        /**
         * get user account
         */
        nikeNameTextView = (TextView) view.findViewById(R.id.tv_name);
        // The nickname is shown once here and set again by initAccountUi, which onResume also
        // calls.
        String nickName = AccountModel.getInstance().getCurrentAccount().getNickname();
        nikeNameTextView.setText(nickName);
        /*plan preference*/
        mPlanPreference = PlanPreference.getInstance(getActivity());
        /**
         * share button
         */
        mShareView = (ImageView) view.findViewById(R.id.iv_share);
        mShareView.setOnClickListener(this);
        // For Arabic the share icon is flipped by a 180 degree turn about the vertical axis,
        // giving its mirror image; every other language resets the rotation to 0, so a reused view
        // never stays mirrored.
        if (Locale.getDefault().getLanguage().equals("ar")) {

            mShareView.setRotationY(180);

        } else {
            mShareView.setRotationY(0);

        }
        /**
         * some textView
         */
        mAvgSteps = (TextView) view.findViewById(R.id.tv_avg_steps);
        mTotalKm = (TextView) view.findViewById(R.id.tv_total_km);
        mStreaks = (TextView) view.findViewById(R.id.tv_streaks);

        /**
         * setGoal value
         */
        setGoalValue();

        /**
         * badgeCount textView
         */
        badgeCount = (TextView) view.findViewById(R.id.badgeCount_view);


        //获取user_id
        user_id = AccountModel.getInstance().getCurrentAccount().getUid();
        /*achievement count refresh*/
        updateBadgeCount();
        // initAccountUi also calls setGoalValue again, so the goal label is written twice during
        // view creation.
        initAccountUi();

        // The filters cover the goal-finished action, sync completion and the minute tick; all
        // three registrations share the mUpdate_dailyGoal receiver.
        IntentFilter filterTarget = new IntentFilter(
                "get_daily_goal_finished");
        IntentFilter filterSyncDataFinished = new IntentFilter(
                "SYNC_SPORT_DATA_COMPLETE");
        IntentFilter filterTime = new IntentFilter(
                Intent.ACTION_TIME_TICK);
        // Registering with ApkConfig.BROADCAST_PERMISSION means a broadcast reaches this receiver
        // only when its sender holds that permission.
        mContext.registerReceiver(mUpdate_dailyGoal, filterTime, ApkConfig.BROADCAST_PERMISSION, null);
        mContent.registerReceiver(mUpdate_dailyGoal, filterTarget, ApkConfig.BROADCAST_PERMISSION, null);
        mContext.registerReceiver(mUpdate_dailyGoal, filterSyncDataFinished, ApkConfig.BROADCAST_PERMISSION, null);
        // The first summary pass starts as soon as the view exists; the badge-count loader 12
        // starts only from onHiddenChanged when the fragment is shown.
        getLoaderManager().restartLoader(11, null, mLoader);

        return view;
    }

    /**
     * Counts owned badges by querying ids 1 up to MAX_BADGE_COUNT - 1 one at a time on the calling
     * thread; id 0 and MAX_BADGE_COUNT itself are never queried. Loader 12 writes the same label
     * through mHandler, and whichever write comes later wins.
     */
    private void updateBadgeCount() {

        getBadgeNumber = 0;
        for (int i = 1; i < AchievementBleEntity.MAX_BADGE_COUNT; i++) {

            AchievementBleEntity mAchievementBleEntity = AchievementBleEntity.queryAchievementDetails(
                    getActivity().getContentResolver(), i);
            if (mAchievementBleEntity != null && mAchievementBleEntity.isBadgeStatus()) {
                getBadgeNumber++;
            }
        }
        // 0 or 1 takes the singular string, so 1 shows "1 " plus default_achievement and 3 shows
        // "3 " plus default_achievements.
        if (getBadgeNumber < 2) {
            badgeCount.setText(getBadgeNumber + " " + getResources().getString(R.string.default_achievement));
        } else {
            badgeCount.setText(getBadgeNumber + " " + getResources().getString(R.string.default_achievements));
        }
    }

    /**
     * Reads the saved goal and repairs it before display: a stored 500, for example, becomes
     * 13000, which is saved, sent to the band and uploaded before the label is drawn.
     */
    private void setGoalValue() {
        goalStep = mPlanPreference.getGoalSteps();
        //if less then mixdailyGoal
        if (goalStep < mixDailyGoal) {
            goalStep = defaultDailyGoal;
            mPlanPreference.setGoalSteps(goalStep);
            // The local save comes first, so the label and later reads show 13000 even when the
            // band broadcast or the upload has no effect.
            updateDailyGoalToDevice(goalStep);
            updateDailyGoal(goalStep);
        }


        if (goalStep < 2) {
            daily_goal_textview.setText(goalStep + " " + getResources().getString(R.string.step));
        } else {
            daily_goal_textview.setText(goalStep + " " + getResources().getString(R.string.lower_steps));
        }
    }

    /**
     * Passes the goal as the int extra "set_target_value" on a "set_target_action" broadcast;
     * whatever listens for that action forwards it to the device.
     */
    private void updateDailyGoalToDevice(int goalStep) {

        Intent intent = new Intent("set_target_action");
        intent.putExtra("set_target_value", goalStep);
        mContent.sendBroadcast(intent);
    }

    /**
     * Offline, it returns before touching anything, so only the caller's own save remains. Online,
     * it saves the goal again and sends it to DailyGoalModel asynchronously. The subscriber only
     * logs success; onCompleted and onError do nothing, so a failed upload changes nothing
     * locally.
     */
    public void updateDailyGoal(int goalStep) {

        if (!NetworkUtil.checkNetworkConnection(mContent)) {
            return;
        }
        mPlanPreference.setGoalSteps(goalStep);
        DailyGoalModel instance = DailyGoalModel.getInstance();
        DailyGoalInfo info = new DailyGoalInfo();
        info.setSteps(goalStep);
        instance.SetDailyGoal(info, new DefaultSubscriber<DailyGoalInfo>() {


            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DailyGoalInfo info) {
                Log.d(TAG, "updateCloudTarget return successed");
                // Success is known only by the error id in the returned info matching
                // ErrorCode.SUCCESS, not by onNext being called.
                if (ErrorCode.SUCCESS.getValue() == info.getError_id()) {
                    LogUtil.i(TAG, "update daily goal successfull!");
                }
            }
        });
    }

    /**
     * Rereads the badge count and the account details each time the fragment resumes, so values
     * changed while another screen was in front are shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "---onResume()----");
        updateBadgeCount();
        initAccountUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "---onPause()----");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // One unregister call through mContext for the receiver registered three times in
        // initView.
        mContext.unregisterReceiver(mUpdate_dailyGoal);

    }


    /**
     * 初始化acount ui
     */
    private void initAccountUi() {
        LogUtil.d(TAG, "initAccountUi");


        // roundedImageView is assigned only in initView, so before that the goal and avatar work
        // is skipped and only the nickname is set.
        if (roundedImageView != null) {

            setGoalValue();
            String profile = AccountModel.getInstance().getCurrentAccount().getProfile();
            Log.d(TAG, "picture fid :" + profile);
            // A null file means no local picture for this profile id, and the bundled list_user
            // drawable is used for both images.
            File iconFileByFid = ImageShowUtil.getIconFileByFid(profile);

            if (iconFileByFid != null) {
                // The same file feeds both views: a blur of radius 25 with center crop for the
                // background, and a circle crop for the avatar. Disk and memory caching are both
                // off, so each call decodes the file again and a picture rewritten under the same
                // path is picked up.
                Glide.with(this).load(iconFileByFid).bitmapTransform(new BlurTransformation(mContext, 25),
                        new CenterCrop(mContext)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mBlueView);
                Glide.with(this).load(iconFileByFid).bitmapTransform(new CropCircleTransformation(mContext)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(roundedImageView);


            } else {
                Glide.with(this).load(R.drawable.list_user).bitmapTransform(new BlurTransformation(mContext, 25), new CenterCrop(mContext)).into(mBlueView);
                Glide.with(this).load(R.drawable.list_user).bitmapTransform(new CropCircleTransformation(mContext)).into(roundedImageView);
            }
        }
        String nickName = AccountModel.getInstance().getCurrentAccount().getNickname();
        nikeNameTextView.setText(nickName);

    }

    /**
     * blueView
     *
     * @param iconFileByFid
     */
    private void initTopView(File iconFileByFid) {
        // Decodes the whole file on the calling thread; a file that fails to decode or yields an
        // empty bitmap leaves the background unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(iconFileByFid.getPath());
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        int radius = 20;
        // Radius 20 blur of the decoded bitmap, then used as the background drawable of the top
        // layout.
        bitmap = BlurBitmapUtil.doBlur(bitmap, radius, false);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        mTopLayout.setBackground(bitmapDrawable);

    }

    @Override
    public void onClick(View v) {
        // Routes the four clickable views registered in initView; the three detail screens are
        // launched from mContent, the activity's base context.
        switch (v.getId()) {
            case R.id.rl_ach:
                startActivity(new Intent(mContent, AchievementActivity.class));
                break;
            case R.id.rl_goal:

                startActivity(new Intent(mContent, DailyGoalActivity.class));
                break;
            case R.id.me_user_icon_image:

                startActivity(new Intent(mContent, ProfileActivity.class));
                break;
            case R.id.iv_share:
                clickShareBtn();
                break;
            default:
        }
    }

    /**
     * click share btn
     */
    private void clickShareBtn() {
        // avgStep and getTargetNumber come from the last loader 11 pass, while the distance is
        // taken from the label text, so the shared value matches what is on screen, for example
        // "12.3". The "streaks" extra is the count of goal-met days, not a run of consecutive
        // days.
        Intent intent = new Intent(getActivity(), MeShareActivity.class);
        String avgSteps = String.valueOf(avgStep);
        String totalKM = mTotalKm.getText().toString().trim();
        String streaks = String.valueOf(getTargetNumber);
        String trim = nikeNameTextView.getText().toString().trim();


        intent.putExtra("avgSteps", avgSteps);
        intent.putExtra("totalKM", totalKM);
        intent.putExtra("streaks", streaks);
        intent.putExtra("name", trim);


        startActivity(intent);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "deviceId=" + deviceId + " CloudURL.DEVICE_ID()=" + CloudURL.DEVICE_ID());
        // Hiding records the current device id and stops the badge-count loader. Showing reloads
        // the summaries only when the device changed since the last hide, and always restarts the
        // badge count.
        if (isAdded() && hidden) {
            deviceId = CloudURL.DEVICE_ID(); //record last device id
            getLoaderManager().destroyLoader(12);
        } else {
            if (isAdded()) {
                if (deviceId != null && !deviceId.equals(CloudURL.DEVICE_ID())) {
                    LogUtil.d(TAG, "restart loader");
                    getLoaderManager().restartLoader(11, null, mLoader);
                }
            }
            if (isAdded()) {
                getLoaderManager().restartLoader(12, null, machievementLoader);
            }
        }
    }

    private long weekEndTime = 0;
    private boolean isGetWeekEnd = false;
    private int getCounts = 0;

    /**
     * Scans ascending per-minute rows for a week of workout days. With time 0 it waits for a
     * Sunday row, which fixes weekEndTime six days later. From that Sunday it groups rows into
     * runs no more than 60 seconds apart; more than 15 consecutive runs whose steps clear
     * MAX_STEP_IN_ONE_MINUTES make a workout day. Each such day raises getCounts and restarts the
     * scan after that day through recursion. Seven days award SEVEN_WORKOUT_BADGE_ID; otherwise,
     * if the scan moved past weekEndTime, it restarts from there. It does nothing once the badge
     * is owned.
     */
    private void check_work_out_week(List<SportBleEntity> list, long time) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (checkBadgeStatusByID(AchievementBleEntity.SEVEN_WORKOUT_BADGE_ID)) {

            return;
        }


        // count holds the previous row's timestamp, in seconds; a row counts as consecutive only
        // when it is no more than 60 seconds after count.
        long count = list.get(0).getTimestamp(); //save last timestamps
        long getday = count;
        int twentyOne = 0;
        for (int i = 0; i < list.size(); i++) {
            SportBleEntity sp = list.get(i);
            getday = sp.getTimestamp(); //get steps_count time in db.
            String user_id = sp.getUser_id();
            // A row with a blank user id is skipped without moving count, because getday is put
            // back to count before the loop end assigns it.
            if (TextUtil.isBlank(user_id) || TextUtil.isBlank(this.user_id)) {
                LogUtil.d(TAG, "user_id is null");
                getday = count;
                continue;
            }
            // A row of another user breaks any run and becomes the new reference for count.
            if (!this.user_id.equals(user_id)) {
                twentyOne = 0;
                count = getday;
                continue; //skip other user data
            }

            long dayMillis = getday * 1000;
            Date startDate = new Date(dayMillis);
            // startDate becomes 23:59:59 local time of the row's day; it serves as the day end for
            // the run and as the base for weekEndTime.
            startDate.setHours(23);
            startDate.setMinutes(59);
            startDate.setSeconds(59);
            boolean sunday;
            // Two modes: with a start time and no pending week end, any row after that time
            // qualifies; otherwise only Sunday rows do, and a Sunday row sets a new weekEndTime
            // and clears isGetWeekEnd.
            if (time != 0 && !isGetWeekEnd) {

                sunday = time < getday;

            } else {
                sunday = TimeUtil.isSunday(dayMillis);
                if (sunday) {
                    //go to pressure next week data
                    weekEndTime = startDate.getTime() + 518400000;  //add 6 days
                    weekEndTime = (new Date(weekEndTime)).getTime();
                    weekEndTime = weekEndTime / 1000 + 5;
                    isGetWeekEnd = false;
                }

            }

            if (sunday) {
                long getDayStart = startDate.getTime();
                long getDayEnd = getDayStart / 1000;

                // Only a row within 60 seconds of the previous one starts a run; otherwise both
                // the run counter and getCounts reset in the else branch below.
                if (count + 60 >= getday) {
                    long getday2 = sp.getTimestamp();

                    int stepsPerDay = 0;
                    // getday2 keeps the run's first timestamp, so the loop sums rows within 60
                    // seconds of that first row and stops once getday2 lies past the day end. At
                    // the stop it moves getday to the stopping row and sets isGetWeekEnd if that
                    // row is past weekEndTime.
                    while (i < list.size()) {
                        sp = list.get(i);
                        long getday3 = sp.getTimestamp();
                        LogUtil.i(TAG, getday2 + "getday" + getday3 + "getDay2dayend" + getDayEnd + "weekendtime" + weekEndTime);
                        if (getday3 > getday2 + 60 || getday2 > getDayEnd) {
                            if (getday3 > weekEndTime) {
                                isGetWeekEnd = true;
                            }
                            getday = getday3;  //update filter time from db
                            break;
                        }
                        stepsPerDay += sp.getSteps(); //steps day by day
                        i++;
                    }
                    // After the inner loop, i points at the first row outside the run; if that row
                    // lies past weekEndTime, the week is marked as passed.
                    if (i < list.size()) {
                        sp = list.get(i);
                        if (sp.getTimestamp() > weekEndTime) {
                            isGetWeekEnd = true;
                        }
                    }
                    // A run above the per-minute threshold extends the chain; the 16th such run in
                    // a row counts the day as a workout day.
                    if (stepsPerDay > AchievementBleEntity.MAX_STEP_IN_ONE_MINUTES) {
                        twentyOne++;
                        if (twentyOne > 15) {
                            //go to pressure next week data
                            Date d = new Date(dayMillis);
                            d.setHours(23);
                            d.setMinutes(59);
                            d.setSeconds(59);

                            // time1 is the day's end in seconds plus 2, so the recursive call runs
                            // in the first mode and accepts only rows of later days; for a day
                            // ending at E seconds, rows must be later than E + 2.
                            long time1 = d.getTime() / 1000 + 2;
                            getCounts++;
                            check_work_out_week(list, time1);

                            // The recursive call continues the scan, so this call stops here and
                            // reaches the getCounts check below with its own getday.
                            break;
                        }
                    } else {
                        twentyOne = 0;
                    }
                } else {
                    twentyOne = 0;
                    getCounts = 0;

                }
            } else {
                twentyOne = 0;
            }
            count = getday;
        }
        // getCounts is a field shared by all recursive calls, so seven workout days counted across
        // the chain award the badge here, stamped with getday.
        if (getCounts == 7) {
            long getBadgeTime = getday;
            popUp_Achievement(true, AchievementBleEntity.SEVEN_WORKOUT_BADGE_ID, getBadgeTime, 0, 0, 0);
            updateLocalDatabase(AchievementBleEntity.SEVEN_WORKOUT_BADGE_ID, getBadgeTime, true, 0, 0, 0);
        } else {
            // The scan passed the week end without seven days, so it restarts from weekEndTime +
            // 5. getCounts is cleared only after that call returns, so the restarted scan
            // continues the current count.
            if (isGetWeekEnd && weekEndTime + 5 > time) {

                check_work_out_week(list, weekEndTime + 5);
                getCounts = 0;
            }
        }
    }

    /**
     * Looks for one unbroken workout of at least mixMinites rows and returns true only when this
     * call awards BadgeId. Rows from loader 13 already satisfy steps > MAX_STEP_IN_ONE_MINUTES, so
     * for that input each row of a run adds one: with mixMinites 15, fifteen rows each at most 64
     * seconds apart award the badge.
     */
    private boolean check_work_out_15_45_90(List<SportBleEntity> list, int mixMinites, int BadgeId) {

        if (list == null || list.size() == 0) {
            return false;
        }

        long count = list.get(0).getTimestamp();
        boolean isPopup = false;
        for (int i = 0; i < list.size(); i++) { //do a while from start to end, look there are how many continue minitues
            SportBleEntity sp = list.get(i);
            long getday = sp.getTimestamp(); //get steps_count time in db.
            // count is the previous outer timestamp; the first row always qualifies, since count
            // starts as its own timestamp.
            if (count + mixTimeSpace >= getday) {


                String user_id = sp.getUser_id();
                // Rows with a blank or other user id are passed over without starting a run.
                if (TextUtil.isBlank(user_id) || TextUtil.isBlank(this.user_id)) {
                    LogUtil.d(TAG, "user_id is null");
                } else if (this.user_id.equals(user_id)) {
                    long getday2 = sp.getTimestamp();

                    int getCounts = 0;
                    int StepsInOneMinutes = 0;
                    while (i < list.size()) {
                        sp = list.get(i);
                        LogUtil.d(TAG, "getCounts=" + getCounts);
                        long getday3 = sp.getTimestamp();
                        // A gap over mixTimeSpace ends the run. --i makes the outer ++i land on
                        // the gap row again, and because count becomes that row's timestamp, it
                        // starts the next run.
                        if (getday3 > getday2 + mixTimeSpace) {
                            LogUtil.d(TAG, "getCounts=" + 0);
                            getCounts = 0;
                            getday = getday3;
                            --i;
                            break;
                        }
                        StepsInOneMinutes = sp.getSteps();
                        LogUtil.d(TAG, "StepsInOneMinutes=" + StepsInOneMinutes);
                        if (StepsInOneMinutes > AchievementBleEntity.MAX_STEP_IN_ONE_MINUTES) {  //here,>=60 step/min is acc workouts
                            getCounts++;
                            LogUtil.d(TAG, "getCounts==" + getCounts);
                            if (getCounts >= mixMinites) {
                                // getday is still the timestamp of the run's first row, in
                                // seconds, so the badge time becomes that moment in milliseconds.
                                long getBadgeTime = getday * 1000;
                                popUp_Achievement(true, BadgeId, getBadgeTime, 0, 0, 0);
                                updateLocalDatabase(BadgeId, getBadgeTime, true, 0, 0, 0);
                                isPopup = true;
                                break;
                            }
                        }
                        getday2 = getday3;
                        ++i;
                    }
                    // Once a badge is awarded the scan ends; a later run could only repeat the
                    // same badge.
                    if (getCounts >= mixMinites) {
                        return isPopup;
                    }
                    LogUtil.d(TAG, "getCounts===" + 0);
                }
            }
            count = getday;
        }
        return isPopup;
    }


    /**
     * getBadgeId.get(i) is an Integer compared with an int, so it is unboxed and the values are
     * compared, not references.
     */
    private boolean check_badgeId(int getId) {
        if (!getBadgeId.isEmpty()) {

            for (int i = 0; i < getBadgeId.size(); ++i) {
                if (getBadgeId.get(i) == getId) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Runs on loader 11's worker thread. Every check below queries the achievement table itself
     * and may open a detail screen and write a row, so later checks see rows written by earlier
     * ones.
     */
    private void checkAchivement(List<SportSummary> list) {

        if (list == null)
            return;
        if (list.size() == 0) {
            Log.d(TAG, "MyLoaderListener---------->onLoadFinished count = 0");
            return;
        }

        check_100_365_500(list);

        check_new_record(list);

        check_perfect_month(list);

        check_perfect_week(list);

        check_Longest_streak(list);

        check_perfect_day_double_Triple_Quadruple_move(list, AchievementBleEntity.PERFECT_DAY_BADGE_ID, 1);
        check_perfect_day_double_Triple_Quadruple_move(list, AchievementBleEntity.DOUBLE_MOVE_BADGE_ID, 2);
        check_perfect_day_double_Triple_Quadruple_move(list, AchievementBleEntity.TRIPLE_MOVE_BADGE_ID, 3);
        check_perfect_day_double_Triple_Quadruple_move(list, AchievementBleEntity.QUADRUPLE_MOVE_BADGE_ID, 4);
    }

    /**
     * Tracks runs of goal-met days in date order. userSummaryLongest is the stored record, 0 when
     * no row exists.
     */
    private void check_Longest_streak(List<SportSummary> list) {

        int userSummaryLongest = checkLongest_streak_ByID(AchievementBleEntity.LONGEST_STREAK_BADGE_ID);

        int getContinueCount = 0;
        long getDate = 0;
        for (SportSummary summary : list) {
            if (summary.isGetGoal()) {
                ++getContinueCount;
                getDate = summary.getDate();
                // getDate keeps the last goal-met day in milliseconds, so a miss in a later entry
                // still knows where the streak ended.
                getDate = dateToMillis(getDate);

                if (!checkBadgeStatusByID(AchievementBleEntity.LONGEST_STREAK_BADGE_ID)) {//not get

                    // The badge pops up only while it is not owned and only when the streak's
                    // latest day is today, compared by day start in milliseconds.
                    if (getContinueCount > AchievementBleEntity.DEFAULT_MIX_LONGEST_STREAK &&
                            TimeUtil.getDayStartTimestamp() == getDate) {  //if get it today
                        popUp_Achievement(true, AchievementBleEntity.LONGEST_STREAK_BADGE_ID, System.currentTimeMillis(), 0, 0, getContinueCount);
                        updateLocalDatabase(AchievementBleEntity.LONGEST_STREAK_BADGE_ID, System.currentTimeMillis(), true, 0, 0, getContinueCount);

                    }
                }
            } else {

                // A miss closes the streak. It is stored without a popup when longer than both the
                // minimum and the stored record; for example, a streak of 12 replaces a stored 10
                // if 12 also exceeds DEFAULT_MIX_LONGEST_STREAK.
                if (getContinueCount > AchievementBleEntity.DEFAULT_MIX_LONGEST_STREAK && getContinueCount > userSummaryLongest) {

                    updateLocalDatabase(AchievementBleEntity.LONGEST_STREAK_BADGE_ID, getDate, true, 0, 0, getContinueCount);

                }
                getContinueCount = 0;
            }
        }


    }

    /**
     * 完美月
     *
     * @param list
     */
    private void check_perfect_month(List<SportSummary> list) {
        // Fewer than 28 entries cannot hold a full month.
        if (list == null || list.size() < 28) {
            return;
        }
        for (int i = 0; i < list.size(); ++i) {
            // Stops once fewer than 28 entries remain from i, since no month can start there and
            // finish.
            if (list.size() - i < 28)
                return;
            SportSummary summary = list.get(i);
            if (summary.isGetGoal()) {
                long getTime = summary.getDate();
                getTime = dateToMillis(getTime);
                // Only a goal-met entry falling on the 1st of a month can start a perfect month.
                int dayByTimeStamp = TimeUtil.getDayByTimeStamp(getTime);
                //get first month
                if (dayByTimeStamp == 1) {

                    String user_id = summary.getUser_id();
                    if (TextUtil.isBlank(user_id) || TextUtil.isBlank(this.user_id)) {
                        LogUtil.d(TAG, "user_id is null");
                        continue;
                    }
                    if (!this.user_id.equals(user_id)) {

                        continue; //skip other user data
                    }

                    // The award time is the month's last entry, which lies after its 1st, so a
                    // month already credited is skipped on later passes; with no stored row the
                    // time is -1 and nothing is skipped.
                    long lastMonthGetBadgeTime = checkBadgeGetTimeByID(AchievementBleEntity.PERFECT_MONTH_BADGE_ID);
                    if (lastMonthGetBadgeTime > getTime) {

                        continue;
                    }

                    // Day number of the month's last day, which equals the month's length: 30 for
                    // a 30-day month.
                    int lastDayOfMonth = TimeUtil.getLastDay_from_longTime(getTime);
                    long now_get_time = 0;
                    int dayCount = 0;
                    // The inner loop shares i with the outer loop and starts at the 1st itself, so
                    // that day is counted too.
                    for (; i < list.size(); i++) {  // 和第一个day比较，减去 一个月的天数，即 8月有31天，第一个是1号，再过30天就应该是 9月的1号，但是现在仍在8月，所以判断它小于这个时间
                        SportSummary summary1 = list.get(i);
                        now_get_time = summary1.getDate();
                        now_get_time = dateToMillis(now_get_time);
                        long last_day_getTime = TimeUtil.getLastDay_longTime_from_longTime(getTime);
                        String user_id1 = summary1.getUser_id();
                        if (TextUtil.isBlank(user_id1) || TextUtil.isBlank(this.user_id)) {
                            LogUtil.d(TAG, "user_id is null");
                            continue;
                        }
                        if (!this.user_id.equals(user_id1)) {

                            continue; //skip other user data
                        }


                        // The first entry past the month's end steps i back one, so the outer ++i
                        // resumes at it, and the award time becomes the date of the entry just
                        // before it.
                        if (now_get_time > last_day_getTime) {
                            --i;
                            now_get_time = list.get(i).getDate();
                            now_get_time = dateToMillis(now_get_time);

                            break;
                        } else {
                            if (summary1.isGetGoal()) {
                                ++dayCount;

                            }

                        }
                    }
                    // Every day met the goal: 31 goal-met entries in a 31-day month give 31 == 31,
                    // and the stored count rises by one.
                    if (dayCount == lastDayOfMonth) {
                        int getBadgeCounts = checkBadgeGetCountsByID(AchievementBleEntity.PERFECT_MONTH_BADGE_ID);
                        getBadgeCounts++;
                        popUp_Achievement(true, AchievementBleEntity.PERFECT_MONTH_BADGE_ID, now_get_time, getBadgeCounts, 0, 0);
                        updateLocalDatabase(AchievementBleEntity.PERFECT_MONTH_BADGE_ID, now_get_time, true, getBadgeCounts, 0, 0);
                    }

                }
            }
        }
    }

    /**
     * 完美周
     *
     * @param list
     */
    private void check_perfect_week(List<SportSummary> list) {

        // Fewer than 7 entries cannot hold a full week.
        if (list == null || list.size() < 7) {

            return;
        }
        for (int i = 0; i < list.size(); ++i) {
            if (list.size() - i < 7)  // remain less than one week
                return;
            SportSummary summary = list.get(i);

            if (summary.isGetGoal()) {
                long getTime = summary.getDate();
                getTime = dateToMillis(getTime);
                // Weeks are counted from a goal-met Sunday; entries on other days are passed over.
                if (!TimeUtil.isSunday(getTime)) {

                    continue;
                }

                String user_id = summary.getUser_id();
                if (TextUtil.isBlank(user_id) || TextUtil.isBlank(this.user_id)) {
                    LogUtil.d(TAG, "user_id is null");
                    continue;
                }
                if (!this.user_id.equals(user_id)) {

                    continue; //skip other user data
                }

                // The award time is the week's last day, after its Sunday, so a week already
                // credited is skipped; -1 means no stored row.
                long lastWeekGetBadgeTime = checkBadgeGetTimeByID(AchievementBleEntity.PERFECT_WEEK_BADGE_ID);
                if (lastWeekGetBadgeTime > getTime) {
                    continue;
                }

                long get_time_end_day = 0;
                int week_day = 0;
                for (; i < list.size(); i++) {

                    SportSummary summary1 = list.get(i);
                    long now_get_time = summary1.getDate();

                    now_get_time = dateToMillis(now_get_time);
                    // Last day of the week that starts with this Sunday; entries after it end the
                    // count.
                    get_time_end_day = TimeUtil.getLastdayLongFromWeek(getTime);  //get last day in week.
                    String user_id1 = summary1.getUser_id();
                    if (TextUtil.isBlank(user_id1) || TextUtil.isBlank(this.user_id)) {
                        LogUtil.d(TAG, "user_id is null");
                        continue;
                    }
                    if (!this.user_id.equals(user_id1)) {

                        continue; //skip other user data
                    }


                    if (now_get_time > get_time_end_day) {


                        // Stepping i back makes the outer ++i resume at the first entry of the
                        // next week.
                        --i;
                        break;
                    }

                    if (summary1.isGetGoal()) {
                        ++week_day;

                    }
                }

                // Seven goal-met days in the week: the stored count rises by one and the badge
                // time is the week's last day.
                if (week_day == 7) {
                    int getBadgeCounts = checkBadgeGetCountsByID(AchievementBleEntity.PERFECT_WEEK_BADGE_ID);
                    getBadgeCounts++;
                    popUp_Achievement(true, AchievementBleEntity.PERFECT_WEEK_BADGE_ID, get_time_end_day, getBadgeCounts, 0, 0);
                    updateLocalDatabase(AchievementBleEntity.PERFECT_WEEK_BADGE_ID, get_time_end_day, true, getBadgeCounts, 0, 0);
                }

            }
        }
    }

    /**
     * 游戏记录
     *
     * @param list
     */
    private void check_new_record(List<SportSummary> list) {

        // Finds the highest day this pass that beats both the goal margin and the stored record;
        // -1 in getBadgeTimestamps means none was found.
        long getBadgeTime = checkBadgeGetTimeByID(AchievementBleEntity.NEW_RECORD_BADGE_ID);
        int userGoal = 0;
        int getSteps = 0;
        long getBadgeTimestamps = -1;
        int getMaxStep = checkMaxStepByID(AchievementBleEntity.NEW_RECORD_BADGE_ID);

        for (SportSummary summary : list) {

            String user_id = summary.getUser_id();
            if (TextUtil.isBlank(user_id) || TextUtil.isBlank(this.user_id)) {
                LogUtil.d(TAG, "UserId is null");
                continue;
            }
            if (!this.user_id.equals(user_id)) {
                continue;
            }

            long summaryGetTime = summary.getDate();  //get date

            long compareTime = 0;
            // For timestamp dates the skipped day is the day start of the stored badge time, in
            // seconds. For yyyyMMdd dates it is the fragment's current day from getTime(), in the
            // same format.
            if (summaryGetTime > biggestDate) {
                compareTime = BondDateUtil.getDayStartTimestamp(getBadgeTime) / 1000;
            } else {
                compareTime = BondDateUtil.getConstantDate(getTime() / 1000, "yyyyMMdd");
            }
            if (compareTime == summaryGetTime) {  //skip awakens day data,today cant do it.
                continue;
            }
            // The goal used is the current preference, not the goal stored with each summary.
            userGoal = mPlanPreference.getGoalSteps();
            getSteps = (int) summary.getTotalSteps();

            // With a stored record of 15000, a later day of 16000 that also clears the goal margin
            // becomes the new maximum; a following day of 15500 does not, since it is now compared
            // against 16000.
            if (getSteps > userGoal + AchievementBleEntity.DEFAULT_DISTANCE_FROM_PERFECT_TO_NEW_RECORD
                    && getSteps > getMaxStep) {

                getMaxStep = getSteps;
                getBadgeTimestamps = dateToMillis(summary.getDate());
            }
        }
        // At most one popup and one write per pass, for the best day found.
        if (getBadgeTimestamps != -1) {
            popUp_Achievement(true, AchievementBleEntity.NEW_RECORD_BADGE_ID, getBadgeTimestamps, 0, getMaxStep, 0);
            updateLocalDatabase(AchievementBleEntity.NEW_RECORD_BADGE_ID, getBadgeTimestamps, true, 0, getMaxStep, 0);
        }
    }


    /**
     * One routine for four badges. A perfect day needs the day's goal met; the others need more
     * than goal × getMultiple steps, so with a goal of 10000 a triple move needs over 30000.
     */
    private void check_perfect_day_double_Triple_Quadruple_move(List<SportSummary> list, int Achievement_id, int getMultiple) {
        long getBadgeTime = checkBadgeGetTimeByID(Achievement_id);  //here get timestamps.
        int getCounts = 0;
        boolean isUpload = false;

        for (SportSummary summary : list) {

            String user_id = summary.getUser_id();
            if (TextUtil.isBlank(user_id) || TextUtil.isBlank(this.user_id)) {
                LogUtil.d(TAG, "user_id is null");
                continue;
            }
            if (!this.user_id.equals(user_id)) {
                continue;
            }

            int userGoal = summary.getGoal();
            // Days whose saved goal is under 1000 never count, whatever their steps.
            if (userGoal < 1000)
                continue;  //if user set goal_steps less than min,skip this count steps day.
            int getSteps = (int) summary.getTotalSteps();

            long getTime = 0;

            if (Achievement_id == AchievementBleEntity.PERFECT_DAY_BADGE_ID) {
                if (!summary.isGetGoal()) {
                    continue;
                }
            } else {
                if (getSteps <= userGoal * getMultiple)
                    continue;
            }
            getTime = summary.getDate();
            long currentTime = TimeUtil.getDayStartTimestamp();
            getTime = dateToMillis(getTime);
            // Today's qualifying entry counts only when the stored badge time is a real
            // millisecond value whose day start differs from today; it is stamped now and marked
            // for a popup.
            if (getTime == currentTime) {  //skip awakens day data,today cant do it.
                long mebadgeGetTime = BondDateUtil.getDayStartTimestamp(getBadgeTime);
                long sportdataBasesGetTime = getTime;
                if (mebadgeGetTime > biggestDate && mebadgeGetTime != sportdataBasesGetTime) {
                    LogUtil.d(TAG, "mebadgeGetTime=" + mebadgeGetTime + "  sportdataBasesGetTime=" + sportdataBasesGetTime);
                    getBadgeTime = System.currentTimeMillis();
                    ++getCounts;
                    isUpload = true;
                }
            } else if (getTime < TimeUtil.getDayEndTimestamp()) {
                if (getBadgeTime < getTime) {
                    ++getCounts;
                    getBadgeTime = getTime;
                }
            }
        }

        // New days are added to the stored count. Only today's award pops up, but the total is
        // always written; for example, 2 stored plus 2 new past days writes 4 with the later day's
        // time.
        if (getCounts > 0) { // get it today,record and upload it.
            int getModelCounts = checkBadgeGetCountsByID(Achievement_id);
            getCounts += getModelCounts;
            if (isUpload) {
                popUp_Achievement(true, Achievement_id, getBadgeTime, getCounts, 0, 0);
            }
            updateLocalDatabase(Achievement_id, getBadgeTime, true, getCounts, 0, 0);
        }
    }

    /**
     * Counts the run of goal-met days that ends at this user's last entry, then checks it against
     * three badge thresholds.
     */
    private void check_100_365_500(List<SportSummary> list) {


        int getContinueTimes = 0;
        for (SportSummary summary : list) {

            String user_id = summary.getUser_id();
            // Without a current user id nothing can be matched, so the whole check stops.
            if (TextUtil.isBlank(this.user_id)) {
                LogUtil.d(TAG, "user_id is null");
                return;
            }
            if (TextUtil.isBlank(user_id) || TextUtil.isBlank(this.user_id)) {
                LogUtil.d(TAG, "user_id is null");
                continue;
            }
            if (!this.user_id.equals(user_id)) {
                continue;
            }

            if (summary.isGetGoal()) {
                getContinueTimes++;
            } else {
                // Any miss restarts the count, so only the streak reaching the newest entry
                // matters.
                getContinueTimes = 0;
            }
        }
        // Each threshold is checked separately, so one pass can award several of these badges,
        // each stamped with the current time and skipped when already owned.
        if (getContinueTimes > AchievementBleEntity.TOP_ATHLETE_COUNTS) { //check get it or not

            boolean isValue = checkBadgeStatusByID(AchievementBleEntity.TOP_ATHLETE_BADGE_ID);
            if (!isValue) {//if get,dont popup
                long popTime = System.currentTimeMillis();
                popUp_Achievement(true, AchievementBleEntity.TOP_ATHLETE_BADGE_ID, popTime, 0, 0, 0);
                updateLocalDatabase(AchievementBleEntity.TOP_ATHLETE_BADGE_ID, popTime, true, 0, 0, 0);
            }


        }

        if (getContinueTimes > AchievementBleEntity.THE_TERMINATOR_COUNTS) { //check get it or not

            boolean isStatus = checkBadgeStatusByID(AchievementBleEntity.THE_TERMINATOR_BADGE_ID);
            if (!isStatus) {//if get.dont popup
                long popTime = System.currentTimeMillis();
                popUp_Achievement(true, AchievementBleEntity.THE_TERMINATOR_BADGE_ID, popTime, 0, 0, 0);

                updateLocalDatabase(AchievementBleEntity.THE_TERMINATOR_BADGE_ID, popTime, true, 0, 0, 0);
            }
        }

        if (getContinueTimes > AchievementBleEntity.PERPETUAL_MOBILE_COUNTS) { //check get it or not

            boolean isStatus = checkBadgeStatusByID(AchievementBleEntity.PERPETUAL_BADGE_ID);
            if (!isStatus) {//if just get it,should dont do popup.
                long popTime = System.currentTimeMillis();
                popUp_Achievement(true, AchievementBleEntity.PERPETUAL_BADGE_ID, popTime, 0, 0, 0);
                updateLocalDatabase(AchievementBleEntity.PERPETUAL_BADGE_ID, popTime, true, 0, 0, 0);
            }
        }

    }

    /**
     * Each of these helpers runs its own content resolver query for one badge id; a missing row
     * yields false, 0 or -1.
     */
    private boolean checkBadgeStatusByID(int badgeId) {
        AchievementBleEntity mAchievementEntity = AchievementBleEntity.queryAchievementDetails(
                mContext.getContentResolver(), badgeId);
        return mAchievementEntity != null && mAchievementEntity.isBadgeStatus();
    }

    private int checkLongest_streak_ByID(int badgeId) {
        AchievementBleEntity mAchievementEntity = AchievementBleEntity.queryAchievementDetails(
                mContext.getContentResolver(), badgeId);
        if (mAchievementEntity != null)
            return mAchievementEntity.getMaxInsistRecord();
        else
            return 0;
    }

    private long checkBadgeGetTimeByID(int badgeId) {
        AchievementBleEntity mAchievementEntity = AchievementBleEntity.queryAchievementDetails(
                mContext.getContentResolver(), badgeId);
        // -1 for a missing row is lower than any real time, so the checks treat the badge as never
        // obtained.
        if (mAchievementEntity != null)
            return mAchievementEntity.getObtainTimestamp();
        else
            return -1;
    }

    private int checkBadgeGetCountsByID(int badgeId) {
        AchievementBleEntity mAchievementEntity = AchievementBleEntity.queryAchievementDetails(
                mContext.getContentResolver(), badgeId);
        if (mAchievementEntity != null)
            return mAchievementEntity.getCounts();
        else
            return 0;
    }


    private int checkMaxStepByID(int badgeId) {
        AchievementBleEntity achievement = AchievementBleEntity.queryAchievementDetails(
                mContext.getContentResolver(), badgeId);
        if (achievement != null)
            return achievement.getMaxStepRecord();
        else
            return 0;
    }

    /**
     * Writes one achievement row. Every caller passes true for isGet and calls popUp_Achievement
     * first, so when the current uid is blank the popup has already been shown but nothing is
     * written.
     */
    private void updateLocalDatabase(int badgeId, long getBadgeTime, boolean isGet, int getBadgeCounts, int maxStep, int maxInstRecord) {

        AchievementBleEntity mAchievementBleEntity = new AchievementBleEntity();
        mAchievementBleEntity.setObtainTimestamp(getBadgeTime);
        mAchievementBleEntity.setBadgeStatus(isGet);
        mAchievementBleEntity.setBadge_id(badgeId);
        mAchievementBleEntity.setCounts(getBadgeCounts);
        String currentUserId = AccountModel.getInstance().getCurrentAccount().getUid();  //make sure not null
        if (TextUtil.isBlank(currentUserId))
            return;
        mAchievementBleEntity.setUser_id(currentUserId);
        mAchievementBleEntity.setMaxStepRecord(maxStep);
        // The row is marked dirty each time it is written here.
        mAchievementBleEntity.setDirty(true);
        mAchievementBleEntity.setMaxInsistRecord(maxInstRecord);

        AchievementBleEntity.updateAchievementSummary(mContext.getContentResolver(),
                mAchievementBleEntity);
    }

    /**
     * Opens the detail screen for a badge, passing the id, time, count, step record and streak as
     * extras; isShow travels as "badges_string_control".
     */
    private void popUp_Achievement(boolean isShow, int getId, long geBadgeTime, int getCounts, int maxStep, int getStreak) {
        Intent intent = new Intent(mContext, AchievementDetailActivity.class);
        intent.putExtra("badges_position", getId);
        intent.putExtra("badges_get_time", geBadgeTime);
        LogUtil.d(TAG, "geBadgeTime===" + geBadgeTime);
        intent.putExtra("get_badge_counts", getCounts);
        intent.putExtra("badges_max_step", maxStep);
        intent.putExtra("extra_longest_streak", getStreak);
        intent.putExtra("badges_string_control", isShow);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an Activity, and this may run from a worker thread's pass.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogUtil.v(TAG, "popUp_Achievement");
        mContext.startActivity(intent);
    }

    /**
     * Runs on the Looper of the thread that built the fragment, so the worker threads post here
     * instead of touching views. Message 1 shows loader 12's badge count, message 2 shows loader
     * 11's totals.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int getFrom = msg.what;
            if (1 == getFrom) {
                if (get_badge_count < 2) {
                    badgeCount.setText(get_badge_count + " " + getResources().getString(R.string.default_achievement));
                } else {
                    badgeCount.setText(get_badge_count + " " + getResources().getString(R.string.default_achievements));
                }
            } else if (2 == getFrom) {
                LogUtil.d(TAG, "mTotalKm=" + totalDistance);
                if (totalSteps > 0) {
                    // totalSteps grows only together with continurCount, so a positive total
                    // always has a day count of at least 1; integer division gives 25000 over 3
                    // days as 8333.
                    avgStep = totalSteps / continurCount;
                    mAvgSteps.setText(String.valueOf(avgStep));
                } else {
                    mAvgSteps.setText("0");
                }

                if (totalDistance > 0) {
                    // Distance is divided by 1000 and shown with one decimal in the default
                    // locale: 12345 becomes "12.3".
                    mTotalKm.setText(String.format("%.1f", (float) totalDistance / 1000));
                } else {
                    mTotalKm.setText("0");
                }
                if (getTargetNumber > 0) {
                    mStreaks.setText(String.valueOf(getTargetNumber));
                } else {
                    mStreaks.setText("0");
                }
            }
        }
    };
    /**
     * 内部类
     */
    private class MyLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Loader 11 reads the current user's daily summaries for the paired band.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String deviceId = SyncSettingsDataPreference.getInstance(mContext)
                    .getDeviceBandMac();
            LogUtil.d(TAG, "device_id=" + deviceId + " user_id=" + user_id);
            // Without a saved band MAC no loader is created and no summary pass runs.
            if (deviceId == null) {
                return null;
            }
            // Ascending date order is what the streak, week and month checks rely on.
            CursorLoader cursorLoader = new CursorLoader(getActivity(),
                    DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                    BaseLoader.STEP_SUMMARY_ME_PROJECTIONS,
                    "user_id=? and device_id=?",
                    new String[]{
                            user_id, deviceId
                    },
                    "date ASC"
            );
            Log.d(TAG, "MyLoaderListener---------->onCreateLoader SPORTS_SUMMARY");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Log.d(TAG, "MyLoaderListener---------->onLoadFinished SPORTS_SUMMARY start loadId=" + loader.getId());

            // A result arriving during a running pass is dropped; the flag is cleared by every
            // exit path below.
            if (isCalSport) {
                return;
            }
            isCalSport = true;
            totalSteps = 0;
            getTargetNumber = 0;
            long time = getTime();
            totalDistance = 0;
            // Today in both date formats, seconds day start and yyyyMMdd, both from getTime(), so
            // today's entry is left out of the average whichever format it uses.
            long getCal = BondDateUtil.getDayStartTimestamp(time) / 1000;
            long compareTime = BondDateUtil.getConstantDate(getTime() / 1000, "yyyyMMdd");

            continurCount = 0;
            // An empty result still sends message 2, which shows zeros, since the counters were
            // just reset.
            if (cursor == null || cursor.getCount() == 0) {
                Log.d(TAG, "MyLoaderListener---------->onLoadFinished count = 0");
                //just to refresh UI
                mHandler.sendEmptyMessage(2);
                isCalSport = false;

                return;
            }

            try {
                // The rows are copied on this thread, and the worker reads only the copied list,
                // never the cursor.
                List<SportSummary> mSportBleEntity = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    SportSummary ss = new SportSummary(cursor, true);
                    mSportBleEntity.add(ss);

                } while (cursor.moveToNext());

                if (mSportBleEntity.isEmpty()) {
                    //just to refresh UI
                    mHandler.sendEmptyMessage(2);
                    isCalSport = false;
                    return;
                }

                // The totals and all achievement checks run off this thread.
                new Thread(() -> {
                    for (SportSummary summary : mSportBleEntity) {
                        String user_id = summary.getUser_id();
                        if (TextUtil.isBlank(user_id) || TextUtil.isBlank(MeFragment.this.user_id)) {
                            LogUtil.d(TAG, "user_id is null");
                            continue;
                        }
                        if (!MeFragment.this.user_id.equals(user_id)) {
                            continue; //skip other user data
                        }
                        totalDistance += summary.getTotalDistance();
                        long getDate = summary.getDate();

                        if (summary.isGetGoal()) {
                            getTargetNumber++; //continue Target time
                        }

                        // Both branches leave today out of the average, so a partly finished day
                        // does not lower it.
                        if (biggestDate < getDate) { //get timestamp
                            if (getCal != getDate) {
                                ++continurCount;    //except today
                                totalSteps += summary.getTotalSteps();
                            }
                        } else {
                            if (compareTime != getDate) {

                                ++continurCount;
                                totalSteps += summary.getTotalSteps();
                            }

                        }
                    }
                    //just to refresh UI
                    mHandler.sendEmptyMessage(2);
                    // Achievement checks run after the totals are queued for display, so the
                    // labels update before any badge popup work.
                    checkAchivement(mSportBleEntity);

                    // Cleared only after the totals and every achievement check have finished.
                    isCalSport = false;
                    Log.d(TAG, "MyLoaderListener---------->onLoadFinished SPORTS_SUMMARY end data totalDistance=" + totalDistance);
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
                isCalSport = false;
            }

        }

        @Override
        public void onLoaderReset(
                Loader<Cursor> loader) {
            Log.d(TAG,
                    "MyLoaderListener---------->SPORTS_SUMMARY onLoaderReset");
        }
    }

    private class CheckAchievementListener implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id,
                                             Bundle args) {
            // Loader 12 reads every achievement row; the user filter is applied in onLoadFinished.
            CursorLoader cursorLoader = new CursorLoader(getActivity(),
                    DBEntityContract.CONTENT_URI_ACHIEVEMENT,
                    BaseLoader.ACHIEVEMENT_COUNTS_PROJECTIONS,
                    null, null, null);
            Log.d(TAG, "MyLoaderListener---------->Achievement onCreateLoader");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader,
                                   Cursor cursor) {
            Log.d(TAG, "MyLoaderListener---------->Achievement onLoadFinished start loadId=" + loader.getId());
            // During a running pass, or with an empty result, the label keeps its previous value.
            if (isCalAchievement) {
                return;
            }
            if (cursor == null)
                return;
            if (cursor.getCount() == 0) {
                Log.d(TAG,
                        "MyLoaderListener---------->Achievement onLoadFinished count = 0");
                return;
            }
            isCalAchievement = true;
            try {
                // The id list is rebuilt on every pass so badges counted earlier are counted
                // again.
                if (!getBadgeId.isEmpty()) {
                    getBadgeId.clear();
                }


                get_badge_count = 0;
                cursor.moveToFirst();
                do {

                    String user_id_temp = cursor.getString(cursor.getColumnIndex("user_id"));
                    int getbadge_id = cursor.getInt(cursor.getColumnIndex("badge_id"));
                    if (!TextUtil.isBlank(MeFragment.this.user_id) && !TextUtil.isBlank(user_id_temp)) {
                        if (MeFragment.this.user_id.equals(user_id_temp)) {
                            // A row counts when its badgeStatus is 1 and its badge id has not been
                            // counted yet in this pass.
                            if (cursor.getInt(cursor.getColumnIndex("badgeStatus")) == 1
                                    && !check_badgeId(getbadge_id)) {
                                ++get_badge_count;
                                getBadgeId.add(getbadge_id);
                            }
                        }
                    }
                } while (cursor.moveToNext());


                // The count is shown through mHandler, like the worker threads' results.
                mHandler.sendEmptyMessage(1);
                isCalAchievement = false;
                Log.d(TAG,
                        "MyLoaderListener---------->Achievement onLoadFinished end");
            } catch (Exception e) {
                e.printStackTrace();
                isCalAchievement = false;
            }


        }

        @Override
        public void onLoaderReset(
                Loader<Cursor> loader) {
            Log.d(TAG,
                    "MyLoaderListener---------->Achievement onLoaderReset");
        }
    }

    /**
     * Loader 13 reads per-minute step rows for the workout badges, starting from a saved time.
     */
    private class CheckWorkoutAchievementListener implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            long lastCalTime = SyncSettingsDataPreference.getInstance(mContext).getLastCalAchievmentTime();
            LogUtil.d(TAG, "query sport detail from start time = " + lastCalTime);
            // With no saved time the window starts seven days back: 7 × 24 × 60 × 60 × 1000 =
            // 604,800,000 ms, divided by 1000 to match the seconds in the timestamp column.
            if (lastCalTime == 0) {//update seven days work out
                lastCalTime = (TimeUtil.getCurrentYearMonthDay() - 7 * 24 * 60 * 60 * 1000) / 1000;
            } else {
                // Subtracts 90 × 60 = 5,400 seconds from the stored timestamp, so the query
                // reaches back before the last checked row.
                lastCalTime = (lastCalTime - 90 * 60);  //need 90 minutes.
            }

            // Only rows of this user with more than MAX_STEP_IN_ONE_MINUTES steps are loaded, in
            // ascending time order, as both workout checks require.
            CursorLoader cursorLoader = new CursorLoader(getActivity(),
                    DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                    BaseLoader.ACHIEVEMENT_WORKOUT_PROJECTIONS,
                    "timestamp>? and user_id=? and steps>?",
                    new String[]{
                            String.valueOf(lastCalTime), user_id, String.valueOf(AchievementBleEntity.MAX_STEP_IN_ONE_MINUTES)
                    },
                    "timestamp ASC"
            );
            Log.d(TAG, "MyLoaderListener---------->onCreateLoader ACHIEVEMENT_WORKOUT");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Log.d(TAG, "MyLoaderListener---------->onLoadFinished ACHIEVEMENT_WORKOUT start loadId=" + loader.getId());

            // A result arriving during a running pass, a null cursor or an empty one ends here;
            // only a non-empty result sets the flag.
            if (isCalWorkout) {
                return;
            }
            if (null == cursor) {


                return;
            }

            if (cursor.getCount() == 0) {
                Log.d(TAG, "MyLoaderListener---------->onLoadFinished count = 0");
                return;
            }

            isCalWorkout = true;
            try {
                List<SportBleEntity> mSportList = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    SportBleEntity sp = new SportBleEntity(cursor, true);
                    Log.d(TAG, "MyLoaderListener---------->onLoadFinished sp.getTimestamp() = " + sp.getTimestamp());
                    mSportList.add(sp);
                } while (cursor.moveToNext());
                if (mSportList.isEmpty()) {
                    isCalWorkout = false;
                    return;
                }

                // The newest row's timestamp is saved before the checks run, so the next pass
                // starts from it minus 90 minutes.
                SyncSettingsDataPreference.getInstance(mContext).setLastCalAchievmentTime(mSportList.get(mSportList.size() - 1).getTimestamp());


                new Thread(() -> {

                    LogUtil.i(TAG, cursor.getCount() + "count");

                    // A longer workout badge is examined only after the shorter one is owned or
                    // was just awarded in this pass.
                    if (checkBadgeStatusByID(AchievementBleEntity.FIFTEEN_MIN_WORKOUT_BADGE_ID)) {

                        if (checkBadgeStatusByID(AchievementBleEntity.GYM_RAT_BADGE_ID)) {

                            if (checkBadgeStatusByID(AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID)) {
                                check_work_out_15_45_90(mSportList, 90, AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID);
                            }
                        } else {
                            if (check_work_out_15_45_90(mSportList, 45, AchievementBleEntity.GYM_RAT_BADGE_ID))  //block achievement
                                check_work_out_15_45_90(mSportList, 90, AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID);
                        }
                    } else {
                        if (check_work_out_15_45_90(mSportList, 15, AchievementBleEntity.FIFTEEN_MIN_WORKOUT_BADGE_ID)) {
                            if (check_work_out_15_45_90(mSportList, 45, AchievementBleEntity.GYM_RAT_BADGE_ID)) {
                                check_work_out_15_45_90(mSportList, 90, AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID);
                            }
                        }

                    }

                    // time 0 starts the week scan in the mode that waits for a Sunday row.
                    check_work_out_week(mSportList, 0);

                    isCalWorkout = false;
                    // The loader is destroyed on the UI thread once the checks are done, so the
                    // next sync restarts it with a new window.
                    mActivity.runOnUiThread(() -> {
                        getLoaderManager().destroyLoader(13);
                    });
                }).start();
                Log.d(TAG, "MyLoaderListener---------->onLoadFinished ACHIEVEMENT_WORKOUT end");

            } catch (Exception e) {
                e.printStackTrace();
                isCalWorkout = false;

            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Log.d(TAG, "MyLoaderListener---------->ACHIEVEMENT_WORKOUT onLoaderReset");
        }
    }
}
