package com.cyrero.movebond.bleTask.clock;

import com.cyrero.movebond.bleTask.clock.provider.DaysOfWeek;

import java.io.Serializable;

/**
 * One alarm as the band holds it, written to Alarm.dat. A repeating alarm carries 0 for year,
 * month and day; a one-shot alarm carries its date with the month from 1 to 12. The repeat days
 * are kept as the DaysOfWeek bit set (Monday 0x01 to Sunday 0x40).
 */
public class Clock implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mAlarmId;
    private boolean mEnable;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mDaysOfWeek;
    private boolean mExist;
    private boolean mSmartAlarmEnable;
    private String mLabel;
    private boolean mSync;
    private int mStatus;

    /**
     * An empty slot: no alarm behind it.
     */
    public Clock(int id, boolean enable) {
        mAlarmId = id;
        mEnable = enable;
        mExist = false;
    }

    public Clock(int id, DaysOfWeek daysOfWeek, boolean enable, boolean exist) {
        mAlarmId = id;
        mDaysOfWeek = daysOfWeek.getBitSet();
        mEnable = enable;
        mExist = exist;
    }

    public Clock(boolean enable, int id, int year, int month, int day, int hour, int minute,
                 DaysOfWeek daysOfWeek, boolean exist, boolean smartAlarmEnable, String label) {
        mEnable = enable;
        mAlarmId = id;
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mDaysOfWeek = daysOfWeek.getBitSet();
        mExist = exist;
        mSmartAlarmEnable = smartAlarmEnable;
        mLabel = label;
    }

    public int getAlarmId() {
        return mAlarmId;
    }

    public void setAlarmId(int id) {
        mAlarmId = id;
    }

    public boolean getEnable() {
        return mEnable;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    /**
     * The repeat days; no day set for a one-shot alarm.
     */
    public DaysOfWeek getDaysOfWeek() {
        return new DaysOfWeek(mDaysOfWeek);
    }

    public boolean getExist() {
        return mExist;
    }

    public boolean getSmartAlarmEnable() {
        return mSmartAlarmEnable;
    }

    public String getLabel() {
        return mLabel;
    }

    public boolean getSync() {
        return mSync;
    }

    public void setSync(boolean sync) {
        mSync = sync;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Two clocks are equal when the band would ring them the same way; the id is left out so that
     * the same alarm under two ids still counts once.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Clock)) {
            return false;
        }
        Clock c = (Clock) o;
        return mEnable == c.mEnable && mYear == c.mYear && mMonth == c.mMonth && mDay == c.mDay
                && mHour == c.mHour && mMinute == c.mMinute && mDaysOfWeek == c.mDaysOfWeek
                && mExist == c.mExist && mSmartAlarmEnable == c.mSmartAlarmEnable;
    }

    @Override
    public int hashCode() {
        return (mHour * 60 + mMinute) * 128 + mDaysOfWeek;
    }

    @Override
    public String toString() {
        return "Clock{id=" + mAlarmId + " " + mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":"
                + mMinute + " days=" + mDaysOfWeek + " enable=" + mEnable + " exist=" + mExist
                + " label=" + mLabel + "}";
    }
}
