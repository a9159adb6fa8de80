/*
 * Tests AlarmActivity's add and edit flow against the alarm provider. Every change goes through
 * the TimePicker inside the latest AlertDialog. findTimePicker walks the dialog's view tree to
 * find it. pick sets the time, presses the positive button and polls Alarm.getAlarms until the
 * first alarm has the chosen minute. The test adds an alarm, waits for the list to show its row,
 * then taps that row's clock to edit it.
 */
package com.cyrero.movebond.models.moveband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.clock.provider.Alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * Depth-first search in child order. Returns the first TimePicker found, or null if the tree
     * holds none.
     */
    private static TimePicker findTimePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimePicker found = findTimePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // picks a time in the open time picker and waits for the alarm provider to hold it
    @SuppressWarnings("deprecation")
    private static Alarm pick(AlarmActivity activity, int hour, int minute) throws InterruptedException {
        // Idling runs the work posted by the click, so the dialog exists before
        // getLatestAlertDialog is called.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = findTimePicker(dialog.getWindow().getDecorView());
        // setCurrentHour and setCurrentMinute are deprecated, which is why pick carries the
        // SuppressWarnings annotation.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<Alarm> alarms = Alarm.getAlarms(activity.getContentResolver(), null);
        // Up to 100 waits of 50 ms (5 s). Matching on the minute also separates an edit from the
        // old value: the edit to 7:30 waits until 45 has become 30.
        for (int i = 0; i < 100 && (alarms.isEmpty() || alarms.get(0).minutes != minute); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            alarms = Alarm.getAlarms(activity.getContentResolver(), null);
        }
        // Exactly one alarm must exist, so the edit has to change the alarm in place rather than
        // add a second one.
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    // the add button's time picker makes a new enabled alarm; a row's time opens it again to change it
    @Test
    public void pickedTimeSetsAlarm() throws InterruptedException {
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        activity.findViewById(R.id.add_alarm_imgbtn).performClick();
        Alarm alarm = pick(activity, 6, 45);
        assertEquals(6, alarm.hour);
        assertTrue(alarm.enabled);

        ListView list = (ListView) activity.findViewById(R.id.example_lv_list);
        // The list fills after the provider changes, so its first row is waited for in the same
        // way as the alarm.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.getChildAt(0).findViewById(R.id.digital_clock).performClick();
        alarm = pick(activity, 7, 30);
        assertEquals(7, alarm.hour);
        assertEquals(30, alarm.minutes);
    }
}
