// Stands in for datetimepicker's TimePickerDialog: a dialog fragment around RadialPickerLayout that reports the time picked.
package com.android.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Builds a plain AlertDialog with OK and Cancel around the picker, where the library lays out its
 * own header and buttons. OK reports the picked time and Cancel reports nothing.
 */
public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

    private OnTimeSetListener mCallback;
    private RadialPickerLayout mTimePicker;

    /**
     * The callback used to say the user is done picking a time, or cleared it.
     */
    public interface OnTimeSetListener {

        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);

        void onTimeCleared(RadialPickerLayout view);
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback,
            int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR_OF_DAY, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mTimePicker = new RadialPickerLayout(getActivity());
        mTimePicker.initialize(args.getInt(KEY_HOUR_OF_DAY), args.getInt(KEY_MINUTE),
                args.getBoolean(KEY_IS_24_HOUR_VIEW));
        return new AlertDialog.Builder(getActivity())
                .setView(mTimePicker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onTimeSet(mTimePicker, mTimePicker.getHours(), mTimePicker.getMinutes());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
