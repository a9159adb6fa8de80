/*
 * Holds one alarm of the alarm provider and converts it between cursor rows, Parcels and
 * ContentValues. The static methods query, count, add, update and delete rows under CONTENT_URI
 * through a ContentResolver, each reading with the same projection and sort order.
 * createInstanceAfter turns the stored hour, minutes and repeat days into the next ring time after
 * a given moment.
 */
package com.cyrero.movebond.bleTask.clock.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One alarm of the alarm provider: time, repeat days, label and switches.
 */
public final class Alarm implements Parcelable, ClockContract.AlarmsColumns {

    /**
     * Marks an alarm that has not been stored; updateAlarm and deleteAlarm refuse it, and addAlarm
     * replaces it with the provider's id.
     */
    public static final long INVALID_ID = -1;

    /** Earliest time first, then oldest alarm first. */
    private static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + ", " + _ID;

    /**
     * The order of this projection fixes the index constants below; a new column must be appended
     * here and given a matching index.
     */
    private static final String[] QUERY_COLUMNS = {
            _ID, HOUR, MINUTES, DAYS_OF_WEEK, ENABLED, LABEL, RINGTONE, DELETE_AFTER_USE,
            SMART_ALARM_ENABLE};

    /**
     * Positions within QUERY_COLUMNS, read by the Cursor constructor; a cursor built with another
     * projection would read the wrong columns.
     */
    private static final int ID_INDEX = 0;
    private static final int HOUR_INDEX = 1;
    private static final int MINUTES_INDEX = 2;
    private static final int DAYS_OF_WEEK_INDEX = 3;
    private static final int ENABLED_INDEX = 4;
    private static final int LABEL_INDEX = 5;
    private static final int RINGTONE_INDEX = 6;
    private static final int DELETE_AFTER_USE_INDEX = 7;
    private static final int SMART_ALARM_ENABLE_INDEX = 8;

    public long id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    public String label;
    public Uri alert;
    public boolean deleteAfterUse;
    public boolean smart_alarm_enable;

    public Alarm() {
        this(0, 0);
    }

    /**
     * An alarm that is not stored yet: disabled, no repeat days, empty label and no ringtone.
     */
    public Alarm(int hour, int minutes) {
        this.id = INVALID_ID;
        this.hour = hour;
        this.minutes = minutes;
        this.daysOfWeek = new DaysOfWeek(0);
        this.label = "";
    }

