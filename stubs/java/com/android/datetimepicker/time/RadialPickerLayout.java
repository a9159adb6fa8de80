// Stands in for datetimepicker's RadialPickerLayout: the picking view of TimePickerDialog, here holding Android's TimePicker.
package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * Holds Android's TimePicker instead of drawing the library's radial clock face.
 */
@SuppressWarnings("deprecation")
public class RadialPickerLayout extends FrameLayout {

    private final TimePicker mTimePicker;

    public RadialPickerLayout(Context context) {
        super(context);
        mTimePicker = new TimePicker(context);
        addView(mTimePicker);
    }

    public void initialize(int hourOfDay, int minute, boolean is24HourMode) {
        mTimePicker.setIs24HourView(is24HourMode);
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
    }

    public int getHours() {
        return mTimePicker.getCurrentHour();
    }

    public int getMinutes() {
        return mTimePicker.getCurrentMinute();
    }
}
