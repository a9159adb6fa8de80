package com.cyrero.movebond.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.cyrero.movebond.models.fitness.util.BondDateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers in milliseconds unless said otherwise. The band counts seconds from
 * getTimeInMillisStart().
 */
public class TimeUtil {

    /**
     * 2000-01-01 00:00:00 UTC, the band's time origin.
     */
    private static final long BAND_TIME_START = 946684800000L;

    public static long getTimeInMillisStart() {
        return BAND_TIME_START;
    }

    /**
     * SET_TIME payload: seconds since the band origin as 4 bytes little-endian, then the phone's
     * zone in quarter hours as a signed byte. -1 means now.
     */
    public static byte[] getClock(long timestamp) {
        if (timestamp == -1) {
            timestamp = System.currentTimeMillis();
        }
        long seconds = (timestamp - BAND_TIME_START) / 1000;
        byte[] clock = new byte[5];
        System.arraycopy(ByteUtil.getBytesByInt((int) seconds), 0, clock, 0, 4);
        clock[4] = (byte) Math.round(getCurrentTimeZone() * 4);
        return clock;
    }

    /**
     * Offset of the phone's zone from UTC now, in hours (8.0, -5.0, 5.5).
     */
    public static float getCurrentTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    public static long getDayStart() {
        return BondDateUtil.getDayStartTimestamp(System.currentTimeMillis());
    }

    public static long getDayStartTimestamp() {
        return BondDateUtil.getDayStartTimestamp(System.currentTimeMillis());
    }

    public static long getDayEndTimestamp() {
        return BondDateUtil.getDayEndTimestamp(System.currentTimeMillis());
    }

    public static long getCurrentYearMonthDay() {
        return BondDateUtil.getDayStartTimestamp(System.currentTimeMillis());
    }

    public static String getDateTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timestamp));
    }

    private static Calendar getCalendar(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    public static int getYear(long timestamp) {
        return getCalendar(timestamp).get(Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getMonth(long timestamp) {
        return getCalendar(timestamp).get(Calendar.MONTH) + 1;
    }

    public static int getDay(long timestamp) {
        return getCalendar(timestamp).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(long timestamp) {
        return getCalendar(timestamp).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long timestamp) {
        return getCalendar(timestamp).get(Calendar.MINUTE);
    }

    /**
     * The date of the day before, yyyy-MM-dd.
     */
    public static String getSpecifiedDayBefore(long timestamp) {
        Calendar calendar = getCalendar(timestamp);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return BondDateUtil.getDate(calendar.getTimeInMillis());
    }

    /**
     * The date of that day, yyyy-MM-dd.
     */
    public static String getCurrentTime(long timestamp) {
        return BondDateUtil.getDate(timestamp);
    }

    /**
     * 12-hour clock with the am/pm marker, e.g. "10:30 PM".
     */
    public static String getTimeLineForAm(long timestamp) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Date and time in the phone's own formats.
     */
    public static String getDataTimeFormat1(Context context, long timestamp) {
        Date date = new Date(timestamp);
        return DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }

    public static String getYearMonthDayFormat1(Context context, long timestamp) {
        return DateFormat.getDateFormat(context).format(new Date(timestamp));
    }

    public static boolean isSunday(long timestamp) {
        return getCalendar(timestamp).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    public static int getDayByTimeStamp(long timestamp) {
        return getCalendar(timestamp).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Number of days in that month, which is its last day.
     */
    public static int getLastDay_from_longTime(long timestamp) {
        return getCalendar(timestamp).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Start of the last day of that month.
     */
    public static long getLastDay_longTime_from_longTime(long timestamp) {
        Calendar calendar = getCalendar(BondDateUtil.getDayStartTimestamp(timestamp));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTimeInMillis();
    }

    /**
     * Start of the last day of the week that begins on the given day (Sunday to Saturday).
     */
    public static long getLastdayLongFromWeek(long timestamp) {
        Calendar calendar = getCalendar(BondDateUtil.getDayStartTimestamp(timestamp));
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return calendar.getTimeInMillis();
    }

    public static boolean isMoreThanOneDay(long start, long end) {
        return Math.abs(end - start) >= BondDateUtil.DAY_IN_MILLIS;
    }
}
