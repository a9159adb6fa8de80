/*
 * Shows one day's sleep as a bar chart. Loader 4 queries sleep detail rows for the selected day,
 * user and device, ordered by start time. onLoadFinished turns the rows into SleepBean segments,
 * clips or pads them to the edited sleep window, sums durations, and hands the chart data and
 * totals to the parent SleepFragment. Sliding the chart moves the selected day through getTime and
 * setTime and restarts the loader. Hiding the fragment destroys the loader and showing it again
 * restarts it.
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
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.util.BaseLoader;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fitness.widget.IOnSlideListener;
import com.cyrero.movebond.models.fitness.widget.SleepDayBarChart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SleepDayFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "SleepDayFragment";
    private View mView;
    private SleepFragment mParentFragment;
    private SleepDayBarChart mSleepDayBarChart;
    private TextView tvGreeting;
    private long mDate;
    private LoaderManager mLoadManager;
    /**
     * mEditStart and mEditEnd hold the effective sleep window from the last load, set at the end
     * of onLoadFinished; both are 0 before the first load.
     */
    private long mEditStart;
    private long mEditEnd;

    public long getmEditEnd() {
        return mEditEnd;
    }

    public void setmEditEnd(long mEditEnd) {
        this.mEditEnd = mEditEnd;
    }

    public long getmEditStart() {
        return mEditStart;
    }

    public void setmEditStart(long mEditStart) {
        this.mEditStart = mEditStart;
    }

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sleep_day, null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        // The parent must be a SleepFragment, or this cast throws ClassCastException.
        mParentFragment = ((SleepFragment) getParentFragment());
        mLoadManager = getLoaderManager();
        tvGreeting = (TextView) mView.findViewById(R.id.sleep_greetings_tv);
        mSleepDayBarChart = (SleepDayBarChart) mView.findViewById(R.id.sleep_day_sbc);
    }

    @Override
    public void initListener() {
        super.initListener();
        mSleepDayBarChart.setOnSlideListener(new IOnSlideListener() {
            @Override
            public void refreshData(int position) {
                LogUtil.i(TAG, "refreshData" + position);
                long currDate = getTime() ;
                currDate = BondDateUtil.addTimestampsByDay(currDate, position);
                if (currDate > System.currentTimeMillis()) {
                    return;
                }
                setTime(currDate);
                // Restarting the loader discards the old query and calls onCreateLoader again,
                // which reads the day just set.
                mLoadManager.restartLoader(4, null, SleepDayFragment.this);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // getTime is divided by 1000 before conversion with pattern yyyyMMdd. The resulting mDate
        // is both the date query argument and the base for every chart position below.
        mDate = BondDateUtil.getConstantDate(getTime() / 1000,
                "yyyyMMdd");
        String user_id = CloudURL.USER_ID() ;
        String device_id = CloudURL.DEVICE_ID();
        // Only device_id is checked; a null device gives no loader and no chart update.
        if (device_id == null) {
            LogUtil.i(TAG, "device_id can't be empty");
            return null;
        }
        LogUtil.i(TAG, "user_id : " + user_id + " device_id : " + device_id);
        return new CursorLoader(mContext, DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                BaseLoader.SLEEP_DETAIL_PROJECTIONS, "date=?and user_id=? and device_id=?",
                new String[]{String.valueOf(mDate), user_id, device_id}, "time_start ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<SleepBean> dataList = new ArrayList<SleepBean>();
        long begin = 0, end = 0, edit_start = 0, edit_end = 0;
        boolean first_flag = false;
        // end, edit_start and edit_end are overwritten on each row, so after the loop they hold
        // the last row's values; begin keeps the first row's start.
        if (data != null && data.moveToFirst()) {
            do {
                LogUtil.i(TAG, "data.getCount() = " + data.getCount());
                SleepBean sleep = new SleepBean();
                int columnIndex_Type = data.getColumnIndex("sleep_type");
                int sleep_type = data.getInt(columnIndex_Type);
                int columnIndex_Begin = data.getColumnIndex("time_start");
                long time_start = data.getLong(columnIndex_Begin);
                int columnIndex_End = data.getColumnIndex("time_end");
                end = data.getLong(columnIndex_End);
                int columnIndex_EditStart = data.getColumnIndex(
                        "edit_start");
                edit_start = data.getLong(columnIndex_EditStart);

                int columnIndex_EditEnd = data.getColumnIndex(
                        "edit_end");
                edit_end = data.getLong(columnIndex_EditEnd);

                // the start of the first record is the default start of the sleep
                if (!first_flag) {
                    begin = time_start;
                    first_flag = true;
                }
                sleep.setStart_time(time_start);
                sleep.setEnd_time(end);
                sleep.setSleep_type(sleep_type);
                dataList.add(sleep);
                LogUtil.d(TAG, "begin=" + time_start + " end=" + end);
            } while (data.moveToNext());
        }
        // edited times, when present, override the recorded range
        if (edit_start != 0) {
            begin = edit_start;
        }
        if (edit_end != 0) {
            end = edit_end;
        }
        // From here on, edit_start..edit_end is the effective window: edited times when present,
        // otherwise the first start to the last end.
        edit_start = begin;
        edit_end = end;
        LogUtil.d(TAG, "edit_start=" + edit_start + " edit_end=" + edit_end);
        if (dataList.size() > 0) {
            long first_start = dataList.get(0).getStart_time();
            long last_end = dataList.get(dataList.size() - 1).getEnd_time();
            // Index of the last segment containing each edit time; a time in a gap between segments
            // takes the segment after it (start) or before it (end). The branches below index
            // with them only when that time lies within first_start..last_end.
            int end_pos= -1, start_pos = -1;
            // For segments [10,20] and [30,40] with a window of 25..35: start_pos becomes 1,
            // because 25 falls in the gap before segment 1. end_pos becomes 1, because both starts
            // are <= 35.
            for (int i = 0; i < dataList.size(); i++) {
                SleepBean sleepBean = dataList.get(i);
                if (sleepBean.getStart_time() <= edit_start && edit_start <= sleepBean.getEnd_time()) {
                    start_pos = i;
                } else if (start_pos == -1 && edit_start < sleepBean.getStart_time()) {
                    start_pos = i;
                }
                if (sleepBean.getStart_time() <= edit_end) {
                    end_pos = i;
                }
            }
            LogUtil.d(TAG, "edit_start=" + edit_start + " edit_end=" + edit_end + " first+_start =" + first_start + " last_end =" + last_end);
            // Case 1 is a window that ends before any recording: the list is replaced by one
            // EDIT_MODE segment covering the whole window.
            if (edit_end < first_start) {//1.edit_end < first_start
                LogUtil.i(TAG, "1.edit_end < first_start ;");
                dataList.clear();
                SleepBean sleepBean = new SleepBean();
                sleepBean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                sleepBean.setStart_time(begin);
                sleepBean.setEnd_time(end);
                dataList.add(sleepBean);
            } else if (edit_end <= last_end && edit_end >= first_start && edit_start < first_start) {//2.edit_end <= last_end and edit_end >=first_start and edit_start < frist_start
                LogUtil.i(TAG, "2.edit_end <= last_end and edit_end >=first_start and edit_start < frist_start;");
                dataList.get(end_pos).setEnd_time(Math.min(dataList.get(end_pos).getEnd_time(), edit_end));
                dataList = dataList.subList(0, end_pos + 1);
                SleepBean sleepBean = new SleepBean();
                sleepBean.setStart_time(edit_start);
                sleepBean.setEnd_time(first_start);
                sleepBean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                dataList.add(0, sleepBean);
            } else if (edit_end > last_end && edit_start > last_end) {//3.edit_end > last_end and edit_start > last_end
                LogUtil.i(TAG, "3.edit_end > last_end and edit_start > last_end ;");
                dataList.clear();
                SleepBean sleepBean = new SleepBean();
                sleepBean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                sleepBean.setStart_time(edit_start);
                sleepBean.setEnd_time(edit_end);
                dataList.add(sleepBean);
            } else if (edit_end <= last_end && edit_end >= first_start && edit_start <= last_end && edit_start >= first_start) {//4.edit_end <= last_end and edit_end >= first_start && edit_start >=first_start and edit_start <= last_end
                LogUtil.i(TAG, "4.edit_end <= last_end and edit_end >= first_start && edit_start >=first_start and edit_start <= last_end ;");
                dataList.get(start_pos).setStart_time(Math.max(dataList.get(start_pos).getStart_time(), edit_start));
                dataList.get(end_pos).setEnd_time(Math.min(dataList.get(end_pos).getEnd_time(), edit_end));
                dataList = dataList.subList(start_pos, end_pos + 1);
            } else if (edit_end > last_end && edit_start < first_start) {//5.edit_end >last_end and edit_start < first_start
                LogUtil.i(TAG, "5.edit_end >last_end and edit_start < first_start;");
                SleepBean sleepBean = new SleepBean();
                sleepBean.setStart_time(edit_start);
                sleepBean.setEnd_time(first_start);
                sleepBean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                dataList.add(0, sleepBean);
                SleepBean sleepBean2 = new SleepBean();
                sleepBean2.setStart_time(last_end);
                sleepBean2.setEnd_time(edit_end);
                sleepBean2.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                dataList.add(dataList.size(), sleepBean2);
            } else if (edit_end > last_end && edit_start <= last_end && edit_start >= first_start) {//6.edit_end > last_end and edit_star>=first_start &&edit_start <= last_end
                LogUtil.i(TAG, "6.edit_end > last_end and edit_star>=first_start &&edit_start <= last_end;");
                dataList.get(start_pos).setStart_time(Math.max(dataList.get(start_pos).getStart_time(), edit_start));
                dataList = dataList.subList(start_pos, dataList.size());
                SleepBean sleepBean = new SleepBean();
                sleepBean.setStart_time(last_end);
                sleepBean.setEnd_time(edit_end);
                sleepBean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                dataList.add(dataList.size(), sleepBean);
            }
        }
        // Durations are differences of getPositionByDate values relative to mDate. Deep sleep sums
        // DEEP_SLEEP_MODE segments, and the total sums every non-awake segment, EDIT_MODE padding
        // included.
        long total = 0, deep = 0;
        for (SleepBean sleepBean : dataList) {
            long start = BondDateUtil.getPositionByDate(mDate,
                    sleepBean.getStart_time());
            long end_sleep = BondDateUtil.getPositionByDate(mDate,
                    sleepBean.getEnd_time());
            long duration = end_sleep - start;
            sleepBean.setDuration(duration);
            if (sleepBean.getSleep_type() == SportDataDisposeInterface.DEEP_SLEEP_MODE) {
                deep = deep + sleepBean.getDuration();
            }
            if (sleepBean.getSleep_type() != SportDataDisposeInterface.AWAKE_MODE) {
                total = total + sleepBean.getDuration();
            }
        }
        LogUtil.i(TAG, "sleepbeanList size = " + dataList.size());
        mSleepDayBarChart.setSleepDayBarChart(dataList);
        // The parent receives an empty string, both sums, and the window ends converted to the
        // same positions as the chart.
        mParentFragment.initDataStatistics("", total, deep,
                BondDateUtil.getPositionByDate(mDate,edit_start),
                BondDateUtil.getPositionByDate(mDate, edit_end));
        setmEditStart(edit_start);
        setmEditEnd(edit_end);

        // Today gets the "today" label, wrapped in angle brackets for every language except
        // Russian; any other day shows the formatted date.
        if (BondDateUtil.isCurrentDay(getTime())) {
            String language = Locale.getDefault().getLanguage();
            if (language.equals("ru")) {
                tvGreeting.setText(getResources().getString(R.string.today));
            } else {
                tvGreeting.setText("< "+ getResources().getString(R.string.today) + " >");
            }
        } else {
            tvGreeting.setText(BondDateUtil.formatDate(mDate, mDate));
        }
    }

    /**
     * Nothing to release: the cursor is read only inside onLoadFinished and no reference to it is
     * kept.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Destroying loader 4 while hidden stops reloads for an invisible chart; being shown again
        // restarts it with the current day, provided the fragment is still added.
        if (hidden) {
            if (mLoadManager != null) {
                mLoadManager.destroyLoader(4);
            }
        } else {
            if (isAdded()) {
                mLoadManager = getLoaderManager();
                mLoadManager.restartLoader(4, null, this);
            }
        }
    }
}
