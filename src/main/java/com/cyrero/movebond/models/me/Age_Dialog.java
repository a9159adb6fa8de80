/*
 * Dialog for picking a birth date with day, month and year wheels, seeded from a Date and returned
 * through OnEditInputFinishedListener when Save is pressed. The fields mYear, mMonth (0-based, as
 * in Calendar) and mDay hold the choice. Each wheel's change listener updates one field and then
 * re-clamps the others, so the date cannot pass today and the day wheel's maximum matches the
 * chosen month. The month wheel shows 1..12, one more than mMonth, and the year wheel reaches back
 * DEFAULT_START_YEAR years from the current year.
 */
package com.cyrero.movebond.models.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cyrero.movebond.R;
import com.cyrero.movebond.view.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Age_Dialog extends AlertDialog implements View.OnClickListener {

    /**
     * With current year Y the year wheel spans Y-120 through Y.
     */
    public static final int DEFAULT_START_YEAR = 120;

    private Button cancel_button, svae_button;

    private NumberPicker mDayPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mYearPicker;

    private int mYear;
    private int mMonth;
    private int mDay;
    Context mContext;

    private OnEditInputFinishedListener mListener;

    private final static String TAG = "Age_Dialog";

    /**
     * Date's getters give years since 1900, a 0-based month and the day of month, so a getYear of
     * 90 becomes mYear 1990.
     */
    protected Age_Dialog(Context context, Date birthday, OnEditInputFinishedListener listener) {
        super(context, R.style.DialogTheme);
        mContext = context;

        mYear = birthday.getYear() + 1900;
        mMonth = birthday.getMonth();
        mDay = birthday.getDate();

        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setter is static, so it applies to every NumberPicker created afterwards, including
        // the ones this layout inflates below.
        NumberPicker.set_selector_wheel_item_count(3);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_age_layout);

        mDayPicker = (NumberPicker) findViewById(R.id.date_picker_day);
        mMonthPicker = (NumberPicker) findViewById(R.id.date_picker_month);
        mYearPicker = (NumberPicker) findViewById(R.id.date_picker_year);

        svae_button = (Button) findViewById(R.id.saveButton);
        svae_button.setOnClickListener(this);

        cancel_button = (Button) findViewById(R.id.cancelButton);
        cancel_button.setOnClickListener(this);

        mDayPicker.setOnLongPressUpdateInterval(100);
        // The day range is sized to the seeded month before any wheel value is assigned.
        int max = getMaxDaymum(mYear, mMonth);
        Log.d(TAG, "Robinmax = " + max);

        mDayPicker.setMinValue(1);
        mDayPicker.setMaxValue(max);
        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mDay = newVal;
                updateDaySpinners();
                Log.d(TAG, "mMonth= " + mMonth);
            }
        });

        DateFormatSymbols symbols = new DateFormatSymbols();
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        mMonthPicker.setOnLongPressUpdateInterval(200);
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Wheel value 1..12 maps to mMonth 0..11.
                mMonth = newVal - 1;
                updateSpinners();
                Log.d(TAG, "mMonth= " + mMonth);
            }
        });

        mYearPicker.setOnLongPressUpdateInterval(100);
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mYear = newVal;
                Log.d(TAG, "mYear= " + mYear);
                updateSpinners();
            }
        });

        // Ranges are set before values, and the month wheel is given mMonth+1 to match its 1-based
        // display.
        int year = getCurrentYear();
        mYearPicker.setMinValue(year - DEFAULT_START_YEAR);
        mYearPicker.setMaxValue(year);
        mDayPicker.setValue(mDay);
        mYearPicker.setValue(mYear);
        mMonthPicker.setValue(mMonth+1);
    }

    /**
     * Day 1 is set so that changing the month on a calendar still at today's date cannot roll into
     * the following month; in a leap year month 1 gives 29 and month 3 gives 30.
     */
    private int getMaxDaymum(int year, int month) {
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH, month );
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int max = calendar.getActualMaximum(Calendar.DATE);
        Log.d(TAG, "initmax= " + max);
        return max;
    }

    private int getCurrentYear(){
        Calendar calendar=Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return year;
    }

    private int getCurrentMonth(){
        Calendar calendar=Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        return month;
    }

    private int getCurrentDay(){
        Calendar calendar=Calendar.getInstance();
        int currentday = calendar.get(Calendar.DAY_OF_MONTH);
        return currentday;
    }

    /**
     * Runs after a day change. In the current year and month, a day past today is pulled back to
     * today. In a later month of the current year, the month is reset to the current one, and the
     * day too if it is past today. Every path ends in updateDaySpinner, which resizes the day
     * wheel.
     */
    private void updateDaySpinners() {
        int test_year = getCurrentYear();
        int test_month = getCurrentMonth();
        int test_day = getCurrentDay();
        Log.d(TAG, "test_year = " + test_year);
        Log.d(TAG, "test_month = " + test_month);
        Log.d(TAG, "test_day = " + test_day);

        if(getCurrentYear() == mYear) {
            if(mMonth == getCurrentMonth()){
                if( mDay > getCurrentDay())
                {
                    mDay = getCurrentDay();
                    mDayPicker.setValue(mDay);
                    updateDaySpinner();
                }else {
                    updateDaySpinner();
                }
            } else if ( mMonth >= getCurrentMonth()) {
                if( mDay > getCurrentDay())
                {
                    Log.d(TAG, "test_mDay = " + mDay);
                    mMonth = getCurrentMonth();
                    mDay = getCurrentDay();
                    mMonthPicker.setValue(mMonth+1);
                    mDayPicker.setValue(mDay);
                    updateDaySpinner();
                }else {
                    mMonth = getCurrentMonth();
                    mMonthPicker.setValue(mMonth+1);
                    updateDaySpinner();
                }
            } else {
                updateDaySpinner();
            }
        } else {
            updateDaySpinner();
        }
    }

    /**
     * Sets the day wheel to 1 through the length of mMonth in mYear and clamps mDay to that
     * length; choosing a 30-day month with mDay 31 leaves mDay at 30.
     */
    private void updateDaySpinner() {
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.YEAR,mYear);
        calendar.set(Calendar.MONTH, mMonth );
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int max = calendar.getActualMaximum(Calendar.DATE);
        mDayPicker.setMinValue(1);
        mDayPicker.setMaxValue(max);
        if (mDay > max) {
            mDay = max;
        }
        Log.d(TAG, "initmax3= " + max);
    }

    /**
     * Runs after a month or year change. In the current year any month at or after the current one
     * is reset to the current month, and a day past today becomes today. If today is month index 4
     * day 10, picking month index 7 with day 5 gives month 4 day 5.
     */
    private void updateSpinners() {
        // set the spinner ranges respect to the year spinner
        int test_year = getCurrentYear();
        int test_month = getCurrentMonth();
        int test_day = getCurrentDay();
        Log.d(TAG, "test_year = " + test_year);
        Log.d(TAG, "test_month = " + test_month);
        Log.d(TAG, "test_day = " + test_day);



        if(getCurrentYear() == mYear) {
            if ( mMonth >= getCurrentMonth()) {
                if(mDay > getCurrentDay())
                {
                    Log.d(TAG, "test_mDay = " + mDay);
                    mMonth = getCurrentMonth();
                    mDay = getCurrentDay();
                    mMonthPicker.setValue(mMonth+1);
                    mDayPicker.setValue(mDay);
                    updateDaySpinner();
                }else {
                    mMonth = getCurrentMonth();
                    mMonthPicker.setValue(mMonth+1);
                    updateDaySpinner();
                }
            } else {
                updateDaySpinner();
            }
        } else {
            updateDaySpinner();
        }
    }

    /**
     * The Date starts as today, so its day is set to 1 before the year and month change to avoid
     * rolling over when today is later than the chosen month's length; the pattern gives two-digit
     * month and day, two dashes, then a four-digit year.
     */
    public String getStringDateShort() {
        Date date = new Date();
        date.setDate(1);
        date.setYear(mYear - 1900);
        date.setMonth(mMonth);
        date.setDate(mDay);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd--yyyy");
        return dateFormat.format(date);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.saveButton:
                // Same day-1 reset as getStringDateShort; the returned Date keeps the current time
                // of day, and mListener must be non-null.
                Date date = new Date();
                date.setDate(1);
                date.setYear(mYear - 1900);
                date.setMonth(mMonth);
                date.setDate(mDay);

                mListener.editInputFinished(date);
                dismiss();
                break;
            case R.id.cancelButton:
                dismiss();
                break;
        }
    }

    public interface OnEditInputFinishedListener {
        public void editInputFinished(Date newDate);
    }
}
