package com.cyrero.movebond.bleTask.clock.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of the app's alarm provider: its authority and the columns of the alarms and
 * instances tables. An instance is the next ring of an alarm on a given day.
 */
public final class ClockContract {

    public static final String AUTHORITY = "com.cyrero.movebond.clock";

    private ClockContract() {
    }

    public interface AlarmsColumns extends BaseColumns {
        String TABLE_NAME = "alarms";
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        String HOUR = "hour";
        String MINUTES = "minutes";
        /** Repeat days bit set, Monday 0x01 to Sunday 0x40. */
        String DAYS_OF_WEEK = "daysofweek";
        String ENABLED = "enabled";
        String LABEL = "label";
        String RINGTONE = "ringtone";
        String DELETE_AFTER_USE = "delete_after_use";
        String SMART_ALARM_ENABLE = "smart_alarm_enable";
    }

    public interface InstancesColumns extends BaseColumns {
        String TABLE_NAME = "alarm_instances";
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        String YEAR = "year";
        /** Month from 0 to 11, as Calendar gives it. */
        String MONTH = "month";
        String DAY = "day";
        String HOUR = "hour";
        String MINUTES = "minutes";
        String ALARM_ID = "alarm_id";
    }
}
