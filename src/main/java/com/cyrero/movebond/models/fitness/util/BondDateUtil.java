/*
 * Converts between millisecond epoch timestamps, second timestamps and date numbers written as
 * digits, such as 20150803 for yyyyMMdd or 201508032330 for yyyyMMddHHmm. It uses the device's
 * default calendar and time zone unless a zone is passed in. Shift helpers add days, weeks, months
 * or years through Calendar. Range helpers build arrays of day, week, month or hour boundaries,
 * most of them reduced to yyyyMMdd numbers by getConstantDate, and getDateByPattern parses such
 * numbers back into a Date. Week layout depends on the default language: "es" and "ru" start weeks
 * on Monday and every other language on Sunday. The position helpers count minutes from 16:00 of
 * the previous day.
 */
package com.cyrero.movebond.models.fitness.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * 时间转换工具
 */
public class BondDateUtil {
    public static final String TAG = "BondDateUtil";

    /**
     * Patterns that format to digits only, so getConstantDate can parse the result as a long.
     */
    public static final String FORMAT_YMD = "yyyyMMdd";

    public static final String FORMAT_YMDH = "yyyyMMddHH";

    public static final String FORMAT_YMDHM = "yyyyMMddHHmm";

    public static final long SECOND_IN_MILLIS = DateUtils.SECOND_IN_MILLIS;

    public static final long MINUTE_IN_MILLIS = DateUtils.MINUTE_IN_MILLIS;

    public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;

    public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;
    /**
     * Localized month names indexed by Calendar.MONTH, where 0 is January. They are read from
     * string resources when the class loads, so AndroidApplication.getContext() must already
     * return a context before this class is first touched.
     */
    public static final String[] MONTH_FLAG = {AndroidApplication.getContext().getString(R.string.str_jan),
            AndroidApplication.getContext().getString(R.string.str_feb),
            AndroidApplication.getContext().getString(R.string.str_mar),
            AndroidApplication.getContext().getString(R.string.str_apr),
            AndroidApplication.getContext().getString(R.string.str_may),
            AndroidApplication.getContext().getString(R.string.str_jun),
            AndroidApplication.getContext().getString(R.string.str_jul),
            AndroidApplication.getContext().getString(R.string.str_aug),
            AndroidApplication.getContext().getString(R.string.str_sep),
            AndroidApplication.getContext().getString(R.string.str_oct),
            AndroidApplication.getContext().getString(R.string.str_nov),
            AndroidApplication.getContext().getString(R.string.str_dec)};


    /**
     * 一天的三分之一的毫秒数
     */
    public static final long ONE_THIRD_OF_DAY = 28800000;

    /**
     * @param timestamp 原时间戳 毫秒
     * @param days      +days天
     * @return 返回毫秒的时间戳
     * @description add timestamp by days
     */
    public static long addTimestampsByDay(long timestamp, int days) {
        long newTimestamp = 0;
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add rolls over month and year ends and keeps the local time of day, so across a
        // daylight-saving change one day can be 23 or 25 hours; negative days move backwards.
        calendar.add(Calendar.DATE, days);
        newTimestamp = calendar.getTimeInMillis();

        return newTimestamp;
    }

    /**
     * @param timestamp 原时间戳,单位为毫秒
     * @param weeks     +weeks周
     * @return 新的时间戳, 单位为毫秒
     * @description 加减周数
     */
    public static long addTimestampsByWeek(long timestamp, int weeks) {
        long newTimestamp;
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        //处理周数
        calendar.add(Calendar.WEEK_OF_YEAR, weeks);

        newTimestamp = calendar.getTimeInMillis();
        return newTimestamp;
    }

    /**
     * @param timestamp 原时间戳,单位为毫秒
     * @param months    +month月
     * @return 新的时间戳, 单位为毫秒
     * @description 加减月份
     */
    public static long addTimestampsByMonth(long timestamp, int months) {
        long newTimestamp;
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        // Adding months clamps the day of month: 31 January plus 1 month gives 28 or 29 February.
        calendar.setTime(date);

        //处理月份
        calendar.add(Calendar.MONTH, months);

        newTimestamp = calendar.getTimeInMillis();
        return newTimestamp;
    }

