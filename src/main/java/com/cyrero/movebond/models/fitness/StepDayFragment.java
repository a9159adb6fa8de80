/*
 * Shows one day of steps as hourly bars plus the day's totals, which are sent to the parent
 * StepsFragment. onCreateLoader shows a progress dialog and turns getTime() into a yyyyMMdd day
 * value. It then queries that day's hourly detail rows for the current user and device.
 * onLoadFinished turns each detail row into a bar and reads the day's summary row, whose totals
 * replace the detail sums. The gap between summary and detail steps goes to the bar at the summary
 * timestamp's hour. Slides move by days and restart loader 0. onResume requests a sport sync and
 * refreshes the chart's 12/24-hour format.
 */
package com.cyrero.movebond.models.fitness;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.fitness.db.SportBean;
import com.cyrero.movebond.models.fitness.util.BaseLoader;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fitness.widget.StepDayBarchart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.view.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StepDayFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "StepDayFragment";

    private View mView;
    private LoaderManager mLoadManager;
    private StepDayBarchart mStepDayBarchart;
    private TextView tvGreeting;
    /**
     * Created once in initData and shown whenever a loader is created; every exit path of a load
     * is expected to dismiss it.
     */
    private CustomProgressDialog dialog;
    /**
     * Day value for the shown time, set in onCreateLoader and reused in onLoadFinished as the
     * label source.
     */
    private long mDate;
    /**
     * User and device ids cached in onCreateLoader so onLoadFinished can run its summary query
     * with the same values.
     */
    private String mUser_id;
    private String mDevice_id;
    /**
     * True when mDate equals today's day value, which selects the "today" label over a formatted
     * date.
     */
    private boolean isCurrent;
    private StepsFragment mParentFragment;

    @Override
    public View initView() {
        LogUtil.i(TAG, "initView()");
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_step_day, null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        LogUtil.i(TAG, "StepDayFragment : initData()");
        mParentFragment = (StepsFragment) getParentFragment();
        tvGreeting = (TextView) mView.findViewById(R.id.step_day_greeting_tv);
        mStepDayBarchart = (StepDayBarchart) mView.findViewById(R.id.step_day_sbc);
        dialog = CustomProgressDialog.createDialog(mContext);
    }

    @Override
    public void initListener() {
        super.initListener();
        LogUtil.i(TAG, "StepDayFragment : initListener()");
        mStepDayBarchart.setIOnSlideListener((date) -> {
            LogUtil.i(TAG, "refreshData" + date);
            // Moves the shown time by the slide amount in days; a target later than now is
            // dropped.
            long time = BondDateUtil.addTimestampsByDay(getTime(), date);
            if(time > System.currentTimeMillis()){
                return;
            }
            setTime(time);
            mLoadManager.restartLoader(0, null, this);
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LogUtil.i(TAG, "onCreateLoader");
        // The dialog shown here is dismissed at the end of onLoadFinished, or when no loader is
        // created or the loader is destroyed on hide.
        if (dialog != null) {
            dialog.show();
        }
        // Both times are divided by 1000 before getConstantDate, so it receives seconds; comparing
        // the two day values decides isCurrent.
        mDate = BondDateUtil.getConstantDate(getTime() / 1000, "yyyyMMdd");
        long currentDate = BondDateUtil.getConstantDate(System.currentTimeMillis() / 1000, "yyyyMMdd");
        isCurrent = mDate == currentDate ? true : false;
        mUser_id = CloudURL.USER_ID();
        mDevice_id = CloudURL.DEVICE_ID();
        if (mDevice_id == null) {
            LogUtil.i(TAG, "device_id can't be empty");
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return null;
        }
        LogUtil.i(TAG, "user_id : " + mUser_id + " device_id : " + mDevice_id);
        // Selection arguments are bound in the order date, device, user to match the placeholders;
        // sorting by dateHour keeps bars in hour order.
        return new CursorLoader(mContext,
                DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                BaseLoader.STEP_DETAIL_PROJECTIONS,
                "date=?and device_id=? and user_id=?",
                new String[]{String.valueOf(mDate), mDevice_id,mUser_id},
                "dateHour ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        long curStepCount = 0;
        float curDistanceKm = 0;
        float curCaloriesKcal = 0;
        int hour;
        int steps;
        float calories;
        float distanceKm;
        // 这部分作为动态获取的数据来填充进入图表
        List<SportBean> sportListCompose = new ArrayList<SportBean>();
        // Each detail row becomes one bean positioned at the hour of its dateHour, and its steps,
        // calories and distance are added to the running totals.
        if (cursor != null && cursor.moveToFirst()) {
            LogUtil.i(TAG, "cursor.size()" + cursor.getCount());
            do {
                long hourTimeStamp = cursor.getLong(cursor.getColumnIndex("dateHour"));
                hour = BondDateUtil.getHour(hourTimeStamp);
                LogUtil.i(TAG, "hour -" + hour);

                steps = cursor.getInt(cursor.getColumnIndex("steps"));
                calories = cursor.getFloat(cursor.getColumnIndex("calories"));
                distanceKm = cursor.getFloat(cursor.getColumnIndex("distance"));
                curStepCount += steps;
                curDistanceKm += distanceKm;
                curCaloriesKcal += calories;

                SportBean bean = new SportBean();
                bean.setPosition(hour);
                bean.setSteps(steps);
                sportListCompose.add(bean);
            } while (cursor.moveToNext());
        }
        if (isCurrent) {
            String language = Locale.getDefault().getLanguage();
            if(language.equals("ru")){
                tvGreeting.setText(getResources().getString(R.string.today));
            }else{
                tvGreeting.setText("< " + getResources().getString(R.string.today)+" >");
            }

        } else {
            // A non-today label is formatted from mDate passed as both ends of the range.
            tvGreeting.setText(BondDateUtil.formatDate(mDate, mDate));
        }

        // 这部分直接查询一次数据库就可以了，更新需要记得查询
        long stepCountTimeStamp = 0;
        if (mDevice_id != null) {
            // 明细表中的步数合计，差值补到当前小时
            int detailStepCount = (int) curStepCount;
            // Recomputes the day from getTime(); this matches mDate unless the shown time changed
            // since onCreateLoader.
            long time = BondDateUtil.getConstantDate(getTime() / 1000, "yyyyMMdd");
            Cursor query = mContext.getContentResolver().query(
                    DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                    null,
                    "date=?and device_id=?and user_id=?",
                    new String[]{String.valueOf(time), mDevice_id,mUser_id}, null);
            LogUtil.i(TAG, "query =" + query.getCount());
            // The summary row replaces all totals. With no row, the totals become zero,
            // stepCountTimeStamp stays 0 and the bars are left unadjusted.
            boolean hasSummary = query.moveToFirst();
            if (hasSummary) {
                curStepCount = query.getInt(query.getColumnIndex("totalSteps"));
                stepCountTimeStamp = query.getInt(query.getColumnIndex("timestamp"));
                curDistanceKm = query.getFloat(query.getColumnIndex("totalDistance"));
                curCaloriesKcal = query.getFloat(query.getColumnIndex("totalCalories"));
            } else {
                curStepCount = 0;
                curDistanceKm = 0;
                curCaloriesKcal = 0;
            }
            query.close();
            // The hour of the summary's timestamp picks the bar that absorbs steps recorded in the
            // summary but not yet in the detail rows.
            int nowHour = BondDateUtil.getHour(stepCountTimeStamp);
            boolean isFind = false;
            for (int i = 0; hasSummary && i < sportListCompose.size(); i++) {
                SportBean bean = sportListCompose.get(i);
                SportBean dayCurVPItem;
                if (nowHour == bean.getPosition()) {
                    dayCurVPItem = bean;
                    // Example: summary 5000 steps, detail sum 4200, bar at that hour with 300,
                    // giving 5000 - 4200 + 300 = 1100 for that bar.
                    dayCurVPItem.setSteps((int) (curStepCount - detailStepCount + bean.getSteps()));
                    isFind = true;
                }
            }
            // If no bar exists at that hour, a new one holding only the gap is appended at the
            // end; for example, 5000 - 4200 gives a new bar of 800.
            if (hasSummary && !isFind) {
                SportBean bean = new SportBean();
                bean.setPosition(nowHour);
                bean.setSteps((int) (curStepCount - detailStepCount));
                sportListCompose.add(bean);
            }
        }

        // Uses float division then truncates; for example, 7500 steps against a goal of 10000
        // gives 75.
        int goalPercent = (int) ((curStepCount) * 100 * 1.0f / PlanPreference.getInstance(mContext).getGoalSteps());
        mStepDayBarchart.setStepBarChart(sportListCompose);
        // 更新StepsFragment中的统计数据
        mParentFragment.initDataStatistics("",(int)curStepCount,goalPercent, curDistanceKm / 1000, curCaloriesKcal);

        // Closes the dialog opened in onCreateLoader once the chart and statistics are updated.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, TAG + " : onResume() ");

        // 发送广播同步运动数据
        Intent intent = new Intent("START_SYNC_SPORT_DATA_FROM_MOVEBOND");
        // Asks for a sport data sync by broadcast action and does not wait for it; fresh rows
        // arrive through later loads.
        mContext.sendBroadcast(intent);

        // Reads the system 12/24-hour setting, which Settings returns as null when it was never
        // set, and passes it to the chart as is.
        String timeType = android.provider.Settings.System.getString(mContext.getContentResolver(), android.provider.Settings.System.TIME_12_24);
        //更新X轴时间类型
        mStepDayBarchart.setTimeFormat(timeType);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding destroys loader 0 and closes the dialog, since a destroyed loader delivers no
        // onLoadFinished to dismiss it.
        if (hidden) {
            if(mLoadManager != null)
                mLoadManager.destroyLoader(0);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            // getLoaderManager is only called while attached to an activity.
            if (isAdded()) {
                mLoadManager = getLoaderManager();
                mLoadManager.restartLoader(0, null, this);
            }

        }
    }

}
