/*
 * Shows a month of step summaries as one bar per week range and sends daily averages and a
 * goal-hit percentage to the parent StepsFragment. onCreateLoader computes the week start and end
 * arrays for getTime()'s month and queries the summary rows between them. onLoadFinished reads the
 * same arrays, adds each row's steps into the week that contains its date, and sets the range
 * label. Showing the fragment or sliding by months restarts loader 2. Bar clicks go to the parent.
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
import com.cyrero.movebond.models.fitness.widget.StepMonthBarchart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class StepMonthFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "StepMonthFragment";
    private LoaderManager mLoadManager;
    private StepMonthBarchart mStepMonthBarChart;
    private View mView;
    private StepsFragment mParentFragment;
    private TextView tvGreeting;
    /**
     * Week range starts for the shown month, filled in onCreateLoader and paired by index with
     * mEndTime in onLoadFinished.
     */
    private long[] mStartTime;
    private long[] mEndTime;
    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_step_month, null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        tvGreeting = (TextView) mView.findViewById(R.id.step_month_greeting_tv);
        mStepMonthBarChart = (StepMonthBarchart) mView.findViewById(R.id.step_month_sbc);
        mParentFragment = (StepsFragment) getParentFragment();
    }

    @Override
    public void initListener() {
        super.initListener();
        mStepMonthBarChart.setIOnClickListener(date -> {
            // A bar click passes the tapped date in milliseconds to the parent's getMoreData with
            // the two fixed arguments.
            mParentFragment.getMoreData(date.getTime(), 1, 2);
        });
        mStepMonthBarChart.setOnSlideListener((date) -> {
            // Moves the shown time by the slide amount in months; a result later than now is
            // ignored.
            long time = BondDateUtil.addTimestampsByMonth(getTime(), date);
            if(time > System.currentTimeMillis()){
                return;
            }
            setTime(time);
            mLoadManager.restartLoader(2,null, this);
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        long time = getTime();
        LogUtil.i(TAG,BondDateUtil.getDate(time));
        mStartTime = BondDateUtil.getAllWeekStartInMonth(time);
        mEndTime = BondDateUtil.getAllWeekEndInMonth(time);
        String mUser_id = CloudURL.USER_ID( );
        String mDevice_id = CloudURL.DEVICE_ID( );
        if ( mDevice_id == null ) {
            LogUtil.i( TAG, "device_id can't be empty" );
            return null;
        }
        LogUtil.i( TAG, "user_id : " + mUser_id + " device_id : " + mDevice_id );
        // A single query spans the first week's start through the last week's end inclusive,
        // ordered by date ascending.
        return new CursorLoader( mContext,
                DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                BaseLoader.STEP_SUMMARY_PROJECTIONS,
                "date>=? and date<=? and user_id=? and device_id=?",
                new String[]{String.valueOf( mStartTime[0] ), String.valueOf( mEndTime[mEndTime.length-1]),mUser_id,mDevice_id},
                "date ASC" );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int totalStepCount = 0;//30天的  总共多少步
        float distanceKm = 0;
        float caloriesKcal=0;
        List<SportBean> sPItemList = new ArrayList<SportBean>();
        int steps = 0;
        float distance = 0;
        float calories = 0;
        int goalCount = 0;
        //周日期
        for(int i = 0; i < mStartTime.length; i++){
            SportBean sPItem = new SportBean();
            sPItem.setStartTimestamp(mStartTime[i]);
            LogUtil.i(TAG,"mEndTime[i] ="+mEndTime[i]);
            sPItem.setEndTimeStamp(mEndTime[i]);
            sPItem.setPosition(i);
            sPItemList.add(sPItem);
        }
        if(cursor != null && cursor.moveToFirst()){
            do{
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                steps = cursor.getInt(cursor.getColumnIndex("totalSteps"));
                calories = cursor.getFloat(cursor.getColumnIndex("totalCalories"));
                distance = cursor.getFloat(cursor.getColumnIndex("totalDistance"));
                int isGoal = cursor.getInt(cursor.getColumnIndex("isGetGoal"));
                // Only a stored value of exactly 1 counts as a day that met its goal.
                if(isGoal == 1){
                    goalCount++;

                }

                totalStepCount += steps;
                distanceKm += distance;
                caloriesKcal += calories;
                //遍历每一条记录，并归属到每周里面统计
                for(int i = 0; i < sPItemList.size(); i++){
                    SportBean sPItem = sPItemList.get(i);
                    long startTime = sPItem.getStartTimestamp();
                    long endTime = sPItem.getEndTimeStamp();
                    // Both ends are inclusive; a week's date is set to its start only when some
                    // row falls in it, so empty weeks keep the bean's default date.
                    if(date >= startTime && date <= endTime){
                        sPItem.setSteps(sPItem.getSteps()+steps);
                        sPItem.setDate(startTime);
                    }
                }
            }while(cursor.moveToNext());
        }
        mStepMonthBarChart.setStepBarChart(sPItemList);

        // With a null cursor the parent is not updated at all; with zero rows every statistic is
        // reported as 0.
        if (cursor != null) {
            int count = cursor.getCount();
            if (count == 0) {
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg), 0, 0, 0f, 0f);
            } else {
                // Averages are per returned row with integer steps; for example, 4 rows totalling
                // 30000 steps with 2 goal days give 7500 and 50, and distance is also divided by
                // 1000.
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),totalStepCount / count, (int) (goalCount * 100/ count),distanceKm / count / 1000, caloriesKcal / count);
            }
        }
        // The label runs from the first week's start to the last week's end, which can reach
        // outside the calendar month.
        tvGreeting.setText( BondDateUtil.formatDate(mStartTime[0],mEndTime[mEndTime.length-1]));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding destroys loader 2; showing refetches the loader manager and restarts the load for
        // the current shown time.
        if(hidden){
            if(mLoadManager != null)
                mLoadManager.destroyLoader(2);
        }else{
            mLoadManager = getLoaderManager();
            mLoadManager.restartLoader(2,null,this);
        }
    }
}
