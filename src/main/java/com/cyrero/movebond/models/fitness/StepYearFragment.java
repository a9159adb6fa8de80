/*
 * Shows a year of step totals as one bar per month and feeds averages to the parent StepsFragment.
 * onCreateLoader derives paired month start and end stamps from the stored time, keeps both in
 * fields and queries the sports summary provider across the whole span. onLoadFinished adds each
 * daily row into the month whose range contains it and computes per-row averages. Sliding moves
 * the stored time by whole years and reloads; tapping a bar opens the month view at that bar's
 * date.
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
import com.cyrero.movebond.models.fitness.widget.StepYearBarchart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StepYearFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {

    public final static String TAG = "StepYearFragment";
    private StepYearBarchart mBarchart;

    private StepsFragment mParentFragment;

    private LoaderManager mLoadManager;

    /**
     * These are parallel arrays: index i holds the start and end of month i. onLoadFinished loops
     * over mEndTime's length but indexes both arrays, so they must be the same length.
     */
    private  long [] mStartTime;
    private  long [] mEndTime;

    private View mView;

    private TextView tvGreeting;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_step_year, null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        mBarchart = (StepYearBarchart) mView.findViewById(R.id.step_year_bc);
        tvGreeting=(TextView)mView.findViewById(R.id.step_year_greeting_tv);
        mParentFragment=(StepsFragment) getParentFragment();

    }

    @Override
    public void initListener() {
        super.initListener();
        mBarchart.setIOnClickListener(data -> {
            mParentFragment.getMoreData(data.getTime(),StepsFragment.STEP_MONTH_FRAGMENT_INDEX,StepsFragment.STEP_YEAR_FRAGMENT_INDEX);
        });
        // The offset is in whole years from the stored time, and a target after now is ignored.
        // The reload uses STEP_YEAR_FRAGMENT_INDEX as the loader id, the same id onHiddenChanged
        // uses.
        mBarchart.setOnSlideListener(silded ->{
        long timestamp = BondDateUtil.addTimestampsByYear(getTime(), silded);
        if(timestamp > System.currentTimeMillis()) return;
            setTime(timestamp);
            mLoadManager.restartLoader(StepsFragment.STEP_YEAR_FRAGMENT_INDEX, null, this);
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        long time = getTime();
        // Both arrays come from the same time, so their entries pair up month by month. The query
        // spans from the first month's start to the last month's end.
        mStartTime = BondDateUtil.getAllMonthStartInYear(time);
        mEndTime = BondDateUtil.getAllMonthEndInYear(time);

        String userId = CloudURL.USER_ID();
        String dbDeviceId = CloudURL.DEVICE_ID();
        // Without a device id the query can't be filtered, so no loader is returned and nothing is
        // loaded.
        if (dbDeviceId == null) {
            LogUtil.i(TAG, "device_id can't be empty");
            return null;
        }

        LogUtil.i(TAG, "user_id : " + userId + " device_id : " + dbDeviceId);
        LogUtil.i(TAG,"start"+mStartTime[0]+"end"+mEndTime[mEndTime.length-1]);
        return new CursorLoader(mContext
                , DBEntityContract.CONTENT_URI_SPORTS_SUMMARY
                , BaseLoader.STEP_SUMMARY_PROJECTIONS
                , "date>=? and date<=? and user_id=? and device_id=?"
                , new String[]{String.valueOf(mStartTime[0]),String.valueOf( mEndTime[mEndTime.length-1]),userId,dbDeviceId}
                , "date ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Creates one bean per month. Each bean holds its range for the bucketing below and its
        // index for the chart.
        List<SportBean> sportBeanList = new ArrayList<SportBean>();
        for (int i = 0; i < mEndTime.length; i++) {
            SportBean bean = new SportBean();
            bean.setDate(mStartTime[i]);
            bean.setStartTimestamp(mStartTime[i]);
            bean.setEndTimeStamp(mEndTime[i]);
            bean.setPosition(i);

            sportBeanList.add(bean);
        }

        int goalCount=0;
        int totalSteps=0;
        float fcalories=0;
        float fdistance=0;

        if (cursor != null && cursor.moveToFirst()) {
            LogUtil.i(TAG,"cursor"+cursor.getCount());
            do {
                long date=cursor.getLong(cursor.getColumnIndex("date"));
                int steps = cursor.getInt(cursor.getColumnIndex("totalSteps"));
                float calories =cursor.getFloat(cursor.getColumnIndex("totalCalories"));
                float distance = cursor.getFloat(cursor.getColumnIndex("totalDistance"));
                boolean isGetGoal=cursor.getInt(cursor.getColumnIndex("isGetGoal"))==1;
                if(isGetGoal) goalCount++;

                fcalories+=calories;
                totalSteps+=steps;
                fdistance+= distance;
                // add the day's steps to the month it falls in
                for (int i=0;i<sportBeanList.size();i++){
                    SportBean b=sportBeanList.get(i);
                    long tStart=b.getStartTimestamp();
                    long tEnd=b.getEndTimeStamp();
                        // Both bounds are inclusive, so a row dated exactly at a month's end stamp
                        // counts in that month. For example, three rows of 5000, 7000 and 4000
                        // inside one month make that bar 16000.
                        if(date >=tStart && date <=tEnd){
                            b.setSteps(b.getSteps() + steps);
                        }
                    LogUtil.i(TAG,"steps"+b.getSteps());

                }

            }while (cursor.moveToNext());
        }

        mBarchart.setStepBarChart(sportBeanList);

        // Averages are per row, so per recorded day across the year and not per month. For
        // example, 100 rows totalling 750000 steps show 7500. The goal percentage is cut down to a
        // whole number. A null cursor leaves the statistics unchanged.
        if(cursor != null) {
            int cursorSize =cursor.getCount();
            if( cursorSize == 0) {
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),0,0,0,0);
            } else {
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg), totalSteps / cursorSize
                        ,goalCount * 100 / cursorSize,((float)fdistance/cursorSize)/1000.0f,((float)fcalories /cursorSize));
            }
        }
        // A Russian locale shows the bare year; every other locale wraps it in angle brackets.
        if(Locale.getDefault().getLanguage().equals("ru")){
            tvGreeting.setText(BondDateUtil.formatDate(getTime(),"yyyy"));
        }  else   {
            tvGreeting.setText("< " + BondDateUtil.formatDate(getTime(),"yyyy") + " >");

        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Hiding destroys the year loader. Showing restarts it, so the query reruns with the current
     * stored time.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if(mLoadManager!=null){
                mLoadManager.destroyLoader(StepsFragment.STEP_YEAR_FRAGMENT_INDEX);
            }
        } else {
            mLoadManager = getLoaderManager();
            mLoadManager.restartLoader(StepsFragment.STEP_YEAR_FRAGMENT_INDEX, null, this);
        }
    }
}