    /**
     * @param timestamp 原时间戳 毫秒
     * @param years     +years年
     * @return 返回毫秒的时间戳
     * @description add timestamp by years
     */
    public static long addTimestampsByYear(long timestamp, int years) {
        long newTimestamp = 0;
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding one year to 29 February clamps to 28 February.
        calendar.add(Calendar.YEAR, years);
        newTimestamp = calendar.getTimeInMillis();

        return newTimestamp;
    }

    /**
     * @param timestamp 目标时间戳, 单位为毫秒
     * @return 对应周的每天的时间戳
     * @description 得到周数据的所有天的时间戳
     */
    public static long[] getAll7DaysStartStamps(final Long timestamp) {
        //将时间戳精确至正常天开头

        long newTimestamp = getDayStartTimestamp(timestamp);

        Date date = new Date(newTimestamp);
        Calendar calendar = Calendar.getInstance();
        // The week start must be set before setTime and before DAY_OF_WEEK is set, so that setting
        // DAY_OF_WEEK resolves inside the week that holds the input day.
        String lang = Locale.getDefault().getLanguage();

        if (lang.equals("es") || lang.equals("ru")) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        }

        calendar.setTime(date);

        long[] listerTimer = new long[7];

        if (lang.equals("es") || lang.equals("ru")) {
            // Moves to the first day of that week: with a Sunday start, Wednesday 5 Aug 2015 goes
            // to Sunday 2 Aug.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.MONDAY);
        } else {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.SUNDAY);
        }

        for (int i = 0; i < 7; i++) {
            //保证传入的为整数
            listerTimer[i] = getConstantDate(calendar.getTimeInMillis() / 1000, FORMAT_YMD);
            calendar.add(Calendar.DATE, 1);
            LogUtil.i(TAG, "getAll7DaysStartStamps date : " + new SimpleDateFormat("yyyy-MM-dd-HH:mm:SS").format(new Date(calendar.getTimeInMillis())));
        }

        return listerTimer;
    }

    /**
     * Uses the same week layout as getAll7DaysStartStamps. Starting from 23:59:59 changes only the
     * time of day, and each entry is reduced to yyyyMMdd, so the array holds the same seven date
     * numbers.
     */
    public static long[] getAll7DaysEndStamps(final Long timestamp) {
        //将时间戳精确至正常天结尾

        long newTimestamp = getDayEndTimestamp(timestamp);

        Date date = new Date(newTimestamp);
        Calendar calendar = Calendar.getInstance();

        LogUtil.i(TAG, "getAll7DaysEndStamps =" + timestamp);

        String lang = Locale.getDefault().getLanguage();

        if (lang.equals("es") || lang.equals("ru")) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        }

        calendar.setTime(date);

        long[] listerTimer = new long[7];

        if (lang.equals("es") || lang.equals("ru")) {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.MONDAY);
        } else {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.SUNDAY);
        }

        for (int i = 0; i < 7; i++) {
            //保证传入的为整数
            listerTimer[i] = getConstantDate(calendar.getTimeInMillis() / 1000, FORMAT_YMD);
            calendar.add(Calendar.DATE, 1);
            LogUtil.i(TAG, "getAll7DaysEndStamps date : " + new SimpleDateFormat("yyyy-MM-dd-HH:mm:SS").format(new Date(calendar.getTimeInMillis())));
        }

        return listerTimer;
    }

    /**
     * @param timestamp 需要获取周数据的月份
     * @return 新的时间戳, 单位为毫秒
     * @description 得到月所有周时间戳
     */
    public static long[] getAllWeekStartInMonth(final long timestamp) {
        long newTimestamp = timestamp;
        Date date = new Date(newTimestamp);
        Calendar calendar = Calendar.getInstance();

        String lang = Locale.getDefault().getLanguage();

        if (lang.equals("es") || lang.equals("ru")) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        }

        calendar.setTime(date);
        // The number of week rows the month spans under the chosen week start. For example, with a
        // Sunday start and a first week of at least one day, August 2015 (1 Aug is a Saturday, 31
        // Aug a Monday) spans 6.
        int count = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        long[] listerTimer = new long[count];

        for (int i = 1; i <= count; i++) {
            // Week i is picked, then DAY_OF_WEEK selects its first day, which can fall in the
            // previous month; week 1 of August 2015 starts on 26 July with a Sunday start.
            calendar.set(Calendar.WEEK_OF_MONTH, i);
            LogUtil.i(TAG, "getAllWeekStartInMonth = " + calendar.getTimeInMillis());

            if (lang.equals("es") || lang.equals("ru")) {
                calendar.set(Calendar.DAY_OF_WEEK, calendar.MONDAY);
            } else {
                calendar.set(Calendar.DAY_OF_WEEK, calendar.SUNDAY);
            }

            {
                // The day start in seconds is reduced to a yyyyMMdd number, for example 20150726.
                listerTimer[i - 1] = getConstantDate(getDayStartTimestamp(calendar.getTimeInMillis()) / 1000, FORMAT_YMD);
                LogUtil.i(TAG, "getAllWeekStartInMonthcount" + count + " date : " + getDate(getDayStartTimestamp(calendar.getTimeInMillis())));
            }

            // Resets to the input date so the next week index is resolved within the same month
            // and not from the day just chosen.
            calendar.setTime(date);
        }
        return listerTimer;
    }

    public static long[] getAllWeekEndInMonth(final long timestamp) {
        long newTimestamp = timestamp;
        Date date = new Date(newTimestamp);
        Calendar calendar = Calendar.getInstance();

        String lang = Locale.getDefault().getLanguage();

        if (lang.equals("es") || lang.equals("ru")) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        }

        calendar.setTime(date);
        int count = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        long[] listerTimer = new long[count];

        for (int i = 1; i <= count; i++) {
            calendar.set(Calendar.WEEK_OF_MONTH, i);
            if (lang.equals("es") || lang.equals("ru")) {
                // The last day of week i is Sunday when weeks start on Monday and Saturday
                // otherwise. The last week can end in the next month, such as 5 September 2015 for
                // the sixth week of August.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.SUNDAY);
            } else {
                calendar.set(Calendar.DAY_OF_WEEK, calendar.SATURDAY);
            }
            listerTimer[i - 1] = getConstantDate(getDayEndTimestamp(calendar.getTimeInMillis()) / 1000, FORMAT_YMD);
            LogUtil.i(TAG, "getAllWeekEndInMonthcount" + count + " date : " + getDate(getDayStartTimestamp(calendar.getTimeInMillis())));
            calendar.setTime(date);
        }
        return listerTimer;
    }

    /**
     * @param timestamp 需要获取月数据的年份
     * @return 每月开头时间戳数组
     * @description 得到某一年的所有月开头时间戳
     */
    public static long[] getAllMonthStartInYear(final long timestamp) {
        //准确至每月第一天零点的时间戳
        long newTimestamp = getMonthStartTimestamp(timestamp);
        Date date = new Date(newTimestamp);
        // Locale.CHINA only changes week rules, which this loop does not read.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        calendar.setTime(date);
        long[] listerTimer = new long[12];

        for (int i = 0; i < 12; i++) {

            // Setting MONTH keeps day 1 and the input's year, giving 20150101 to 20151201 for any
            // 2015 input; the add that follows is overridden by the next pass's set within the
            // same year.
            calendar.set(Calendar.MONTH, i);
            listerTimer[i] = getConstantDate(calendar.getTimeInMillis() / 1000, FORMAT_YMD);
            calendar.add(Calendar.MONTH, 1);
        }

        return listerTimer;
    }

    public static long[] getAllMonthEndInYear(final long timestamp) {
        long newTimestamp = timestamp;
        Date date = new Date(newTimestamp);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        long[] listerTimer = new long[12];
        for (int i = 0; i < 12; i++) {
            // The first pass sets January, where any input day fits. Each later pass starts from
            // the previous month's last day, clamped by add(MONTH, 1), so 31 January becomes 28
            // February before the set.
            calendar.set(Calendar.MONTH, i);
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            //设置为该月最后一天 23:59:59
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), maxDays, 23, 59, 59);
            // For example 20150131, then 20150228 in a non-leap year.
            listerTimer[i] = getConstantDate(calendar.getTimeInMillis() / 1000, FORMAT_YMD);
            calendar.add(Calendar.MONTH, 1);
        }
        return listerTimer;
    }


    /**
     * @param timestamp 需要获取日期的时刻
     * @return 该天开头的时间戳, 单位为毫秒
     * @description 获取日期开头的时间戳
     */
    public static long getDayStartTimestamp(long timestamp) {
        long newTimestamp = 0;
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), 0, 0, 0);
        // set(year, month, day, h, m, s) leaves the milliseconds in place, so they are cleared
        // here to land exactly on 00:00:00.000.
        calendar.set(Calendar.MILLISECOND, 0);
        newTimestamp = calendar.getTimeInMillis();
        return newTimestamp;
    }

    /**
     * @param timestamp 需要获取日期的时刻
     * @return 该天开头的时间戳, 单位为毫秒
     * @description 获取日期开头的时间戳
     */
    public static long getDayStartTimestamp(long timestamp, TimeZone timeZone) {
        long newTimestamp = 0;
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // setTime before setTimeZone keeps the instant, so the fields read next are local to the
        // given zone; the result keeps the input's millisecond part.
        calendar.setTimeZone(timeZone);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), 0, 0, 0);
        newTimestamp = calendar.getTimeInMillis();
        return newTimestamp;
    }

    /**
     * @param timestamp 需要获取日期的时刻
     * @return 该天结束时时间戳(23:59:59), 单位为毫秒
     * @description 获取日期结尾的时间戳
     */
    public static long getDayEndTimestamp(long timestamp) {
        long newTimestamp = 0;
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Moves to 23:59:59 of the same local day; the input's millisecond part stays.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), 23, 59, 59);
        newTimestamp = calendar.getTimeInMillis();
        return newTimestamp;
    }

    /**
     * @param timestamp 需要获取月的零点时刻
     * @return 该月开头的时间戳(以月第一天 0:0:0开始), 单位为毫秒
     * @description 获取月开头的时间戳(以月第一天 0:0:0开始)
     */
    public static long getMonthStartTimestamp(final Long timestamp) {
        // Unboxing the Long throws NullPointerException when it is null; the result keeps the
        // input's millisecond part.
        long newTimestamp = 0;
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                1, 0, 0, 0);
        newTimestamp = calendar.getTimeInMillis();
        return newTimestamp;
    }

    /**
     * @param timestamp :  需要格式化的时间戳
     * @param format    :   "MM:yy"
     * @return 如: "09:16"
     * @description 按某个格式格式化时间
     */
    public static String formatDate(long timestamp, String format) {
        Date date = new Date(timestamp);
        // Formats in the default locale and time zone, for example "MM:yy" gives "09:16".
        @SuppressLint("SimpleDateFormat") SimpleDateFormat mDateFormat = new SimpleDateFormat(format);
        String result = mDateFormat.format(date);
        return result;
    }

    /**
     * @param timestampStart 开始日期
     * @param timestampEnd   结束日期
     * @return 按语言返回开始日期到结束日期的格式, 例如 “< 2015 8月 3 - 9 >”
     * @description 时刻戳返回开始日期到结束日期的格式
     */
    public static String formatDate(long timestampStart, long timestampEnd) {
        // Both arguments are yyyyMMdd numbers. es shows the day first in brackets, ru shows the
        // day first without brackets, and other languages show the year first. Across years, es
        // and ru show startYear after the start date and endYear after the end date.
        Date startDate = getDateByPattern(timestampStart, FORMAT_YMD);
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(startDate);
        Date endDate = getDateByPattern(timestampEnd, FORMAT_YMD);
        LogUtil.i(TAG, "formatDate" + startDate.getTime());
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(endDate);

        // Calendar.MONTH is 0-based, matching MONTH_FLAG's index.
        int startYear = calendarStart.get(Calendar.YEAR);
        int startMonth = calendarStart.get(Calendar.MONTH);
        int startDay = calendarStart.get(Calendar.DAY_OF_MONTH);
        int endYear = calendarEnd.get(Calendar.YEAR);
        int endMonth = calendarEnd.get(Calendar.MONTH);
        int endDay = calendarEnd.get(Calendar.DAY_OF_MONTH);

        if (startYear == endYear) {
            if (startMonth == endMonth) {
                // When start equals end, a single date is shown, for example "< 2015 " +
                // MONTH_FLAG[7] + " 3 >" for 20150803 in a language other than es or ru.
                if (startDay == endDay) {
                    if (Locale.getDefault().getLanguage().equals("es")) {
                        return "< " + startDay + " " + MONTH_FLAG[startMonth] + " " + startYear + " >";
                    } else if (Locale.getDefault().getLanguage().equals("ru")) {
                        return startDay + " " + MONTH_FLAG[startMonth] + " " + startYear;
                    } else {
                        return "< " + startYear + " " + MONTH_FLAG[startMonth] + " " + startDay + " >";
                    }
                }
                if (Locale.getDefault().getLanguage().equals("es")) {
                    return "< " + startDay + " - " + endDay + " " + MONTH_FLAG[startMonth] + " " + startYear + " >";
                } else if (Locale.getDefault().getLanguage().equals("ru")) {
                    return startDay + " - " + endDay + " " + MONTH_FLAG[startMonth] + " " + startYear;
                } else {
                    // For 20150803 and 20150809 in English this gives "< 2015 " + MONTH_FLAG[7] +
                    // " 3 - 9 >".
                    return "< " + startYear + " " + MONTH_FLAG[startMonth] + " " + startDay + " - " + endDay + " >";
                }
            } else {
                if (Locale.getDefault().getLanguage().equals("es")) {
                    return "< " + startDay + MONTH_FLAG[startMonth] + "  - " + endDay + " " + MONTH_FLAG[endMonth] + " " + startYear + " >";
                } else if (Locale.getDefault().getLanguage().equals("ru")) {
                    return startDay + MONTH_FLAG[startMonth] + "  - " + endDay + " " + MONTH_FLAG[endMonth] + " " + startYear;
                } else {
                    return "< " + startYear + " " + MONTH_FLAG[startMonth] + " " + startDay + " - " + MONTH_FLAG[endMonth] + " " + endDay + " >";
                }
            }
        } else {
            if (Locale.getDefault().getLanguage().equals("es")) {
                return "< " + startDay + MONTH_FLAG[startMonth] + " " + startYear + "  - " + endDay + " " + MONTH_FLAG[endMonth] + " " + endYear + " >";
            } else if (Locale.getDefault().getLanguage().equals("ru")) {
                return startDay + MONTH_FLAG[startMonth] + " " + startYear + "  - " + endDay + " " + MONTH_FLAG[endMonth] + " " + endYear;
            } else {
                return "< " + startYear + " " + MONTH_FLAG[startMonth] + " " + startDay + " - " + endYear + " " + MONTH_FLAG[endMonth] + " " + endDay + " >";
            }
        }
    }

    /**
     * @param timestamp 需求一天的时间戳
     * @return 单位为秒的每小时开始时间戳数组
     */
    public static long[] getAllHourStartInDay(final long timestamp) {

        Date date = new Date(getDayStartTimestamp(timestamp));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The highest hour index, 23, so after the increment below the array holds 24 entries.
        int totalHour = calendar.getActualMaximum(Calendar.HOUR_OF_DAY);
        LogUtil.i(TAG, totalHour + "totalHour");

        //最大小时数从0开始计，需要多加一个小时的时间戳
        totalHour++;
        long[] listerTimer = new long[totalHour];

        for (int i = 0; i < totalHour; i++) {
            // Stored in seconds, one per hour from the day's 00:00 onward.
            listerTimer[i] = (calendar.getTimeInMillis() / 1000);

            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return listerTimer;
    }

    /**
     * A yyyy-MM-dd string in the default zone, used for logs above.
     */
    public static String getDate(final long timestamp) {

        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
    }

    /**
     * @param timestamp 日期, 格式为yyyyMMdd
     * @return 是否为当前月
     * @description 判断是否为当前月
     */
    public static boolean isCurrentMonth(long timestamp) {
        Calendar calendarNew = Calendar.getInstance();
        // The input is a yyyyMMdd number, such as 20150803, and is compared against today's year
        // and month.
        calendarNew.setTime(getDateByPattern(timestamp, FORMAT_YMD));
        Calendar calendarNow = Calendar.getInstance();
        return calendarNew.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)
                && calendarNew.get(Calendar.MONTH) == calendarNow.get(Calendar.MONTH);
    }

    /**
     * 判断是否为当周
     *
     * @param timestamp
     * @return
     */
    public static boolean isCurrentWeek(long timestamp) {
        Calendar d = Calendar.getInstance();
        Date date = getDateByPattern(timestamp, FORMAT_YMD);
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("es") || lang.equals("ru")) {
            d.setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            d.setFirstDayOfWeek(Calendar.SUNDAY);
        }
        // Input is a yyyyMMdd number. Both calendars use the same first day, and the first days of
        // their weeks are compared by YEAR and DAY_OF_YEAR.
        d.setTime(date);
        Calendar current = Calendar.getInstance();
        if (lang.equals("es") || lang.equals("ru")) {
            current.setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            current.setFirstDayOfWeek(Calendar.SUNDAY);
        }
        current.setTime(new Date());
        LogUtil.i(TAG, "isCurrentWeek = current " + current.getTimeInMillis() + " d = " + d.getTimeInMillis());
        LogUtil.i(TAG, "d.week = " + d.get(Calendar.WEEK_OF_YEAR) + "current.week = " + current.get(Calendar.WEEK_OF_YEAR));
        // Both dates move to the first day of their own week. With a Sunday start, 20150805
        // becomes 2 Aug, and it matches only while today falls between 2 and 8 Aug.
        d.set(Calendar.DAY_OF_WEEK, d.getFirstDayOfWeek());
        current.set(Calendar.DAY_OF_WEEK, current.getFirstDayOfWeek());
        if (d.get(Calendar.YEAR) != current.get(Calendar.YEAR)) {
            return false;
        } else if (d.get(Calendar.DAY_OF_YEAR) != current.get(Calendar.DAY_OF_YEAR)) {
            return false;
        } else return true;
    }


    /**
     * 判断是否为当天
     *
     * @param timestamp
     * @return
     */
    public static boolean isCurrentDay(long timestamp) {
        // Unlike the month and week checks, this takes a millisecond timestamp, not a yyyyMMdd
        // number.
        Calendar d = Calendar.getInstance();
        d.setTime(new Date(timestamp));
        Calendar current = Calendar.getInstance();
        if (d.get(Calendar.YEAR) != current.get(Calendar.YEAR)) {
            return false;
        } else if (d.get(Calendar.MONTH) != current.get(Calendar.MONTH)) {
            return false;
        } else {
            if (d.get(Calendar.DAY_OF_MONTH) != current.get(Calendar.DAY_OF_MONTH)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * @param timestamp 要获取小时的开始的时间戳,单位为s
     * @return 该小时开始的时间戳，单位为s
     * @description 获取指定开始的小时
     */
    public static long getHourStart(long timestamp) {

        Calendar calendar = Calendar.getInstance();
        // The input is in seconds, so the milliseconds are already zero and only minutes and
        // seconds need clearing.
        calendar.setTime(new Date(timestamp * 1000));
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
        long temp = calendar.getTimeInMillis() / 1000;
        return temp;
    }

    /**
     * 返回该日期指定时分的时间戳, 单位为秒; status为2时取次日
     *
     * @param timestamp
     * @return
     */
    public static long getTimeByParas(long timestamp, int status, int hourOfDay, int minOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp * 1000));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        calendar.set(year, month, day, hourOfDay, minOfDay, 0);
        // Status 2 moves to the next day; a day past the month's end rolls over, so 31 January
        // plus one becomes 1 February. Any other status keeps the same day.
        if (status == 2) {
            calendar.set(Calendar.DAY_OF_MONTH, day + 1);
        }
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * @param timestamp 时间戳,单位为秒
     * @return 根据传入的格式格式化
     */
    public static long getConstantDate(long timestamp, float offset, String format) {
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // The zone is the first one whose current offset equals offset hours, or the default zone
        // when none matches.
        TimeZone targetTimeZone = getTimeZone(offset);
        formatter.setTimeZone(targetTimeZone);

        long newTimestamp = 0;
        try {
            String result = formatter.format(date);
            // Only digit-only patterns parse; for example yyyyMMdd gives 20150803.
            newTimestamp = Long.parseLong(result);
        } catch (Exception e) {
            // On a parse failure the error is logged and 0 is returned.
            LogUtil.e(TAG, e.getMessage());
        }
        return newTimestamp;
    }

    /**
     * @param timestamp 时间戳,单位为秒
     * @return 根据传入的格式格式化
     */
    public static long getConstantDate(long timestamp, String format) {
        // Uses the default zone; the input is in seconds and becomes milliseconds for Date.
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        long newTimestamp = 0;
        try {
            String result = formatter.format(date);
            // A pattern with separators such as "yyyy-MM-dd" cannot be parsed as a long, so the
            // call logs and returns 0.
            newTimestamp = Long.parseLong(result);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return newTimestamp;
    }

    /**
     * @param offset
     * @return
     * @description 根据偏移量获取时区
     */
    public static TimeZone getTimeZone(float offset) {
        String[] timeZoneIds = TimeZone.getAvailableIDs();

        for (String temp : timeZoneIds) {
            TimeZone item = TimeZone.getTimeZone(temp);
            // The offset at the present moment, daylight saving included, not the zone's standard
            // offset.
            int offsetms = item.getOffset(System.currentTimeMillis());
            // Whole minutes divided by 60.0 give hours, so +05:30 becomes 5.5; the first matching
            // ID in list order is returned.
            if (offsetms / 1000 / 60 / 60.0F == offset) {
                return item;
            }
        }
        // Reached when no zone has that offset now, for example 5.3.
        return TimeZone.getDefault();
    }

    /**
     * @param timestamp
     * @param format
     * @return
     * @description 根据传入的格式格式化成时间对象
     */
    public static Date getDateByPattern(long timestamp, String format) {
        // Starts as the current time, which is what the method returns when parsing fails.
        Date date = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // The number's digits are read with the pattern in the default zone, so 20150803 with
            // yyyyMMdd gives 3 Aug 2015 00:00 local time.
            date = sdf.parse(String.valueOf(timestamp));
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            return date;
        }
    }

    /**
     * @param timestamp
     * @return
     * @description 获取时间点
     */
    public static int getHour(long timestamp) {
        // The input is a yyyyMMddHH number, so 2015080314 gives 14.
        Date date = getDateByPattern(timestamp, FORMAT_YMDH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 根据当前时间戳 时间戳返回时间偏移量 附带自身的时区
     * 默认当前时间段无夏令时
     *
     * @param timestamp 当前时间戳
     * @return
     */
    public static int getTimestampOffset(long timestamp, String zoneS) {
        //获取时区
        TimeZone targetZone = null;
        /**
         * 优先根据存储时区获取数据
         * 否则使用手机当前的时区获取数据
         */
        if (!TextUtil.isEmpty(zoneS)) {
            // zoneS is an hour count as text, such as "8" or "5.5"; text that is not a number
            // throws NumberFormatException, which is not caught here.
            targetZone = getTimeZone(Float.parseFloat(zoneS));
        } else {
            // Without a stored zone, the value from TimeUtil.getCurrentTimeZone() is turned into
            // text and parsed as hours.
            targetZone = getTimeZone(Float.parseFloat(String.valueOf(TimeUtil.getCurrentTimeZone())));
        }

        Calendar calendar = Calendar.getInstance();
        Date date = new Date(timestamp * 1000);

        calendar.setTime(date);
        calendar.setTimeZone(targetZone);
        //直接将结果的Millis转成24h制 可能存在夏令时问题
        long startTimestamp = getDayStartTimestamp(timestamp * 1000 + ONE_THIRD_OF_DAY, targetZone);

        // Minutes since 16:00 of the previous day in the target zone. For 23:30 on 3 Aug, adding
        // eight hours gives 07:30 on 4 Aug, whose day start minus eight hours is 16:00 on 3 Aug,
        // giving 450. A time of 10:00 on 4 Aug gives 1080.
        int offset = (int) ((calendar.getTimeInMillis() - (startTimestamp - ONE_THIRD_OF_DAY)) / 1000 / 60);

        return offset;
    }


    /**
     * 根据position获取
     *
     * @param position
     * @param timestamp
     * @param format
     * @return
     */
    public static long getDateByPosition(int position, long timestamp, String format) {
        // The inverse of getPositionByDate: position counts minutes from 16:00 before the yyyyMMdd
        // day. Day 20150804 with position 450 and pattern yyyyMMddHHmm gives 201508032330.
        Date date = getDateByPattern(timestamp, FORMAT_YMD);
        return getConstantDate(
                (getDayStartTimestamp(date.getTime()) - ONE_THIRD_OF_DAY + position * 60 * 1000L) / 1000, format);
    }

    /**
     * 获取对应的position
     *
     * @param timestamp
     * @param des
     * @return
     */
    public static int getPositionByDate(long timestamp, long des) {
        LogUtil.i(TAG, "getPositionByDate date = " + timestamp + " des= " + des);
        // Zero is returned at once, without parsing.
        if (des == 0) return 0;
        Date date = getDateByPattern(timestamp, FORMAT_YMD);
        // des is a yyyyMMddHHmm number, and the date is a yyyyMMdd number whose window starts
        // eight hours before its midnight.
        Date date1 = getDateByPattern(des, FORMAT_YMD + "HHmm");
        long base = date.getTime() - ONE_THIRD_OF_DAY;
        // For example date 20150804 and des 201508032330 give 450; a des before 16:00 of the
        // previous day gives a negative count.
        return (int) ((date1.getTime() - base) / 60 / 1000);
    }

    /**
     * 格式化时间
     *
     * @param timestamp
     * @param format
     * @return
     */
    public static String formatDateOffset(long timestamp, String format) {
        // The input is a yyyyMMddHHmm number, reformatted with the given pattern in the default
        // zone.
        Date date = getDateByPattern(timestamp, FORMAT_YMD + "HHmm");
        return new SimpleDateFormat(format).format(date);
    }

    public static String formatDateByPattern(String pattern, long timestamp) {
        // The input is a yyyyMMdd number, so fields below the day format as midnight.
        return new SimpleDateFormat(pattern).format(getDateByPattern(timestamp, FORMAT_YMD));
    }
}
