/*
 * Lets the user move the bedtime and wake time of one sleep record inside a 24-hour window that
 * runs from 8 hours before to 16 hours after the record's date value. onCreate reads the times
 * from the intent, fills the two display rows and prepares the wheels, and tapping the bedtime or
 * wake row seeds a day/hour/minute picker overlay from that row's value. Wheel listeners write
 * into the shared mSelectDay, mCurrentHour and mCurrentMinute fields, and each time a wheel stops,
 * the edited timestamp is rebuilt from them and redrawn. Closing the overlay checks the value.
 * Save checks it again, passes it to SportDataDisposeInterface.editSleepData and, with a network
 * connection, sends cloud updates before leaving the screen.
 */
package com.cyrero.movebond.models.fitness;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.uiEntity.SleepInfo;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.cyrero.movebond.view.widget.NumberPicker;

import java.util.Date;

/**
 * Acts as the single click listener for the bedtime row, wake row, overlay, cancel, save and
 * bottom views, and routes them all through onClick.
 */
public class SelectTimestampRUActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = SelectTimestampActivity.class.getSimpleName();
    private TextView mTVShowError, mTVShow;
    private TextView mTVBedtimeDay, mTVBedtimeHour, mTVWakeDay, mTVWakeHour;
    private NumberPicker mNumberPickerDay, mNumberPickerHour, mNumberPickerMinute, mNumberPickerAmPm;

    /**
     * Anchor of the editing window in epoch seconds, taken from the "date" extra or from the
     * current time. The day wheel's two labels are also derived from it.
     */
    private long mDate;//当前时间
    /**
     * Bedtime and wake time in epoch seconds. The intent delivers them as yyyyMMddHHmm digits,
     * which onCreate converts; the edited one is rebuilt whenever a wheel stops.
     */
    private long mStartTime, mEndTime;
    /**
     * Window bounds, always mDate - 28800 and mDate + 57600, whatever the intent passed; for
     * example, mDate 100000 gives 71200..157600. They clamp edits, feed getTimeByParas (start
     * only) and mark the range of the cloud delete.
     */
    private long mStartTimeCache, mEndTimeCache;

    private RelativeLayout mRLSelectTime;
    /**
     * Filled by initDate from a timestamp. Afterwards hour and minute follow the wheel positions
     * and are what getTimeByParas turns back into a timestamp.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    private int mCurrentHour;
    private int mCurrentMinute;
    /**
     * Day wheel position: 1 is the day before mDate, 2 is mDate's own day. It decides which hour
     * list is shown and is passed to getTimeByParas.
     */
    private int mSelectDay = 1;
    /**
     * 1 while editing bedtime, 2 while editing wake time; it decides which of mStartTime or
     * mEndTime updateTimeToView, updateTimeToView2 and clickSave rewrite.
     */
    private int mCurrentSelectType = 1;

    @Override
    public void onBackPressed() {
        // Cancel, a successful save and the dialog's discard button all come through here, so each
        // of those exits sets the flag after the default back handling has run.
        super.onBackPressed();
        MainActivity.S_CLEAR_FRAGMENT = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before setContentView inflates the layout that holds the four wheels.
        NumberPicker.set_selector_wheel_item_count(5);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tinestamp_ru);

        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(255, 74, 51, 129));

        mTVShowError = (TextView) findViewById(R.id.tv_show_error);
        mTVShow = (TextView) findViewById(R.id.tv_show);

        mRLSelectTime = (RelativeLayout) findViewById(R.id.rl_selecttime);
        mRLSelectTime.setOnClickListener(this);

        // A missing extra reads as 0, which the checks below treat as "use the window default".
        mStartTime = getIntent().getLongExtra( "start_time", 0);
        mEndTime = getIntent().getLongExtra("end_time", 0);
        mDate = getIntent().getLongExtra("date", new Date().getTime() / 1000);
        LogUtil.i(TAG, "begin startTime:" + mStartTime
                + ",endTime:" + mEndTime
                + ",mDate:" + mDate);
        if (mStartTime == 0) {
            // Default bedtime is the window start, 8 hours before mDate; e.g. mDate 100000 gives
            // 71200.
            mStartTime = mDate - 8 * 3600;
        } else {
            // A non-zero extra is read as a yyyyMMddHHmm digit string and turned into epoch
            // seconds by dividing the Date's milliseconds by 1000.
            Date date = BondDateUtil.getDateByPattern(mStartTime, "yyyyMMddHHmm");
            mStartTime = date.getTime() / 1000;
        }

        if (mEndTime == 0) {
            // Default wake time is the window end, 16 hours after mDate; e.g. mDate 100000 gives
            // 157600.
            mEndTime = mDate + 16 * 3600;
        } else {//yyyyMMddHHmm格式
            Date date = BondDateUtil.getDateByPattern(mEndTime, "yyyyMMddHHmm");
            mEndTime = date.getTime() / 1000;
        }
        // The window is always computed from mDate alone, so intent times outside it remain
        // possible until a row is tapped or Save clamps them.
        mStartTimeCache = mDate - 8 * 3600;
        mEndTimeCache = mDate + 16 * 3600;
        LogUtil.i(TAG, "end startTime:" + mStartTime
                + ",endTime:" + mEndTime
                + ",mDate:" + mDate);

        mTVBedtimeDay = (TextView) findViewById(R.id.tv_bedtime_day);
        mTVBedtimeHour = (TextView) findViewById(R.id.tv_bedtime_hour);
        mTVWakeDay = (TextView) findViewById(R.id.tv_wake_day);
        mTVWakeHour = (TextView) findViewById(R.id.tv_wake_hour);

        mNumberPickerDay = (NumberPicker) findViewById(R.id.np_day);
        mNumberPickerHour = (NumberPicker) findViewById(R.id.np_hour);
        mNumberPickerMinute = (NumberPicker) findViewById(R.id.np_minute);
        mNumberPickerAmPm = (NumberPicker) findViewById(R.id.np_ampm);

        // Registering rl_bottom makes its taps land in onClick's default branch, where they do
        // nothing.
        findViewById(R.id.rl_bedtime).setOnClickListener(this);
        findViewById(R.id.rl_wake).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.rl_bedtime).setOnClickListener(this);
        findViewById(R.id.rl_bottom).setOnClickListener(this);
        //初始化日期
        showTimeToView(mStartTime, mEndTime);
        initDate(mStartTime);
        initNumberPicker(1);
    }

    /**
     * Runs each time any wheel stops scrolling: it rebuilds only the field being edited, redraws
     * both rows and clears the error texts without validating.
     */
    private void updateTimeToView() {
        if (mCurrentSelectType == 1) {
            // Both branches build on mStartTimeCache, so the result depends only on the day index,
            // hour and minute, not on which field is edited.
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
        } else if (mCurrentSelectType == 2) {
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
        }
        LogUtil.i(TAG, "mStartTime:" + mStartTime
                + ",mEndTime:" + mEndTime
                + ",mSelectDay:" + mSelectDay
                + ",mCurrentHour:" + mCurrentHour
                + ",mCurrentMinute:" + mCurrentMinute);

        showTimeToView(mStartTime, mEndTime);
        mTVShowError.setText("");
        mTVShow.setText("");
    }

    /**
     * Runs when the overlay is dismissed: it rebuilds the edited field, then shows an error text
     * for a bedtime before the window, a wake time past the window or past now, or a wake time
     * earlier than bedtime.
     */
    private void updateTimeToView2() {
        if (mCurrentSelectType == 1) {// 编辑睡前时间
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            LogUtil.i(TAG, "mStartTime:" + mStartTime
                    + ",mEndTime:" + mEndTime
                    + ",mStartTimeCache:" + mStartTimeCache
                    + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay
                    + ",mCurrentHour:" + mCurrentHour
                    + ",mCurrentMinute:" + mCurrentMinute);

            // The out-of-window bedtime is reported but left in mStartTime; clickSave is where it
            // gets clamped back to the window start.
            if (mStartTime < mStartTimeCache) {
                mTVShowError.setText(R.string.str_more_four);
                mTVShow.setText(R.string.str_more_four);
                return;
            }
        } else if (mCurrentSelectType == 2) {// 编辑醒后时间
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            long currentTime = new Date().getTime() / 1000;
            LogUtil.i(TAG, "mStartTime:" + mStartTime
                    + ",mEndTime:" + mEndTime
                    + ",mStartTimeCache:" + mStartTimeCache
                    + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay
                    + ",mCurrentHour:" + mCurrentHour
                    + ",mCurrentMinute:" + mCurrentMinute);

            // The window end is checked first. Only the "past now" case resets the value, to the
            // current time, which matters when the window still reaches into the future.
            if (mEndTime > mEndTimeCache) {
                mTVShowError.setText(R.string.str_less_four);
                mTVShow.setText(R.string.str_less_four);
                return;
            } else if (mEndTime > currentTime) {
                mEndTime = currentTime;
                mTVShowError.setText(R.string.str_less_now);
                mTVShow.setText(R.string.str_less_now);
                return;
            }
        }
        //小时是24时分钟归零
        if (mCurrentHour == 24 && mCurrentMinute > 0) {
            mCurrentMinute = 0;
        }
        LogUtil.i(TAG, "mStartTime:" + mStartTime
                + ",mEndTime:" + mEndTime
                + ",mSelectDay:" + mSelectDay
                + ",mCurrentHour:" + mCurrentHour
                + ",mCurrentMinute:" + mCurrentMinute);
        // This is the only check reached when the edited value passed its own bound; it shows the
        // message but changes neither time.
        if (mEndTime < mStartTime) {
            mTVShowError.setText(R.string.str_start_less_end);
            mTVShow.setText(R.string.str_start_less_end);
        }
    }

    /**
     * 初始化日历
     *
     * @param currentTime
     *            秒级时间戳
     */
    private void initDate(long currentTime) {
        // TimeUtil works in milliseconds while this class keeps seconds, hence the scaling by
        // 1000.
        currentTime *= 1000;
        mCurrentYear = TimeUtil.getYear(currentTime);
        mCurrentMonth = TimeUtil.getMonth(currentTime);
        mCurrentDay = TimeUtil.getDay(currentTime);
        mCurrentHour = TimeUtil.getHour(currentTime);
        mCurrentMinute = TimeUtil.getMinute(currentTime);

        LogUtil.i(TAG, "mCurrentYear: " + mCurrentYear +
                "\nmCurrentMonth: " + mCurrentMonth +
                "\nmCurrentDay: " + mCurrentDay +
                "\nmCurrentHour: " + mCurrentHour +
                "\nmCurrentMinute: " + mCurrentMinute);
    }

    /**
     * 初始化日历
     */
    private void initNumberPicker(int selectType) {
        //day
        mNumberPickerDay.setMinValue(1);
        // Only two days are offered, the day before mDate and mDate's day, which together cover
        // the 24-hour window.
        mNumberPickerDay.setMaxValue(2);

        long dat = mDate * 1000;

        // Position 1 is labelled with the day before mDate and position 2 with mDate's day, both
        // formatted from mDate in milliseconds.
        String[] displayedValues = {TimeUtil.getSpecifiedDayBefore(dat),
                TimeUtil.getCurrentTime(dat)};

        mNumberPickerDay.setDisplayedValues(displayedValues);
        mNumberPickerDay.setOnLongPressUpdateInterval(200);
        // Scroll state 0 means the wheel has come to rest; only then is the timestamp rebuilt, so
        // intermediate positions during a fling are ignored.
        mNumberPickerDay.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:" + "value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                // Changing the day swaps the hour wheel's list and re-seeds mCurrentHour. For
                // example, hour 5 on day 2 switched to day 1 becomes position 6, showing "21",
                // with mCurrentHour 21; hour 21 switched to day 2 falls back to "00".
                mSelectDay = newVal;
                if (mSelectDay == 1) {
                    initNumberPickerHourYes();
                } else if (mSelectDay == 2) {
                    initNumberPickerHourToday();
                }
                LogUtil.i(TAG, "mStartTime:" + mStartTime
                        + ",mEndTime:" + mEndTime
                        + ",mStartTimeCache:" + mStartTimeCache
                        + ",mEndTimeCache:" + mEndTimeCache
                        + ",mSelectDay:" + mSelectDay
                        + ",mCurrentHour:" + mCurrentHour
                        + ",mCurrentMinute:" + mCurrentMinute);
            }
        });

        //根据选择类型初始化日期和小时
        if (selectType == 1) {
            // A bedtime at or after mDate belongs on the second day, so day 2 and its 00-16 hour
            // list are selected.
            if (mStartTime >= mDate) {
                mSelectDay = 2;
                mNumberPickerDay.setValue(2);
                initNumberPickerHourToday();

            } else {
                mSelectDay = 1;
                mNumberPickerDay.setValue(1);
                initNumberPickerHourYes();
            }
        } else if (selectType == 2) {
            // A wake time before mDate belongs on the first day, so day 1 and its 16-23 hour list
            // are selected.
            if (mEndTime < mDate) {
                mSelectDay = 1;
                mNumberPickerDay.setValue(1);
                initNumberPickerHourYes();
            } else {
                mSelectDay = 2;
                mNumberPickerDay.setValue(2);
                initNumberPickerHourToday();
            }
        }

        //minute
        mNumberPickerMinute.setMinValue(1);
        // Positions run 1..60 while minutes run 0..59, so every conversion shifts by one.
        mNumberPickerMinute.setMaxValue(60);

        String[] minuteList = new String[60];
        // Fills index i-1 with minute i-1, zero-padded below 10: i=1 gives "00", i=10 gives "09",
        // i=11 gives "10" and i=60 gives "59".
        for (int i = 1; i <= minuteList.length; i++) {
            if (i < 11)
                minuteList[i - 1] = "0" + (i - 1);
            else
                minuteList[i - 1] = "" + (i - 1);
        }
        mNumberPickerMinute.setDisplayedValues(minuteList);
        mNumberPickerMinute.setOnLongPressUpdateInterval(200);
        mNumberPickerMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                // Position to minute, e.g. position 31 gives 30.
                mCurrentMinute = newVal - 1;
                // Hour 16 is the last entry of the second day's hour list, so any minute there is
                // forced back to 00 and the wheel is moved to its first position.
                if (mSelectDay == 2 && mCurrentHour == 16) {
                    mCurrentMinute = 0;
                    mNumberPickerMinute.setValue(1);
                }
                LogUtil.i(TAG, "mStartTime:" + mStartTime
                        + ",mEndTime:" + mEndTime
                        + ",mStartTimeCache:" + mStartTimeCache
                        + ",mEndTimeCache:" + mEndTimeCache
                        + ",mSelectDay:" + mSelectDay
                        + ",mCurrentHour:" + mCurrentHour
                        + ",mCurrentMinute:" + mCurrentMinute);
            }
        });
        mNumberPickerMinute.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:" + "value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        // Seeds the minute wheel from the timestamp parsed by initDate, e.g. minute 30 goes to
        // position 31, showing "30".
        mNumberPickerMinute.setValue(mCurrentMinute + 1);


    }

    /**
     * Twelve-entry hour list in which position p means hour p-1, so position 1, labelled "12",
     * stands for hour 0.
     */
    private void initNumberPickerHourTodayAm() {
        String[] status = new String[]{"12", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10","11"};
        mNumberPickerHour.setDisplayedValues(status);
        mNumberPickerHour.setMinValue(1);
        mNumberPickerHour.setMaxValue(12);
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                mCurrentHour = newVal - 1;
                LogUtil.i(TAG, "mStartTime:" + mStartTime
                        + ",mEndTime:" + mEndTime
                        + ",mStartTimeCache:" + mStartTimeCache
                        + ",mEndTimeCache:" + mEndTimeCache
                        + ",mSelectDay:" + mSelectDay
                        + ",mCurrentHour:" + mCurrentHour
                        + ",mCurrentMinute:" + mCurrentMinute);
            }
        });
        // For hours up to 11, the position is hour+1, e.g. hour 9 goes to position 10, showing
        // "09".
        int value = 1;
        if (mCurrentHour > 12) {
            value = mCurrentHour - 12;
        } else {
            value = mCurrentHour + 1;
        }
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:" + "value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerHour.setValue(value);
    }

    /**
     * Second-day hour list of 17 entries, 00 through 16, where position p means hour p-1.
     */
    private void initNumberPickerHourToday() {
        String[] status = new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10","11",
                "12", "13", "14", "15", "16"};
        mNumberPickerHour.setDisplayedValues(status);
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setMinValue(1);
        mNumberPickerHour.setMaxValue(17);
        mNumberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                mCurrentHour = newVal - 1;
                LogUtil.i(TAG, "mStartTime:" + mStartTime
                        + ",mEndTime:" + mEndTime
                        + ",mStartTimeCache:" + mStartTimeCache
                        + ",mEndTimeCache:" + mEndTimeCache
                        + ",mSelectDay:" + mSelectDay
                        + ",mCurrentHour:" + mCurrentHour
                        + ",mCurrentMinute:" + mCurrentMinute);
            }
        });
        // Hour to position, e.g. hour 7 goes to position 8, showing "07".
        int value = mCurrentHour + 1;
        // Positions outside 1..17 fall back to the first entry, with mCurrentHour set to 0.
        if (value < 1 || value > 17)//设置默认选择时间
        {
            value = 1;
            mCurrentHour = 0;
        }
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:" + "value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerHour.setValue(value);
    }

    /**
     * First-day hour list of 8 entries, 16 through 23, where position p means hour p+15.
     */
    private void initNumberPickerHourYes() {
        mNumberPickerHour.setMinValue(1);
        mNumberPickerHour.setMaxValue(8);
        String[] status = new String[]{"16", "17", "18", "19", "20", "21", "22", "23"};
        mNumberPickerHour.setDisplayedValues(status);
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:" + "value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                mCurrentHour = newVal + 15;//从16算起
                LogUtil.i(TAG, "mStartTime:" + mStartTime
                        + ",mEndTime:" + mEndTime
                        + ",mStartTimeCache:" + mStartTimeCache
                        + ",mEndTimeCache:" + mEndTimeCache
                        + ",mSelectDay:" + mSelectDay
                        + ",mCurrentHour:" + mCurrentHour
                        + ",mCurrentMinute:" + mCurrentMinute);
            }
        });

        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:" + "value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });

        // Hours above 12 map to hour-15, e.g. 22 goes to position 7, showing "22". Hours up to 12
        // are moved into the list instead, e.g. hour 3 gives position 4 and mCurrentHour 19,
        // matching the "19" label.
        int value = mCurrentHour + 1;
        if (mCurrentHour > 12) {
            value = mCurrentHour - 12 - 3;
        } else {
            mCurrentHour = value + 3 + 12;
        }
        // Hours 13-15 give positions -2..0, and hour 12 gives position 13 (mCurrentHour 28); all
        // of these fall back to position 1, hour 16.
        if (value < 1 || value > 8)//设置默认选择时间
        {
            value = 1;
            mCurrentHour = 16;//默认设置16点
        }
        mNumberPickerHour.setValue(value);
    }

    /**
     * 设置时间栏
     *
     * @param start_time 开始时间
     * @param end_time   结束时间
     */
    private void showTimeToView(long start_time, long end_time) {
        // Scaled to milliseconds for the TimeUtil and BondDateUtil formatters.
        start_time *= 1000;
        end_time *= 1000;
        //显示
        String start = TimeUtil.getTimeLineForAm(start_time);
        String end = TimeUtil.getTimeLineForAm(end_time);
        //睡前醒后日期对于的 当天以及前一天
        String start_day = BondDateUtil.getDate(start_time);
        String end_day = BondDateUtil.getDate(end_time);
        mTVBedtimeHour.setText(start);
        mTVWakeHour.setText(end);

        mTVBedtimeDay.setText(start_day);
        mTVWakeDay.setText(end_day);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bedtime://选择睡前时间
                mCurrentSelectType = 1;
                // This day choice is provisional; initNumberPicker reassigns mSelectDay from how
                // mStartTime compares with mDate.
                mSelectDay = 1;
                // Pulls an out-of-window bedtime back to the window start before the wheels are
                // seeded from it, so the wheels never open on a time outside the range.
                if(mStartTime < mStartTimeCache){
                    mStartTime = mStartTimeCache;
                    LogUtil.i(TAG, "");
                }
                initDate(mStartTime);
                initNumberPicker(mCurrentSelectType);
                enableClickView(mCurrentSelectType);
                mRLSelectTime.setVisibility(View.VISIBLE);//显示dialog
                break;
            case R.id.rl_wake://醒后
                mSelectDay = 2;
                mCurrentSelectType = 2;
                // Pulls an out-of-window wake time back to the window end before seeding the
                // wheels.
                if(mEndTime > mEndTimeCache){
                    mEndTime = mEndTimeCache;
                }
                initDate(mEndTime);
                initNumberPicker(mCurrentSelectType);
                enableClickView(mCurrentSelectType);
                mRLSelectTime.setVisibility(View.VISIBLE);//显示dialog
                break;
            case R.id.tv_cancel://取消
                onBackPressed();
                break;
            case R.id.rl_selecttime:
                // Tapping the overlay closes it and runs the checks, which leave their error text
                // visible on the main rows.
                if (mRLSelectTime.getVisibility() == View.VISIBLE) {
                    mRLSelectTime.setVisibility(View.INVISIBLE);
                    updateTimeToView2();
                }
                break;
            case R.id.tv_save:
                clickSave();
                break;
            default:

                break;
        }
    }

    /**
     * Highlights the row being edited (1 bedtime, 2 wake) in the edit colour and the other in
     * black; 3 turns both black after a save.
     */
    private void enableClickView(int selectType) {
        if (selectType == 1) {
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));

            mTVWakeHour.setTextColor(getResources().getColor(R.color.black));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.black));

        } else if (selectType == 2) {
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.black));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.black));
            mTVWakeHour.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
        } else if (selectType == 3) {
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.black));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.black));
            mTVWakeHour.setTextColor(getResources().getColor(R.color.black));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Rebuilds the edited field from the wheels, clamps and stops on out-of-range values, and
     * otherwise stores the pair when the wake time is not earlier than bedtime.
     */
    private void clickSave() {
        if (mCurrentSelectType == 1) {
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            LogUtil.i(TAG, "mStartTime:" + mStartTime
                    + ",mEndTime:" + mEndTime
                    + ",mStartTimeCache:" + mStartTimeCache
                    + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay
                    + ",mCurrentHour:" + mCurrentHour
                    + ",mCurrentMinute:" + mCurrentMinute);
            // Unlike the overlay check, Save resets an early bedtime to the window start before
            // stopping, so the next attempt starts from a valid value.
            if (mStartTime < mStartTimeCache) {
                mStartTime = mStartTimeCache;
                mTVShowError.setText(R.string.str_more_four);
                mTVShow.setText(R.string.str_more_four);
                return;
            }
        } else if (mCurrentSelectType == 2) {
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            long currentTime = new Date().getTime() / 1000;

            LogUtil.i(TAG, "mStartTime:" + mStartTime
                    + ",mEndTime:" + mEndTime
                    + ",mStartTimeCache:" + mStartTimeCache
                    + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay
                    + ",mCurrentHour:" + mCurrentHour
                    + ",mCurrentMinute:" + mCurrentMinute);
            // A wake time past the window end or past the current time is reset to that bound
            // and nothing is saved.
            if (mEndTime > mEndTimeCache) {
                mEndTime = mEndTimeCache;
                mTVShowError.setText(R.string.str_less_four);
                mTVShow.setText(R.string.str_less_four);
                return;
            } else if (mEndTime > currentTime) {
                mEndTime = currentTime;
                mTVShowError.setText(R.string.str_less_now);
                mTVShow.setText(R.string.str_less_now);
                return;
            }
        }
        //小时是24时分钟归零
        if (mCurrentHour == 24 && mCurrentMinute > 0) {
            mCurrentMinute = 0;
        }
        LogUtil.i(TAG, "mStartTime:" + mStartTime
                + ",mEndTime:" + mEndTime
                + ",mSelectDay:" + mSelectDay
                + ",mCurrentHour:" + mCurrentHour
                + ",mCurrentMinute:" + mCurrentMinute);
        // Equal start and end times are accepted; only a wake time strictly before bedtime is
        // refused.
        if (mEndTime >= mStartTime) {
            LogUtil.i(TAG, "mEndTime:" + mEndTime);
            showTimeToView(mStartTime, mEndTime);
            // Device and user ids both come from CloudURL and are shared by the edit call and the
            // cloud calls below.
            String device_id = CloudURL.DEVICE_ID();
            String user_id1 =CloudURL.USER_ID();
            // Called before the network check, so this edit is made even when the device is
            // offline.
            SportDataDisposeInterface.editSleepData(this,
                    mStartTime,
                    mEndTime,
                    device_id,
                    user_id1,
                    mDate);
            mTVShowError.setText("");
            mTVShow.setText("");
            // The cloud calls below are made only when a connection is present; offline, the edit
            // above is all that happens.
            if (NetworkUtil.checkNetworkConnection(this)) {
                // When sleepTimestampOnlyOne returns true, the cloud record covering the whole
                // window, from mStartTimeCache to mEndTimeCache, is deleted with delete type 1
                // before the adjusted times are sent.
                boolean sl = SportDataDisposeInterface.sleepTimestampOnlyOne(this, device_id, user_id1, mDate);
                if (sl) {
                    SleepInfo info = new SleepInfo();
                    info.setStart_time(mStartTimeCache);
                    info.setDevice_id(device_id);
                    info.setEnd_time(mEndTimeCache);
                    info.setDelete_type(1);
                    LogUtil.i(TAG,"deleteSleepInfo:start time = " + mStartTimeCache +",end time = " + mEndTimeCache);
                    SleepInfoModel.getInstance().deleteSleepInfo(info,new DefaultSubscriber<>());
                }

                // The adjusted bedtime and wake time are uploaded together with mDate, so they are
                // attached to the same record date used for the local edit.
                SleepEntity entity = new SleepEntity();
                entity.setStart_time_adjust(mStartTime);
                entity.setEnd_time_adjust(mEndTime);
                entity.setDate(mDate);
                SleepInfoModel.getInstance().updateSleepAdjustInfo(entity,
                        device_id,new DefaultSubscriber<>());
            }
            // Restores both rows to black, hides the overlay and leaves, which sets the flag in
            // onBackPressed.
            enableClickView(3);
            mRLSelectTime.setVisibility(View.INVISIBLE);
            onBackPressed();
        } else {
            // The time being edited is put back to its window bound, leaving the other time
            // untouched, and the order error is shown.
            if(mCurrentSelectType == 1){
                mStartTime = mStartTimeCache;
            } else {
                mEndTime = mEndTimeCache;
            }
            mTVShowError.setText(R.string.str_start_less_end);
            mTVShow.setText(R.string.str_start_less_end);
        }
    }

    private void showCancelDialog() {
        // Builds a confirmation dialog: the positive button dismisses it and leaves through
        // onBackPressed, while the negative button only dismisses it.
        new CustomDialog.Builder(this)//
                .setTitle(getResources().getString(R.string.login_state_logout))//
                .setMessage(getResources().getString(R.string.str_discard_changes))//
                .setPositiveButton(R.string.str_discard, (dialog, which) -> {
                    dialog.dismiss();//
                    onBackPressed();
                })//
                .setNegativeButton(R.string.smartband_setting_wallpaper_cancel, //
                        (dialog, which) -> dialog.dismiss())
                .createIsBind().show();

    }
}
