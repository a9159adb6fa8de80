/*
 * Maps one row of the alarm instances table to an object and back. The Calendar constructor builds
 * an unsaved instance, addInstance inserts it and fills in its row id, and getInstancesByAlarmId
 * reads rows back through the cursor constructor. The cursor constructor reads columns by fixed
 * position, so it depends on cursors queried with QUERY_COLUMNS in exactly that order.
 */
package com.cyrero.movebond.bleTask.clock.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The next ring of an alarm: its date and time. mMonth runs from 0 to 11.
 */
public final class AlarmInstance implements ClockContract.InstancesColumns {

    private static final String[] QUERY_COLUMNS = {
            _ID, YEAR, MONTH, DAY, HOUR, MINUTES, ALARM_ID};

    /**
     * Positions of the columns in QUERY_COLUMNS; changing the array's order requires changing
     * these to match.
     */
    private static final int ID_INDEX = 0;
    private static final int YEAR_INDEX = 1;
    private static final int MONTH_INDEX = 2;
    private static final int DAY_INDEX = 3;
    private static final int HOUR_INDEX = 4;
    private static final int MINUTES_INDEX = 5;
    private static final int ALARM_ID_INDEX = 6;

    public long mId;
    public int mYear;
    public int mMonth;
    public int mDay;
    public int mHour;
    public int mMinute;
    public long mAlarmId;

    public AlarmInstance(Calendar calendar, long alarmId) {
        // -1 marks an instance not yet stored; addInstance replaces it with the provider's row id.
        mId = -1;
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
        mAlarmId = alarmId;
    }

    public AlarmInstance(Cursor c) {
        mId = c.getLong(ID_INDEX);
        mYear = c.getInt(YEAR_INDEX);
        mMonth = c.getInt(MONTH_INDEX);
        mDay = c.getInt(DAY_INDEX);
        mHour = c.getInt(HOUR_INDEX);
        mMinute = c.getInt(MINUTES_INDEX);
        mAlarmId = c.getLong(ALARM_ID_INDEX);
    }

    private static ContentValues createContentValues(AlarmInstance instance) {
        // The id is left out so the database assigns it on insert; the other six columns fill the
        // capacity given here.
        ContentValues values = new ContentValues(6);
        values.put(YEAR, instance.mYear);
        values.put(MONTH, instance.mMonth);
        values.put(DAY, instance.mDay);
        values.put(HOUR, instance.mHour);
        values.put(MINUTES, instance.mMinute);
        values.put(ALARM_ID, instance.mAlarmId);
        return values;
    }

    /**
     * Stores the instance and returns it with its new id.
     */
    public static AlarmInstance addInstance(ContentResolver cr, AlarmInstance instance) {
        Uri uri = cr.insert(CONTENT_URI, createContentValues(instance));
        // parseId reads the last path segment of the returned row URI, so .../alarm_instances/12
        // gives 12.
        instance.mId = ContentUris.parseId(uri);
        return instance;
    }

    /**
     * The instances of one alarm, earliest first.
     */
    public static List<AlarmInstance> getInstancesByAlarmId(ContentResolver cr, long alarmId) {
        List<AlarmInstance> result = new ArrayList<AlarmInstance>();
        // Sorting by year, month, day, hour and minutes in turn puts rows in time order, since
        // each column is a plain number within its range.
        Cursor cursor = cr.query(CONTENT_URI, QUERY_COLUMNS, ALARM_ID + "=?",
                new String[]{Long.toString(alarmId)},
                YEAR + ", " + MONTH + ", " + DAY + ", " + HOUR + ", " + MINUTES);
        // A null cursor from the resolver yields an empty list rather than an error.
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                result.add(new AlarmInstance(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static void deleteAllInstances(ContentResolver cr, long alarmId) {
        cr.delete(CONTENT_URI, ALARM_ID + "=?", new String[]{Long.toString(alarmId)});
    }

    @Override
    public String toString() {
        // Adds 1 to the zero-based month, so March, stored as 2, prints as 3; minutes are not
        // padded, so 7:05 prints as 7:5.
        return "AlarmInstance{id=" + mId + " alarmId=" + mAlarmId + " " + mYear + "/" + (mMonth + 1)
                + "/" + mDay + " " + mHour + ":" + mMinute + "}";
    }
}