    /**
     * Expects a cursor on a row of the QUERY_COLUMNS projection; a NULL label becomes "" and a
     * NULL ringtone leaves alert null.
     */
    public Alarm(Cursor c) {
        id = c.getLong(ID_INDEX);
        enabled = c.getInt(ENABLED_INDEX) == 1;
        hour = c.getInt(HOUR_INDEX);
        minutes = c.getInt(MINUTES_INDEX);
        daysOfWeek = new DaysOfWeek(c.getInt(DAYS_OF_WEEK_INDEX));
        label = c.isNull(LABEL_INDEX) ? "" : c.getString(LABEL_INDEX);
        alert = c.isNull(RINGTONE_INDEX) ? null : Uri.parse(c.getString(RINGTONE_INDEX));
        deleteAfterUse = c.getInt(DELETE_AFTER_USE_INDEX) == 1;
        smart_alarm_enable = c.getInt(SMART_ALARM_ENABLE_INDEX) == 1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two methods must change
     * together.
     */
    Alarm(Parcel p) {
        id = p.readLong();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        label = p.readString();
        // Uri's class loader is passed so the Parcel can rebuild the Uri object.
        alert = p.readParcelable(Uri.class.getClassLoader());
        deleteAfterUse = p.readInt() == 1;
        smart_alarm_enable = p.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.getBitSet());
        p.writeString(label);
        p.writeParcelable(alert, flags);
        p.writeInt(deleteAfterUse ? 1 : 0);
        p.writeInt(smart_alarm_enable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    private static ContentValues createContentValues(Alarm alarm) {
        // The id is left out, so on insert the provider assigns it and on update the row is chosen
        // by the URI.
        ContentValues values = new ContentValues(8);
        values.put(ENABLED, alarm.enabled ? 1 : 0);
        values.put(HOUR, alarm.hour);
        values.put(MINUTES, alarm.minutes);
        values.put(DAYS_OF_WEEK, alarm.daysOfWeek.getBitSet());
        // A null label is stored as "", matching what the Cursor constructor reads back.
        values.put(LABEL, alarm.label == null ? "" : alarm.label);
        values.put(RINGTONE, alarm.alert == null ? null : alarm.alert.toString());
        values.put(DELETE_AFTER_USE, alarm.deleteAfterUse ? 1 : 0);
        values.put(SMART_ALARM_ENABLE, alarm.smart_alarm_enable ? 1 : 0);
        return values;
    }

    /**
     * Loader of all alarms for the alarm list, reloaded on every change of the alarms table.
     */
    public static Loader<Cursor> getAlarmsCursorLoader(Context context) {
        return new CursorLoader(context, CONTENT_URI, QUERY_COLUMNS, null, null, DEFAULT_SORT_ORDER);
    }

    /**
     * Returns an empty list when the query gives no cursor; the finally block closes the cursor
     * even if building an Alarm throws.
     */
    public static List<Alarm> getAlarms(ContentResolver cr, String selection, String... selectionArgs) {
        List<Alarm> result = new ArrayList<Alarm>();
        Cursor cursor = cr.query(CONTENT_URI, QUERY_COLUMNS, selection, selectionArgs,
                DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                result.add(new Alarm(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Number of alarms matching the selection.
     */
    private static int count(ContentResolver cr, String selection, String[] selectionArgs) {
        // Asks only for _ID, since only the row count is needed.
        Cursor cursor = cr.query(CONTENT_URI, new String[]{_ID}, selection, selectionArgs, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Number of all alarms.
     */
    public static int queryAllAlarm(ContentResolver cr) {
        return count(cr, null, null);
    }

    /**
     * Number of alarms switched on.
     */
    public static int queryAlarm(ContentResolver cr) {
        return count(cr, ENABLED + "=?", new String[]{"1"});
    }

    /**
     * Stores a new alarm and returns it with its new id.
     */
    public static Alarm addAlarm(ContentResolver cr, Alarm alarm) {
        Uri uri = cr.insert(CONTENT_URI, createContentValues(alarm));
        // The new id is the last path segment of the URI the insert returns, and it is written
        // into the passed alarm itself.
        alarm.id = ContentUris.parseId(uri);
        return alarm;
    }

    public static boolean updateAlarm(ContentResolver cr, Alarm alarm) {
        if (alarm.id == INVALID_ID) {
            return false;
        }
        // True only when exactly one row changed; an id whose row no longer exists gives false.
        return cr.update(ContentUris.withAppendedId(CONTENT_URI, alarm.id),
                createContentValues(alarm), null, null) == 1;
    }

    public static boolean deleteAlarm(ContentResolver cr, long alarmId) {
        if (alarmId == INVALID_ID) {
            return false;
        }
        return cr.delete(ContentUris.withAppendedId(CONTENT_URI, alarmId), null, null) == 1;
    }

    /**
     * The band has rung and closed the alarm at hour:minutes: one-shot alarms at that time get
     * the given enabled value (0 switches them off); repeating alarms ring again and stay as they
     * are.
     */
    public static void updateClosedAlarm(ContentResolver cr, int hour, int minutes, int enabled) {
        ContentValues values = new ContentValues(1);
        values.put(ENABLED, enabled);
        // DAYS_OF_WEEK=0 limits the update to one-shot alarms, and every one-shot alarm at that
        // hour and minute changes, not just one id.
        cr.update(CONTENT_URI, values, HOUR + "=? AND " + MINUTES + "=? AND " + DAYS_OF_WEEK + "=0",
                new String[]{Integer.toString(hour), Integer.toString(minutes)});
    }

    /**
     * The first ring of this alarm after the given time.
     */
    public AlarmInstance createInstanceAfter(Calendar time) {
        // Works on a clone so the caller's Calendar keeps its value.
        Calendar next = (Calendar) time.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minutes);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // An alarm exactly at the given time also moves on a day; at 07:30 an alarm set for 07:00
        // first lands on the next day's 07:00.
        if (!next.after(time)) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Then pushes the date forward by however many days DaysOfWeek reports until the next
        // repeat day.
        next.add(Calendar.DAY_OF_YEAR, daysOfWeek.getDistanceToNextDay(next));
        return new AlarmInstance(next, id);
    }
}
