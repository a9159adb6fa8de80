/*
 * Opens a time picker preset to an alarm's hour and minute and passes the chosen time to the
 * caller's listener.
 */
package com.cyrero.movebond.bleTask.clock;

import android.app.FragmentManager;

import com.cyrero.movebond.bleTask.clock.provider.Alarm;
import com.android.datetimepicker.time.TimePickerDialog;

public class AlarmUtils {
    /**
     * Shows time picker to set alarm time
     */
    public static void showTimeEditDialog(FragmentManager manager,
                                          Alarm alarm, TimePickerDialog.OnTimeSetListener onTimeSetListener, boolean is24Hours) {
        int hour, minute;
        // A null alarm starts the picker at 0:00.
        if (alarm == null) {
            hour = 0;
            minute = 0;
        } else {
            hour = alarm.hour;
            minute = alarm.minutes;
        }

        TimePickerDialog dialog = TimePickerDialog.newInstance(onTimeSetListener, hour,
                minute, is24Hours  );

        dialog.show(manager, null);
    }

}
