/*
 * Lets the user adjust a night's bedtime and wake time inside a fixed 24-hour window around the
 * intent's date, then hands the result to SportDataDisposeInterface.editSleepData and, when a
 * network connection is found, to SleepInfoModel. All times are held as epoch seconds. onCreate
 * draws both times in the four labels and builds the pickers for bedtime. Tapping the bedtime or
 * wake row reseeds the shared fields mSelectDay, mAmPm, mCurrentHour and mCurrentMinute from that
 * time and rebuilds the day, AM/PM, hour and minute pickers. Each picker's value-change listener
 * edits those fields, and its scroll-stop listener turns them into a timestamp through
 * updateTimeToView; tapping the overlay validates with updateTimeToView2, and save validates again
 * in clickSave before writing and leaving.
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
 * Acts as its own click listener for every tappable row, and onClick dispatches by view id.
 */
public class SelectTimestampActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SelectTimestampActivity.class.getSimpleName();
    private TextView mTVBedtimeDay, mTVBedtimeHour, mTVWakeDay, mTVWakeHour;
    private NumberPicker mNumberPickerDay, mNumberPickerHour, mNumberPickerMinute, mNumberPickerAmPm;
    /**
     * mSelectDay is the day picker position: 1 is the day before mDate and 2 is mDate's own day.
     * mCurrentSelectType is 1 while bedtime is being edited and 2 while wake time is, and it
     * starts on bedtime to match the pickers built in onCreate.
     */
    private int mCurrentYear, mCurrentMonth, mCurrentDay, mCurrentHour, mCurrentMinute, mSelectDay = 1, mCurrentSelectType = 1;
    /**
     * All in epoch seconds. mStartTimeCache and mEndTimeCache are the window edges computed from
     * mDate, and they are never changed after onCreate.
     */
    private long mStartTime, mStartTimeCache, mEndTimeCache, mEndTime, mDate;
    /**
     * 1 means AM and 2 means PM, matching the AM/PM picker positions for today.
     */
    private int mAmPm = 1;
    /**
     * Overlay holding the pickers; it is shown when a row is tapped and hidden on an overlay tap
     * or a successful save.
     */
    private RelativeLayout mRLSelectTime;
    /**
     * Both labels always receive the same message and are cleared together.
     */
    private TextView mTVShowError;
    private TextView mTVShow;

    /**
     * Every exit goes through here, including the cancel button, a successful save and the discard
     * dialog, so the static MainActivity flag is raised on each of them.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MainActivity.S_CLEAR_FRAGMENT = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before setContentView, so the value is already set when the layout inflates the
        // pickers.
        NumberPicker.set_selector_wheel_item_count(5);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tinestamp);

        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(0xff, 0x4a, 0x33, 0x81));

        mTVShowError = (TextView) findViewById(R.id.tv_show_error);
        mTVShow = (TextView) findViewById(R.id.tv_show);

        mRLSelectTime = (RelativeLayout) findViewById(R.id.rl_selecttime);
        mRLSelectTime.setOnClickListener(this);

        // Extras carry times as yyyyMMddHHmm digits in a long, and 0 means the extra is absent.
        mStartTime = getIntent().getLongExtra("start_time", 0);
        mEndTime = getIntent().getLongExtra("end_time", 0);
        // Without a date extra, the current time in seconds is used as mDate.
        mDate = getIntent().getLongExtra("date", new Date().getTime() / 1000);
        LogUtil.i(TAG, "begin startTime:" + mStartTime + ",endTime:" + mEndTime + ",mDate:" + mDate);
        if (mStartTime == 0) {
            // A missing bedtime defaults to 8 h (28800 s) before mDate, which is the window start.
            mStartTime = mDate - 8 * 3600;
        } else {
            mStartTime = BondDateUtil.getDateByPattern(mStartTime, "yyyyMMddHHmm").getTime() / 1000;
        }
        if (mEndTime == 0) {
            // 24 * 4 * 3600 / 6 = 57600 s, so a missing wake time defaults to 16 h after mDate,
            // which is the window end.
            mEndTime = mDate + 24 * 4 * 3600 / 6;
        } else {
            mEndTime = BondDateUtil.getDateByPattern(mEndTime, "yyyyMMddHHmm").getTime() / 1000;
        }

        // The window always runs from 8 h before to 16 h after mDate, 24 h in total, whatever
        // times the extras gave.
        mStartTimeCache = mDate - 8 * 3600;
        mEndTimeCache = mDate + 24 * 4 * 3600 / 6;

        LogUtil.i(TAG, "end startTime:" + mStartTime + ",endTime:" + mEndTime + ",mDate:" + mDate);
        mTVBedtimeDay = (TextView) findViewById(R.id.tv_bedtime_day);
        mTVBedtimeHour = (TextView) findViewById(R.id.tv_bedtime_hour);
        mTVWakeDay = (TextView) findViewById(R.id.tv_wake_day);
        mTVWakeHour = (TextView) findViewById(R.id.tv_wake_hour);
        mNumberPickerDay = (NumberPicker) findViewById(R.id.np_day);
        mNumberPickerHour = (NumberPicker) findViewById(R.id.np_hour);
        mNumberPickerMinute = (NumberPicker) findViewById(R.id.np_minute);
        mNumberPickerAmPm = (NumberPicker) findViewById(R.id.np_ampm);

        findViewById(R.id.rl_bedtime).setOnClickListener(this);
        findViewById(R.id.rl_wake).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.rl_bedtime).setOnClickListener(this);
        findViewById(R.id.rl_bottom).setOnClickListener(this);
        // Show the initial bedtime and wake time
        showTimeToView(mStartTime, mEndTime);
        // Hour and minute are seeded from the bedtime before the pickers read them, and type 1
        // matches mCurrentSelectType starting at bedtime.
        initDate(mStartTime);
        initNumberPicker(1);
    }

    /**
     * Rebuilds the timestamp being edited from the shared picker fields, relative to the window
     * start, and redraws both rows without validating. Old messages are cleared because the new
     * value may be valid. Every picker's scroll-stop listener calls this, so the labels follow the
     * wheels as they settle.
     */
    private void updateTimeToView() {
        if (mCurrentSelectType == 1) {
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
        } else if (mCurrentSelectType == 2) {
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
        }
        LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        showTimeToView(mStartTime, mEndTime);
        mTVShowError.setText("");
        mTVShow.setText("");
    }

    /**
     * Runs when the overlay is dismissed. It recomputes the edited time like updateTimeToView,
     * then only shows messages; unlike clickSave, it does not pull an out-of-window value back to
     * the window edge.
     */
    private void updateTimeToView2() {
        if (mCurrentSelectType == 1) {
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            // A bedtime before the window start keeps its computed value and returns before the
            // order check.
            if (mStartTime < mStartTimeCache) {
                mTVShowError.setText(R.string.str_more_four);
                mTVShow.setText(R.string.str_more_four);
                return;
            }
        } else if (mCurrentSelectType == 2) {
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            long now = new Date().getTime() / 1000;
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            // The window check runs before the clock check, so a time past both shows only the
            // window message.
            if (mEndTime > mEndTimeCache) {
                mTVShowError.setText(R.string.str_less_four);
                mTVShow.setText(R.string.str_less_four);
                return;
            }
            // Only this case rewrites the value: a wake time later than the current clock becomes
            // the current time in seconds.
            if (mEndTime > now) {
                mEndTime = now;
                mTVShowError.setText(R.string.str_less_now);
                mTVShow.setText(R.string.str_less_now);
                return;
            }
        }
        if (mCurrentHour == 24 && mCurrentMinute > 0) {
            mCurrentMinute = 0;
        }
        LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        // An end before the start only warns; neither time changes and the labels are not redrawn
        // here.
        if (mEndTime < mStartTime) {
            mTVShowError.setText(R.string.str_start_less_end);
            mTVShow.setText(R.string.str_start_less_end);
        }
    }

    /**
     * TimeUtil takes milliseconds, hence the * 1000. Of these fields, only mCurrentHour and
     * mCurrentMinute are read later, by the picker setup, so this must run before
     * initNumberPicker.
     */
    private void initDate(long date) {
        mCurrentYear = TimeUtil.getYear(date * 1000);
        mCurrentMonth = TimeUtil.getMonth(date * 1000);
        mCurrentDay = TimeUtil.getDay(date * 1000);
        mCurrentHour = TimeUtil.getHour(date * 1000);
        mCurrentMinute = TimeUtil.getMinute(date * 1000);
        LogUtil.i(TAG, "mCurrentYear: " + mCurrentYear + "\n" +
                "mCurrentMonth: " + mCurrentMonth + "\n" +
                "mCurrentDay: " + mCurrentDay + "\n" +
                "mCurrentHour: " + mCurrentHour + "\n" +
                "mCurrentMinute: " + mCurrentMinute);
    }

    /**
     * type 1 sets up bedtime and type 2 wake time. The day choice decides which hour and AM/PM
     * pickers are built, and the minute picker is the same for both days.
     */
    private void initNumberPicker(final int type) {
        mNumberPickerDay.setMinValue(1);
        mNumberPickerDay.setMaxValue(2);
        // Labels for positions 1 and 2, the day before mDate and mDate's own day, which line up
        // with the values of mSelectDay.
        String[] mYes = {TimeUtil.getSpecifiedDayBefore(mDate * 1000), TimeUtil.getCurrentTime(mDate * 1000)};
        mNumberPickerDay.setDisplayedValues(mYes);
        mNumberPickerDay.setOnLongPressUpdateInterval(200);
        // Only the settled state commits a timestamp; values passed during a fling just update the
        // fields through the change listeners.
        mNumberPickerDay.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                // 0: scrolling has stopped
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        // Switching day rebuilds the hour and AM/PM pickers for that day's hour range, and they
        // remap mCurrentHour. For example, hour 3 moved to the first day becomes 19 at position 4
        // ("07"), while hour 20 moved to the second day becomes PM and falls back to 12 at
        // position 1.
        mNumberPickerDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                mSelectDay = newVal;
                if (mSelectDay == 1) {
                    //初始化小时
                    initNumberPickerHourYes(mAmPm);
                    initNumberPickerYesPm();
                } else if (mSelectDay == 2) {
                    initNumberPickerTodyAmPm();
                }
                LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            }
        });

        if (type == 1) {
            // A bedtime at or after mDate goes on the second day entry, and an earlier one on the
            // first.
            if (mStartTime >= mDate) {
                mSelectDay = 2;
                mNumberPickerDay.setValue(2);
                //now
                initNumberPickerTodyAmPm();
            } else {
                mSelectDay = 1;
                mNumberPickerDay.setValue(1);
                //yes
                initNumberPickerHourYes(mAmPm);
                initNumberPickerYesPm();
            }
        } else if (type == 2) {
            // The mirror rule for wake time: only a time before mDate goes on the first day entry.
            if ((mEndTime) < mDate) {
                mSelectDay = 1;
                mNumberPickerDay.setValue(1);
                //yes
                initNumberPickerHourYes(mAmPm);
                initNumberPickerYesPm();
            } else {
                mSelectDay = 2;
                mNumberPickerDay.setValue(2);
                //now
                initNumberPickerTodyAmPm();
            }
        }


        // Positions 1..60 show "00".."59": position i shows i - 1, zero-padded while i is below
        // 11, so 1 gives "00", 10 gives "09" and 11 gives "10".
        mNumberPickerMinute.setMinValue(1);
        mNumberPickerMinute.setMaxValue(60);
        String[] mMinute = new String[60];
        for (int i = 1; i <= 60; i++) {
            if (i < 11) {
                mMinute[i - 1] = "0" + (i - 1);
            } else {
                mMinute[i - 1] = "" + (i - 1);
            }
        }

        mNumberPickerMinute.setDisplayedValues(mMinute);
        mNumberPickerMinute.setOnLongPressUpdateInterval(200);
        mNumberPickerMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                // The position minus one is the minute, so position 31 is minute 30.
                mCurrentMinute = newVal - 1;
                // 16:00 is the last entry the second day's PM picker offers, so its minute is
                // pinned to 00; picking 16:30 snaps back to 16:00.
                if (mSelectDay == 2 && mCurrentHour == 16) {
                    mCurrentMinute = 0;
                    mNumberPickerMinute.setValue(1);
                }
                LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            }
        });
        mNumberPickerMinute.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });

        // Minute 0 selects position 1 ("00") and minute 59 selects position 60.
        mNumberPickerMinute.setValue(mCurrentMinute + 1);

    }

    /**
     * Builds the second day's two-entry AM/PM picker and picks the entry from mCurrentHour. Either
     * choice rebuilds the hour picker, because AM offers twelve hours and PM only five.
     */
    private void initNumberPickerTodyAmPm() {
        String[] amPmValues = {getString(R.string.date_am), getString(R.string.date_pm)};
        mNumberPickerAmPm.setDisplayedValues(amPmValues);
        mNumberPickerAmPm.setMinValue(1);
        mNumberPickerAmPm.setMaxValue(2);
        mNumberPickerAmPm.setOnLongPressUpdateInterval(200);
        mNumberPickerAmPm.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                mAmPm = newVal;
                // The PM hour setup runs first and itself shifts a morning hour up by 12 or resets
                // it. For example, hour 3 becomes 15 at position 4, and hour 8 (20, out of range)
                // becomes 12 at position 1. The add-12 below then finds the hour already at 12 or
                // above.
                if (mAmPm == 2) {
                    initNumberPickerHourTodayPm();
                    if (mCurrentHour < 12) {
                        mCurrentHour += 12;
                    }
                } else if (mAmPm == 1) {
                    // Going back to AM drops 12 first, so 15 becomes 3 and the AM setup shows
                    // position 4 ("03").
                    if (mCurrentHour >= 12) {
                        mCurrentHour -= 12;
                    }
                    initNumberPickerHourTodayAm();
                }
                LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);

            }
        });
        mNumberPickerAmPm.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });

        LogUtil.i(TAG, "mCurrentHour:" + mCurrentHour);
        // An hour of 12 or more takes the PM branch.
        if (mCurrentHour >= 12) {
            mAmPm = 2;
            initNumberPickerHourTodayPm();
        } else {
            mAmPm = 1;
            initNumberPickerHourTodayAm();
        }
        // Selects the entry matching mAmPm so the wheel agrees with the hour list just built.
        mNumberPickerAmPm.setValue(mAmPm);
    }

    /**
     * The first day's AM/PM picker has a single PM entry, because all of that day's hours are in
     * the afternoon or evening.
     */
    private void initNumberPickerYesPm() {
        mNumberPickerAmPm.setMaxValue(1);
        mNumberPickerAmPm.setMinValue(1);
        String[] amPmValues = {getString(R.string.date_pm)};
        mNumberPickerAmPm.setDisplayedValues(amPmValues);
        mNumberPickerAmPm.setOnLongPressUpdateInterval(200);
        mNumberPickerAmPm.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                mAmPm = newVal;
                if (mAmPm == 2) {
                    if (mCurrentHour < 12) {
                        mCurrentHour += 12;
                    }
                }
                LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            }
        });
        mNumberPickerAmPm.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        LogUtil.i(TAG, "mCurrentHour:" + mCurrentHour);
        // Position 1 shows the lone PM label, while mAmPm is set to 2, the value the other
        // handlers treat as afternoon.
        mAmPm = 2;
        mNumberPickerAmPm.setValue(1);
    }

    /**
     * Twelve morning entries whose labels follow 12-hour clock style, so position 1 shows "12" for
     * hour 0.
     */
    private void initNumberPickerHourTodayAm() {
        String[] mHour = {"12", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11"};
        mNumberPickerHour.setDisplayedValues(mHour);
        mNumberPickerHour.setMinValue(1);
        mNumberPickerHour.setMaxValue(12);
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                // Position n is hour n - 1: position 1 is hour 0 and position 12 is hour 11.
                mCurrentHour = newVal - 1;

                LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            }
        });
        // After an AM switch the hour is always below 12, so the position is hour + 1; for
        // example, hour 9 selects position 10 ("09").
        int hourValue = mCurrentHour > 12 ? mCurrentHour - 12 : mCurrentHour + 1;
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerHour.setValue(hourValue);
    }

    /**
     * The second day's afternoon list stops at position 5 ("04"), so the latest hour it offers is
     * 16.
     */
    private void initNumberPickerHourTodayPm() {
        mNumberPickerHour.setMinValue(1);
        mNumberPickerHour.setMaxValue(5);
        String[] mHour = {"12", "01", "02", "03", "04"};
        mNumberPickerHour.setDisplayedValues(mHour);
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                if (mAmPm == 2) {
                    // With PM active, position n is hour n + 11: 1 is 12 and 5 is 16.
                    mCurrentHour = newVal + 12 - 1;
                } else {
                    mCurrentHour = newVal - 1;
                }
                // Position 5 (hour 16) forces minute 00, which matches the pin in the minute
                // listener.
                if (newVal == 5) {
                    mNumberPickerMinute.setValue(1);
                    mCurrentMinute = 0;
                }
                LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            }
        });
        // Picker position for the current hour; falls back to the first entry (12:00) when out of range
        int hourValue = 1;
        // Hour 14 gives position 3 ("02"). An hour below 12 is moved to the afternoon, so
        // hour 3 becomes 15 at position 4. Hours 5 and above fall outside 1..5.
        int value = mCurrentHour + 1;
        if (mCurrentHour >= 12) {
            value = mCurrentHour - 12 + 1;
        } else {
            // A morning hour is written back as its afternoon hour before the range check.
            mCurrentHour = value - 1 + 12;
        }
        if (value >= 1 && value <= 5) {
            hourValue = value;
        } else {
            // Keeps mCurrentHour in step with the fallback position 1 so the next timestamp uses
            // 12.
            mCurrentHour = 12;
        }
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerHour.setValue(hourValue);
    }

    /**
     * The parameter hides the field of the same name. Both branches install the same eight labels
     * and range, so yesterday's list does not depend on AM/PM.
     */
    private void initNumberPickerHourYes(int mAmPm) {
        if (mAmPm == 1) {
            mNumberPickerHour.setMinValue(1);
            mNumberPickerHour.setMaxValue(8);
            String[] mHourYes = {"04", "05", "06", "07", "08", "09", "10", "11"};
            mNumberPickerHour.setDisplayedValues(mHourYes);
        } else if (mAmPm == 2) {
            String[] mHourYesPm = {"04", "05", "06", "07", "08", "09", "10", "11"};
            mNumberPickerHour.setDisplayedValues(mHourYesPm);
            mNumberPickerHour.setMinValue(1);
            mNumberPickerHour.setMaxValue(8);
        }
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                // Yesterday's entries cover 16:00 to 23:00
                mCurrentHour = newVal + 16 - 1;
                LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            }
        });
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        // Picker position for the current hour; falls back to the first entry (16:00) when out of range
        int hourValue = 1;
        int value = mCurrentHour + 1;
        // An hour of 16..23 maps to position hour - 15; for example, 20 gives 5 ("08").
        if (mCurrentHour > 12) {
            value = mCurrentHour - 12 - 3;
        } else {
            // An hour of 12 or less is first moved to hour + 16 at position hour + 1, so 3 becomes
            // 19 at position 4; hours 8 to 12 overflow past 8 and fall back.
            mCurrentHour = value + 3 + 12;
        }
        if (value >= 1 && value <= 8) {
            hourValue = value;
        } else {
            // Keeps the field aligned with fallback position 1; for example, hour 13 gives value
            // -2 and resets to 16.
            mCurrentHour = 16;
        }
        mNumberPickerHour.setValue(hourValue);
    }

    /**
     * Takes seconds and converts them to milliseconds for the formatters, then fills the hour and
     * day labels of both rows.
     */
    private void showTimeToView(long startTime, long endTime) {
        startTime *= 1000;
        endTime *= 1000;
        String startTimeAm = TimeUtil.getTimeLineForAm(startTime);
        String endTimeAm = TimeUtil.getTimeLineForAm(endTime);
        String startDate = BondDateUtil.getDate(startTime);
        String endDate = BondDateUtil.getDate(endTime);
        mTVBedtimeHour.setText(startTimeAm);
        mTVWakeHour.setText(endTimeAm);
        mTVBedtimeDay.setText(startDate);
        mTVWakeDay.setText(endDate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opening the bedtime editor pulls a start before the window up to the window start,
            // reseeds the fields from it and highlights the bedtime row.
            case R.id.rl_bedtime:
                mCurrentSelectType = 1;
                // Provisional; initNumberPicker(1) sets the real day from mStartTime against
                // mDate.
                mSelectDay = 1;
                if (mStartTime < mStartTimeCache) {
                    mStartTime = mStartTimeCache;
                    LogUtil.i(TAG, "");
                }
                initDate(mStartTime);
                initNumberPicker(1);
                enableClickView(mCurrentSelectType);
                mRLSelectTime.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_wake:
                mSelectDay = 2;
                mCurrentSelectType = 2;
                // The mirror clamp: a wake time past the window end is pulled back to the window
                // end before seeding the pickers.
                if (mEndTime > mEndTimeCache) {
                    mEndTime = mEndTimeCache;
                }
                initDate(mEndTime);
                initNumberPicker(2);
                enableClickView(mCurrentSelectType);
                mRLSelectTime.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancel:
                // Leaves without saving; it goes through onBackPressed, so the MainActivity flag
                // is still raised.
                onBackPressed();
                break;
            case R.id.tv_save:
                clickSave();
                break;
            case R.id.rl_selecttime:
                // Tapping the overlay closes the picker and validates. Invalid values stay in the
                // fields, except a wake time after now, and a message is shown.
                if (mRLSelectTime.getVisibility() == View.VISIBLE) {
                    mRLSelectTime.setVisibility(View.INVISIBLE);
                    updateTimeToView2();
                }
                break;
            case R.id.rl_bottom:
                // Has a listener but no action, so a tap here is consumed without effect.
                break;
        }
    }

    /**
     * 1 highlights the bedtime labels, 2 the wake labels, and 3 returns all four to black; other
     * values change nothing.
     */
    private void enableClickView(int type) {
        if (type == 1) {
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));

            mTVWakeHour.setTextColor(getResources().getColor(R.color.black));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.black));
        } else if (type == 2) {
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.black));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.black));

            mTVWakeHour.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
        } else if (type == 3) {
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.black));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.black));

            mTVWakeHour.setTextColor(getResources().getColor(R.color.black));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.black));
        }
    }


    /**
     * Recomputes the edited time from the picker fields, validates it and, only when end is not
     * before start, hands both times on and leaves. Each failure resets the bad value, shows a
     * message and keeps the activity open with the overlay unchanged.
     */
    private void clickSave() {
        if (mCurrentSelectType == 1) {
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            // Unlike updateTimeToView2, a failure here also restores the bedtime to the window
            // start.
            if (mStartTime < mStartTimeCache) {
                mStartTime = mStartTimeCache;
                mTVShowError.setText(R.string.str_more_four);
                mTVShow.setText(R.string.str_more_four);
                return;
            }
        } else if (mCurrentSelectType == 2) {
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            long now = new Date().getTime() / 1000;
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            // A wake time past the window end is restored to the window end.
            if (mEndTime > mEndTimeCache) {
                mEndTime = mEndTimeCache;
                mTVShowError.setText(R.string.str_less_four);
                mTVShow.setText(R.string.str_less_four);
                return;
            }
            if (mEndTime > now) {
                // Clamped to the current time, but the method still returns without saving.
                mEndTime = now;
                mTVShowError.setText(R.string.str_less_now);
                mTVShow.setText(R.string.str_less_now);
                return;
            }
        }
        if (mCurrentHour == 24 && mCurrentMinute > 0) {
            mCurrentMinute = 0;
        }
        LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        // Equal times are accepted, so a zero-length sleep is saved.
        if ((mEndTime) >= mStartTime) {
            LogUtil.i(TAG, "mEndTime:" + mEndTime);
            showTimeToView(mStartTime, mEndTime);
            String s = CloudURL.DEVICE_ID();
            String user_id = CloudURL.USER_ID();

            // Called before the network check, so the edit is passed on whether or not a
            // connection exists.
            SportDataDisposeInterface.editSleepData(this, mStartTime, mEndTime, s, user_id, mDate);

            mTVShowError.setText("");
            mTVShow.setText("");
            if (NetworkUtil.checkNetworkConnection(this)) {
                // When sleepTimestampOnlyOne returns true, a delete for the whole 24-hour window
                // (delete_type 1) is sent before the adjusted times.
                if (SportDataDisposeInterface.sleepTimestampOnlyOne(this, s, user_id, mDate)) {
                    SleepInfo sleepInfo = new SleepInfo();
                    sleepInfo.setStart_time(mStartTimeCache);
                    sleepInfo.setDevice_id(s);
                    sleepInfo.setEnd_time(mEndTimeCache);
                    sleepInfo.setDelete_type(1);
                    LogUtil.i(TAG, "deleteSleepInfo:start time = " + mStartTimeCache + ",end time = " + mEndTimeCache);
                    // DefaultSubscriber is passed, so the result of the request is not examined
                    // here; the same holds for the update below.
                    SleepInfoModel.getInstance().deleteSleepInfo(sleepInfo, new DefaultSubscriber<>());
                }

                // Sends the adjusted start and end keyed by mDate along with the device id.
                SleepEntity sleepEntity = new SleepEntity();
                sleepEntity.setStart_time_adjust(mStartTime);
                sleepEntity.setEnd_time_adjust(mEndTime);
                sleepEntity.setDate(mDate);
                SleepInfoModel.getInstance().updateSleepAdjustInfo(sleepEntity, s, new DefaultSubscriber<>());
            }
            // Resets the highlight and hides the overlay before leaving through onBackPressed.
            enableClickView(3);
            mRLSelectTime.setVisibility(View.INVISIBLE);
            onBackPressed();
        } else {
            // Only the time being edited is reset to its window edge; the other one keeps its
            // value.
            if (mCurrentSelectType == 1) {
                mStartTime = mStartTimeCache;
            } else {
                mEndTime = mEndTimeCache;
            }
            mTVShowError.setText(R.string.str_start_less_end);
            mTVShow.setText(R.string.str_start_less_end);
        }
    }

    /**
     * Confirmation dialog: discard dismisses the dialog and leaves through onBackPressed, and
     * cancel only dismisses it.
     */
    private void showCancelDialog() {
        new CustomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.login_state_logout))
                .setMessage(getResources().getString(R.string.str_discard_changes))
                .setPositiveButton(
                        R.string.str_discard,
                        (dialog, which) -> {
                            dialog.dismiss();
                            onBackPressed();
                        })
                .setNegativeButton(
                        R.string.smartband_setting_wallpaper_cancel,
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .createIsBind()
                .show();
    }

}
