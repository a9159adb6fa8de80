/*
 * Shows one week of daily sleep totals. When the fragment becomes visible it starts loader id 4,
 * which queries the summary rows from the first through the last day start of the week around
 * getTime() for the current user and device. onLoadFinished puts each row into the day bean with
 * the same date, feeds those beans to the bar chart and sends row averages to the parent
 * SleepFragment. Sliding the chart moves the week unless it would lie in the future, and tapping a
 * bar asks the parent to open the day view.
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
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.util.BaseLoader;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fitness.widget.SleepWeekBarChart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SleepWeekFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "SleepWeekFragment";
    private View mView;
    private SleepWeekBarChart mSleepWeekBarChart;
    private TextView tvGreeting;
    private SleepFragment mParentFragment;
    /**
     * Null until the first onHiddenChanged(false); the slide listener calls restartLoader on it.
     */
    private LoaderManager mLoadManager;
    /**
     * Day-start timestamps for the week, rebuilt in onCreateLoader and read back in
     * onLoadFinished.
     */
    private long[] mStartTimeList;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sleep_week,null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        mSleepWeekBarChart = (SleepWeekBarChart) mView.findViewById(R.id.sleep_week_sbc);
        tvGreeting = (TextView) mView.findViewById(R.id.sleepweek_greeting_tv);
        mParentFragment = (SleepFragment) getParentFragment();
    }

    @Override
    public void initListener() {
        super.initListener();
        mSleepWeekBarChart.setOnSlideListener(page -> {
            // A week that lands after the current time is ignored entirely: the stored time is
            // left unchanged and nothing reloads.
            long date = BondDateUtil.addTimestampsByWeek(getTime(),page);
            if(date>System.currentTimeMillis()){
                return;
            }
            setTime(date);
            mLoadManager.restartLoader(4,null,this);
        });

        // Drills down to the day child with the tapped date and names the week child as the one to
        // hide.
        mSleepWeekBarChart.setIOnClickListener(
                date -> mParentFragment.getMoreData(date.getTime(), SleepFragment.SLEEP_DAY_FRAGMENT_INDEX, SleepFragment.SLEEP_WEEK_FRAGMENT_INDEX)
        );
    }

    /**
     * 查询当前时间所在周七天的睡眠汇总数据
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        mStartTimeList = BondDateUtil.getAll7DaysStartStamps(getTime());
        String userId = CloudURL.USER_ID();
        // Here the device id comes from CloudURL; when it is null, no loader is returned and no
        // query runs.
        String deviceID = CloudURL.DEVICE_ID();
        if (deviceID == null) {
            LogUtil.i(TAG, "device_id can't be empty");
            return null;
        }
        LogUtil.i(TAG, "user_id : " + userId + " device_id : " + deviceID);
        // The upper bound is the last day's start, not that day's end, so only rows dated at or
        // before that instant are returned.
        return new CursorLoader(mContext, DBEntityContract.CONTENT_URI_SLEEP_SUMMARY,
                BaseLoader.SLEEP_SUMMARY_PROJECTIONS,
                "date>=? and date<=? and user_id=? and device_id=?",
                new String[]{String.valueOf(mStartTimeList[0]), String.valueOf(mStartTimeList[mStartTimeList.length - 1]), userId, deviceID},
                "date ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<SleepBean> list = new ArrayList<>();
        for(int i=0; i<mStartTimeList.length; i++){
            SleepBean sleepBean = new SleepBean();
            // One bean per day is created before any row is read, so days without data still
            // appear on the chart.
            sleepBean.setDate(mStartTimeList[i]);
            list.add(sleepBean);
        }

        long total_start = 0;
        long total_end = 0;
        int total_sleep_minutes = 0;
        int total_deep_minutes = 0;
        if(data != null && data.moveToFirst()){
            do{
                long date = data.getLong(data.getColumnIndex("date"));
                int sleep_minutes = data.getInt(data.getColumnIndex("total_minutes"));
                int deep_minutes = data.getInt(data.getColumnIndex("deep_minutes"));
                long start = BondDateUtil.getPositionByDate(date, data.getLong(data.getColumnIndex("time_start")));
                long end = BondDateUtil.getPositionByDate(date, data.getLong(data.getColumnIndex("time_end")));
                LogUtil.d(TAG,"date = " + date + " start = " + start);

                for(int i=0; i<list.size(); i++){
                    long time = ((SleepBean) list.get(i)).getDate();

                    // Rows match a day only by exact timestamp equality, and values are set rather
                    // than added, so a second row with the same date replaces the first in the
                    // chart while both still count in the totals.
                    if(date == time){
                        SleepBean sleepBean = list.get(i);
                        sleepBean.setTotal_sleep_minutes(sleep_minutes);
                        sleepBean.setDeep_minutes(deep_minutes);
                    }
                }
                total_start += start;
                total_end += end;
                total_sleep_minutes += sleep_minutes;
                total_deep_minutes += deep_minutes;
            }while (data.moveToNext());
        }

        // Averages divide by the row count using integer division: two rows of 400 and 451 minutes
        // give 425, shown as 7 h 5 min.
        int dataCount = data == null ? 0 : data.getCount();
        LogUtil.i(TAG, "data.getCount() = " + dataCount + "totalstart = "+total_start+"total_end ="+total_end);
        if (dataCount != 0) {
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg), total_sleep_minutes / dataCount, total_deep_minutes / dataCount, total_start / dataCount, total_end / dataCount);
        }else{
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg), 0, 0, 0, 0);
        }

        mSleepWeekBarChart.setSleepBarChart(list);
        // The title shows the first and last day starts of the queried week.
        tvGreeting.setText(BondDateUtil.formatDate(mStartTimeList[0], mStartTimeList[mStartTimeList.length -1]));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding destroys loader 4 and showing creates it again, so every return to this tab
        // queries with the current time.
        if(hidden){
            if(mLoadManager != null){
                mLoadManager.destroyLoader(4);
            }
        } else {
            mLoadManager = getLoaderManager();
            mLoadManager.initLoader(4,null,this);
        }
    }
}
