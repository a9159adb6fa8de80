/*
 * Shows one month of sleep totals split into week buckets. When the fragment becomes visible it
 * starts loader id 4, whose query spans the first week start through the last week end of the
 * month around getTime(), for the current user and device. onLoadFinished adds each row into every
 * week bucket whose range contains its date, feeds the per-week beans to the bar chart and sends
 * row averages to the parent SleepFragment. Sliding the chart moves the month and restarts the
 * loader; tapping a bar asks the parent to open the week view at that date.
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
import com.cyrero.movebond.models.fitness.widget.IOnClickListener;
import com.cyrero.movebond.models.fitness.widget.IOnSlideListener;
import com.cyrero.movebond.models.fitness.widget.SleepMonthBarChart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepMonthFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "SleepMonthFragment";
    private View mView;
    private TextView tvGreeting;
    private SleepMonthBarChart mSleepMonthBarChart;
    /**
     * Set from getParentFragment in initData, so this fragment must be a child of SleepFragment or
     * the cast throws ClassCastException.
     */
    private SleepFragment mParentFragment;
    /**
     * Null until onHiddenChanged(false) runs; the slide listener's restartLoader needs it to be
     * set.
     */
    private LoaderManager mLoadManager;
    /**当前月每周的起始时间*/
    private long[] mStartTime;
    /**当前月每周的结束时间*/
    private long[] mEndTime;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sleep_month,null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        mParentFragment = (SleepFragment) getParentFragment();
        tvGreeting = (TextView) mView.findViewById(R.id.sleepmonth_greeting_tv);
        mSleepMonthBarChart = (SleepMonthBarChart) mView.findViewById(R.id.sleepmonth_barchart);
        tvGreeting.setText(BondDateUtil.formatDate(getTime(), "yyyy-MM"));
    }

    @Override
    public void initListener() {
        super.initListener();
        mSleepMonthBarChart.setOnSlideListener(new IOnSlideListener() {
            @Override
            public void refreshData(int page) {//月

                // The month moves by page from the current time and is stored even when it lies in
                // the future; in that case only the reload is skipped, so the chart keeps its old
                // data.
                long month = BondDateUtil.addTimestampsByMonth(getTime(), page);
                setTime(month);
                if(month > System.currentTimeMillis()) {
                    return;
                }
                mLoadManager.restartLoader(4,null, SleepMonthFragment.this);
            }
        });

        mSleepMonthBarChart.setIOnClickListener(new IOnClickListener() {
            @Override
            public void gotoFragment(Date date) {//月条目

                // Drills down to the week child with the tapped date and names the month child as
                // the one to hide.
                mParentFragment.getMoreData(date.getTime(), SleepFragment.SLEEP_WEEK_FRAGMENT_INDEX, SleepFragment.SLEEP_MONTH_FRAGMENT_INDEX);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        long startTime = getTime();
        // Both arrays are rebuilt each time a loader is created and read again in onLoadFinished,
        // so the buckets follow the most recently created query.
        mStartTime = BondDateUtil.getAllWeekStartInMonth(startTime);
        mEndTime = BondDateUtil.getAllWeekEndInMonth(startTime);
        String userId = CloudURL.USER_ID();
        SyncSettingsDataPreference pre = SyncSettingsDataPreference.getInstance(mContext);
        String deviceID = pre.getDeviceBandMac();
        // When no device MAC is stored, null is returned instead of a loader, so no query runs for
        // this request.
        if (deviceID == null) {
            LogUtil.i(TAG, "device_id can't be empty");
            return null;
        }
        LogUtil.i(TAG, "user_id : " + userId + " device_id : " + deviceID);
        // Dates are compared as raw longs between the first week start and the last week end, both
        // bounds inclusive, and rows come back in ascending date order.
        return new CursorLoader(mContext, DBEntityContract.CONTENT_URI_SLEEP_SUMMARY,
                BaseLoader.SLEEP_SUMMARY_PROJECTIONS,
                "date>=? and date<=? and user_id=? and device_id=?",
                new String[]{String.valueOf(mStartTime[0]), String.valueOf(mEndTime[mEndTime.length - 1]), userId, deviceID},
                "date ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // One bean per week range is built before any row is read, so weeks with no data still
        // appear on the chart.
        List<SleepBean> list = new ArrayList<>();
        for(int i=0; i<mStartTime.length; i++){
            SleepBean bean = new SleepBean();
            bean.setStart_time(mStartTime[i]);
            bean.setEnd_time(mEndTime[i]);
            list.add(bean);
        }

        long total_start = 0;
        long total_end = 0;
        int total_sleep_minutes = 0;
        int total_deep_minutes = 0;
        if(cursor != null && cursor.moveToFirst()){
            do{
                LogUtil.i(TAG, "data.getCount()" + cursor.getCount());
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                int sleep_minutes = cursor.getInt(cursor.getColumnIndex("total_minutes"));
                int deep_minutes = cursor.getInt(cursor.getColumnIndex("deep_minutes"));
                // Bed and wake times become minute positions relative to the row's date, which is
                // the unit initDataStatistics expects.
                long start = BondDateUtil.getPositionByDate(date, cursor.getLong(cursor.getColumnIndex("time_start")));
                long end = BondDateUtil.getPositionByDate(date, cursor.getLong(cursor.getColumnIndex("time_end")));

                for(int i=0; i<list.size(); i++){
                    SleepBean bean = list.get(i);
                    int day_sleep_minutes = bean.getTotal_sleep_minutes();
                    int day_deep_minutes = bean.getDeep_minutes();
                    long startTime = bean.getStart_time();
                    long endTime = bean.getEnd_time();
                    // Both ends are inclusive. A row inside several ranges is added to each of
                    // them, and a row inside none still counts toward the month totals below.
                    if(startTime <= date && date <= endTime) {
                        bean.setTotal_sleep_minutes(day_sleep_minutes + sleep_minutes);
                        bean.setDeep_minutes(day_deep_minutes + deep_minutes);
                    }
                }
                total_sleep_minutes += sleep_minutes;
                total_deep_minutes += deep_minutes;
                total_start += start;
                total_end += end;
            }while (cursor.moveToNext());
        }
        // Averages divide by the number of rows, not by days or weeks, using integer division:
        // three rows totalling 1,260 sleep minutes give 420.
        int dataCount = cursor == null ? 0 : cursor.getCount();

        //有数据就给
        if (dataCount != 0) {
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg), total_sleep_minutes / dataCount, total_deep_minutes / dataCount, total_start / dataCount, total_end / dataCount);
        } else {
            // With no rows the parent shows zeros, and a zero position is formatted as the bare
            // base time in getDateByPostion.
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg), 0, 0, 0, 0);
        }
        mSleepMonthBarChart.setSleepBarChart(list);
        // Replaces the yyyy-MM title set in initData with the span from the first week start to
        // the last week end.
        tvGreeting.setText(BondDateUtil.formatDate(mStartTime[0], mEndTime[mEndTime.length -1]));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(hidden){
            if(mLoadManager != null){
                // Hiding destroys the loader and showing creates a fresh one, so each return to
                // this tab runs the query again with the current time.
                mLoadManager.destroyLoader(4);
            }
        } else {
            mLoadManager = getLoaderManager();
            mLoadManager.initLoader(4, null, this);
        }
    }
}
