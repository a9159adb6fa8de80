/*
 * Shows one week of step totals as a bar chart and feeds weekly averages to the parent
 * StepsFragment. Becoming visible restarts a cursor loader. onCreateLoader turns the stored time
 * into the week's seven day-start stamps, keeps them in mStartTime and queries the sports summary
 * provider over that span. onLoadFinished reads the same stamps back to build one bar per day and
 * the averages. Sliding the chart shifts the stored time by whole weeks and reloads; tapping a bar
 * hands that date to the parent to open the day view.
 */
package com.cyrero.movebond.models.fitness;

import android.database.Cursor;
import android.os.Bundle;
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
import com.cyrero.movebond.models.fitness.widget.StepWeekBarchart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class StepWeekFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "step_week_fragment";

    private StepWeekBarchart mStepBarChart;

    private LoaderManager mLoadManager;

    private View mView;

    /**
     * Set in onCreateLoader and read in onLoadFinished, so the bars are built from the same days
     * the query covered.
     */
    private long[] mStartTime;

    private StepsFragment mParentFragment;

    private TextView tvGreeting;


    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_step_week, null);

        return mView;
    }

    @Override
    public void initData() {
        mStepBarChart = (StepWeekBarchart) mView.findViewById(R.id.stepweek_sbc);
        tvGreeting = (TextView) mView.findViewById(R.id.step_day_bar_greeting_tv);
        mParentFragment = (StepsFragment) getParentFragment();

    }

    @Override
    public void initListener() {
        super.initListener();
        // The tapped bar's date becomes the day view's time. The parent checks the day button and
        // swaps the week view out for the day view.
        mStepBarChart.setIOnClickListener(date -> {
                    mParentFragment.getMoreData(date.getTime(), StepsFragment.STEP_DAY_FRAGMENT_INDEX,StepsFragment.STEP_WEEK_FRAGMENT_INDEX);
                }
        );

        // The offset is in weeks from the stored time, and a target after the current moment is
        // ignored, so the chart never moves into the future. mLoadManager is only assigned in
        // onHiddenChanged, so this handler relies on the fragment having been shown first.
        mStepBarChart.setOnSlideListener(sildedWeek -> {
                    long timestamp = BondDateUtil.addTimestampsByWeek(getTime(), sildedWeek);
                    if (timestamp > System.currentTimeMillis()) return;
                    setTime(timestamp);
                    mLoadManager.restartLoader(1, null, this);
                }
        );
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        long time = getTime();
        LogUtil.i(TAG, "time =" + time);
        long[] timestamps = BondDateUtil.getAll7DaysStartStamps(time);
        mStartTime = timestamps;
        // The range runs from the first day-start stamp to the last, inclusive, and rows are later
        // matched to days by their exact date.
        long startTimestamp = timestamps[0];
        long endTimestamp = timestamps[timestamps.length - 1];
        String userId = CloudURL.USER_ID();
        String dbDeviceId = CloudURL.DEVICE_ID();
        // Without a device id the query can't be filtered, so no loader is returned and nothing is
        // loaded.
        if (dbDeviceId == null) {
            LogUtil.i(TAG, "device_id can't be empty");
            return null;
        }

        LogUtil.i(TAG, "user_id : " + userId + " device_id : " + dbDeviceId);

       return  new CursorLoader(mContext
                , DBEntityContract.CONTENT_URI_SPORTS_SUMMARY
                , BaseLoader.STEP_SUMMARY_PROJECTIONS
                , "date>=? and date<=? and user_id=? and device_id=?"
                , new String[]{String.valueOf(startTimestamp), String.valueOf(endTimestamp), userId, dbDeviceId}
                , "date ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Every day gets a bean up front, so days without a row still appear as empty bars.
        List<SportBean> sportBeanList = new ArrayList<SportBean>();
        for (int i = 0; i < mStartTime.length; i++) {
            SportBean bean = new SportBean();
            bean.setDate(mStartTime[i]);
            sportBeanList.add(bean);
        }

        float calories=0;
        float distance=0;
        int goalCount = 0;
        int totalSteps = 0;

        // Totals and the goal count sum every row. A bar is filled only when a row's date equals a
        // day-start stamp exactly.
        if (cursor != null && cursor.moveToFirst()) {
            int cursorSize = cursor.getCount();
            LogUtil.i(TAG, "cursorsize = " + cursorSize);
            do {
                int steps = cursor.getInt(cursor.getColumnIndex("totalSteps"));
                float fdistance = cursor.getFloat(cursor.getColumnIndex("totalDistance"));
                float fcalories = cursor.getFloat(cursor.getColumnIndex("totalCalories"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                boolean isGetGoal = cursor.getInt(cursor.getColumnIndex("isGetGoal")) == 1;
                if (isGetGoal) {
                    goalCount++;
                }
                for (int i = 0; i < sportBeanList.size(); i++) {
                    SportBean b = sportBeanList.get(i);
                    if(date == b.getDate()) {
                        b.setSteps(steps);
                        b.setGetGoal(isGetGoal);

                    }
                }
                totalSteps += steps;
                distance += fdistance;
                calories += fcalories;


            } while (cursor.moveToNext());
        }
        LogUtil.i(TAG, "sportBeanList.size" + sportBeanList.size());

        tvGreeting.setText(BondDateUtil.formatDate(mStartTime[0],mStartTime[mStartTime.length-1]));
        int goalStep = PlanPreference.getInstance(mContext).getGoalSteps();
        mStepBarChart.setStepBarChart(sportBeanList,goalStep);
        //set top data statics
        if (cursor != null) {
            // This block only runs for a non-null cursor, so a null result leaves the top
            // statistics unchanged.
            int cursorSize = cursor.getCount();
            if (cursorSize == 0) {
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),0,0,0,0);
                return;
            }
            // Averages divide by the row count, so by the days that have a record and not by
            // seven. For example, rows of 6000, 8000 and 10000 steps with two goals reached give
            // 8000 steps and 2*100/3 = 66 percent by integer division. Distance is also divided by
            // 1000.
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg), totalSteps / cursorSize
                    ,goalCount * 100 / cursorSize,((float)distance/cursorSize)/1000.0f,((float)calories /cursorSize));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Hiding destroys loader 1 so a hidden view stops loading. Showing fetches the LoaderManager
     * and restarts the loader, which reruns onCreateLoader with the current stored time.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if(mLoadManager!=null){
                mLoadManager.destroyLoader(1);
            }
        } else {
            mLoadManager = getLoaderManager();
            mLoadManager.restartLoader(1, null, this);
        }

    }
}
