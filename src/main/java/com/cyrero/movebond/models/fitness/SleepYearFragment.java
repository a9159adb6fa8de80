/*
 * Shows a year of sleep summaries as one bar per month range and pushes averages to the parent
 * SleepFragment. Showing the fragment restarts loader 7. Sliding the chart does the same after
 * moving the shown time by years. onCreateLoader derives the month start and end arrays from
 * getTime() and queries the rows that fall between them. onLoadFinished reads those same arrays,
 * so each load depends on the arrays computed for its own query. Bar clicks are forwarded to the
 * parent.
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
import com.cyrero.movebond.models.fitness.widget.SleepYearBarChart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SleepYearFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG ="SleepYearFragment";
    private LoaderManager mLoadManager;
    private View mView;
    private SleepYearBarChart mBarchart;
    /**
     * Month range starts for the shown year, written by onCreateLoader and read by onLoadFinished;
     * index i pairs with mEndTime[i] and is compared against each row's date column.
     */
    private long[] mStartTime;
    private long[] mEndTime;
    private TextView tvGreeting;
    /**
     * Receives the averaged statistics and the bar clicks; it is cast from getParentFragment(), so
     * this fragment must be hosted inside a SleepFragment.
     */
    private SleepFragment mParentFragment;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sleep_year, null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        tvGreeting = (TextView) mView.findViewById(R.id.sleepyear_greeting_tv);
        mBarchart = (SleepYearBarChart) mView.findViewById(R.id.sleepyear_barchart);
        mParentFragment = (SleepFragment) getParentFragment();
    }

    @Override
    public void initListener() {
        super.initListener();
        // A bar click passes the tapped date in milliseconds to the parent's getMoreData together
        // with the two fixed arguments.
        mBarchart.setIOnClickListener(date -> {
            mParentFragment.getMoreData(date.getTime(), 2, 3);
        });
        mBarchart.setOnSlideListener(date -> {
            // Shifts the shown time by the slide amount in years; a result later than now is
            // ignored, so the chart cannot move into the future.
            long time = BondDateUtil.addTimestampsByYear(getTime(), date);
            if(time > System.currentTimeMillis()){
                return;
            }
            setTime(time);
            // Relies on mLoadManager having been set when the fragment was last shown in
            // onHiddenChanged.
            mLoadManager.restartLoader(7,null, this);
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        long time = getTime();
        mStartTime = BondDateUtil.getAllMonthStartInYear(time);
        mEndTime = BondDateUtil.getAllMonthEndInYear(time);
        String mUser_id = CloudURL.USER_ID( );
        String mDevice_id = CloudURL.DEVICE_ID( );
        // Without a device id no loader is returned and no query runs for this restart.
        if ( mDevice_id == null ) {
            LogUtil.i( TAG, "device_id can't be empty" );
            return null;
        }
        LogUtil.i( TAG, "user_id : " + mUser_id + " device_id : " + mDevice_id );
        // One query covers the whole year, from the first month's start through the last month's
        // end inclusive, sorted by date ascending so rows arrive in order.
        return new CursorLoader( mContext,
                DBEntityContract.CONTENT_URI_SLEEP_SUMMARY,
                BaseLoader.SLEEP_SUMMARY_PROJECTIONS,
                "date>=? and date<=? and user_id=? and device_id=?",
                new String[]{String.valueOf( mStartTime[0] ), String.valueOf( mEndTime[mEndTime.length-1]),mUser_id,mDevice_id},
                "date ASC" );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // One bean per month range, with both its date and start set to the month start, so months
        // without rows still get an empty bar.
        List<SleepBean> sPItemList = new ArrayList<>();
        //每个月的数据
        for(int i = 0; i < mEndTime.length; i++){
            SleepBean sPItem = new SleepBean();
            sPItem.setDate(mStartTime[i]);
            sPItem.setStart_time(mStartTime[i]);
            sPItem.setEnd_time(mEndTime[i]);
            sPItem.setPosition(i);
            sPItemList.add(sPItem);
        }
        int totalSleepTime = 0;
        int totalDeepSleepTime = 0;
        long totalStartTime = 0;
        long totalEndTime = 0;
        if(cursor != null && cursor.moveToFirst()){
            do{
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                int total_minutes = cursor.getInt(cursor.getColumnIndex("total_minutes"));
                int deep_minutes = cursor.getInt(cursor.getColumnIndex("deep_minutes"));
                long time_start = cursor.getLong(cursor.getColumnIndex("time_start"));
                long time_end = cursor.getLong(cursor.getColumnIndex("time_end"));
                // Sleep start and end are converted through getPositionByDate before being summed,
                // so the averages use these converted values rather than raw times.
                long startTime = BondDateUtil.getPositionByDate(date,time_start);
                long endTime = BondDateUtil.getPositionByDate(date,time_end);

                //遍历每一条记录，并归属到每个月里面统计
                for(int i = 0; i < sPItemList.size(); i++){
                    SleepBean sPItem = sPItemList.get(i);
                    int oldSoprtTimes = sPItem.getTotal_sleep_minutes();
                    int olddeep_minutess = sPItem.getDeep_minutes();
                    long oldStartTime = sPItem.getStart_time();
                    long oldEndTime = sPItem.getEnd_time();
                    // Range checks are inclusive at both ends, so a row dated exactly on a
                    // boundary is added to every month whose range contains it.
                    if(oldStartTime <= date && date <= oldEndTime){
                        sPItem.setTotal_sleep_minutes(oldSoprtTimes + total_minutes);
                        sPItem.setDeep_minutes(olddeep_minutess + deep_minutes);
                    }
                }
                totalSleepTime += total_minutes;
                totalDeepSleepTime +=  deep_minutes;
                totalStartTime += startTime;
                totalEndTime += endTime;

            }while(cursor.moveToNext());


        }

        // Averages are per returned row, not per month, and use integer division for minutes; for
        // example, 3 rows totalling 1350 sleep minutes give 450.
        int count = cursor != null ? cursor.getCount() : 0;
        if (count != 0) {
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg), totalSleepTime / count,
                    totalDeepSleepTime / count,totalStartTime / count,totalEndTime / count);
        }else{
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),0,0,0,0);
        }

        mBarchart.setSleepBarChart(sPItemList);
        String language = Locale.getDefault().getLanguage();
        // Russian locale shows the bare year; all other locales wrap it in "< " and " >" arrows.
        if(language.equals("ru")){
            tvGreeting.setText(BondDateUtil.formatDate(getTime(),"yyyy"));
        }else{
            tvGreeting.setText("< "+BondDateUtil.formatDate(getTime(),"yyyy")+" >");
        }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding tears down loader 7 so no results arrive while hidden; showing rebuilds it so the
        // data follows the current shown time.
        if(hidden){
            if(mLoadManager != null)
                mLoadManager.destroyLoader( 7 );
        }else{
            mLoadManager =  getLoaderManager();
            mLoadManager.restartLoader( 7, null, this );
        }
    }

}
