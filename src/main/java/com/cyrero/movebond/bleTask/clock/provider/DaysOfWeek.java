package com.cyrero.movebond.bleTask.clock.provider;

import android.content.Context;

import com.cyrero.movebond.R;

import java.util.Calendar;
import java.util.HashSet;

/**
 * The repeat days of an alarm as a bit set: Monday 0x01, Tuesday 0x02 ... Sunday 0x40. Days are
 * given and returned as Calendar day constants (Calendar.SUNDAY to Calendar.SATURDAY).
 */
public final class DaysOfWeek {

    private static final int ALL_DAYS = 0x7f;

    /** Short day names in bit order, Monday first. */
    private static final int[] SHORT_DAY_NAMES = {
            R.string.Monday_short, R.string.Tuesday_short, R.string.Wednesday_short,
            R.string.Thursday_short, R.string.Friday_short, R.string.Saturday_short,
            R.string.Sunday_short};

    private int mBitSet;

    public DaysOfWeek(int bitSet) {
        mBitSet = bitSet;
    }

    /**
     * Monday is bit 0 and Sunday bit 6.
     */
    private static int bitIndex(int calendarDay) {
        return (calendarDay + 5) % 7;
    }

    public int getBitSet() {
        return mBitSet;
    }

    public void setBitSet(int bitSet) {
        mBitSet = bitSet;
    }

    public boolean isRepeating() {
        return mBitSet != 0;
    }

    public void setDaysOfWeek(boolean value, int... calendarDays) {
        for (int day : calendarDays) {
            if (value) {
                mBitSet |= 1 << bitIndex(day);
            } else {
                mBitSet &= ~(1 << bitIndex(day));
            }
        }
    }

    public void clearAllDays() {
        mBitSet = 0;
    }

    public HashSet<Integer> getSetDays() {
        HashSet<Integer> set = new HashSet<Integer>();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            if ((mBitSet & (1 << bitIndex(day))) != 0) {
                set.add(day);
            }
        }
        return set;
    }

    /**
     * Days from the given day to the next repeat day, 0 when that day repeats or nothing does.
     */
    int getDistanceToNextDay(Calendar current) {
        if (!isRepeating()) {
            return 0;
        }
        int day = current.get(Calendar.DAY_OF_WEEK);
        int distance = 0;
        while ((mBitSet & (1 << bitIndex(day))) == 0) {
            day = day % 7 + 1;
            distance++;
        }
        return distance;
    }

    /**
     * "Mon, Wed" style list, "every day" for all seven days, and for no day "never" when
     * showNever is set, otherwise an empty string.
     */
    public String toString(Context context, boolean showNever) {
        if (mBitSet == 0) {
            return showNever ? context.getString(R.string.never) : "";
        }
        if ((mBitSet & ALL_DAYS) == ALL_DAYS) {
            return context.getString(R.string.every_day);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((mBitSet & (1 << i)) != 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(context.getString(SHORT_DAY_NAMES[i]));
            }
        }
        return sb.toString();
    }
}
