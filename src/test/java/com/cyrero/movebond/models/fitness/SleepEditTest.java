/*
 * Tests editing a night on the sleep page under Robolectric. Sleep parts are written straight into
 * the content provider, MainActivity is opened on its sleep page, and the edit screen it starts is
 * driven by tapping its hour and minute wheels. Each edit is checked against the times shown after
 * save and the totals the page works out again. The edit screen class depends on the locale, so
 * two tests run again under ru-rRU. Another test feeds a gap to editSleepData, and the last slides
 * the month chart back one month.
 */
package com.cyrero.movebond.models.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.model.Cloud;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.AndroidHost;

/**
 * The sleep day page's edit: bed and wake time picked by tapping the wheels, in Russian (its own screen) and
 * in the default locale; the save's cloud calls go to the stand-in. Also the month page's slide.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepEditTest {
    @Rule
    public final Cloud cloud = new Cloud();

    @Test
    @Config(qualifiers = "ru-rRU")
    public void tappedWheelsSetNightInRussian() throws Exception {
        // Runs the same steps under the Russian qualifier, on whatever edit screen the sleep page
        // opens for that locale.
        tappedWheelsSetNight();
    }

    @Test
    public void tappedWheelsSetNight() throws Exception {
        // A band MAC is stored before the parts are built; CloudURL.USER_ID() and DEVICE_ID()
        // supply the ids each part is tagged with.
        SyncSettingsDataPreference.getInstance(RuntimeEnvironment.getApplication()).setDeviceBandMac("C0:FF:EE:00:00:01");
        // yesterday's night: light 22:40-01:00, deep 01:00-03:00, light 03:00-05:40
        long day = BondDateUtil.getDayStartTimestamp(System.currentTimeMillis() - 24 * 3600000L) / 1000;
        // Minutes from that midnight: -80 reaches back to 22:40 the evening before and 340 gives
        // 05:40; part i spans bounds[i] to bounds[i + 1].
        int[] bounds = {-80, 60, 180, 340};
        List<SportBleEntity> night = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            SportBleEntity part = new SportBleEntity();
            part.setUser_id(CloudURL.USER_ID());
            part.setDevice_id(CloudURL.DEVICE_ID());
            part.setDate(BondDateUtil.getConstantDate(day, "yyyyMMdd"));
            // The middle part is deep sleep; the two outer parts use type 3.
            part.setSleepType(i == 1 ? SportDataDisposeInterface.DEEP_SLEEP_MODE : 3);
            part.setTime_start(BondDateUtil.getConstantDate(day + bounds[i] * 60, "yyyyMMddHHmm"));
            part.setTime_end(BondDateUtil.getConstantDate(day + bounds[i + 1] * 60, "yyyyMMddHHmm"));
            night.add(part);
        }
        // Written in one batch straight to the content resolver, so the page finds the night
        // locally with no band sync.
        SportDataDisposeInterface.bulkInsertSleepDetail(RuntimeEnvironment.getApplication().getContentResolver(), night);

        // the sleep page, swiped back to yesterday, then edit
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fitness_sleep_fl).performClick();
        AndroidHost.settle();
        View chart = main.findViewById(R.id.sleep_day_sbc);
        // A down at x 10 then a move to x 300 is a 290 px drag to the right, the swipe that shows
        // the previous day.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 10, 0));
        TextView bed = main.findViewById(R.id.sleep_bedtime_tv);
        // Seeing 22:40 on the page confirms yesterday's night is shown before edit is pressed.
        Cloud.await(() -> "22:40".equals(bed.getText().toString()));
        main.findViewById(R.id.tv_edit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The edit screen class is read from the started intent rather than named, because the
        // sleep page picks a different class per locale.
        Activity edit = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();

        // bed 22:40 -> 23:30, wake 05:40 -> 04:30
        edit.findViewById(R.id.rl_bedtime).performClick();
        // Settling after each picker opens lets its wheels lay out, since tap needs the wheel's
        // height.
        AndroidHost.settle();
        // Each tap moves a wheel one value. Hour +1 and minute -10 take 22:40 to 23:30; below,
        // hour -1 and minute -10 take 05:40 to 04:30.
        tap(edit.findViewById(R.id.np_hour), 1);
        tap(edit.findViewById(R.id.np_minute), -10);
        edit.findViewById(R.id.rl_wake).performClick();
        AndroidHost.settle();
        tap(edit.findViewById(R.id.np_hour), -1);
        tap(edit.findViewById(R.id.np_minute), -10);
        // The edit screen shows the bed time on a 12-hour clock, so 23:30 appears as 11:30.
        assertTrue(((TextView) edit.findViewById(R.id.tv_bedtime_hour)).getText().toString().startsWith("11:30"));
        assertTrue(((TextView) edit.findViewById(R.id.tv_wake_hour)).getText().toString().startsWith("04:30"));

        edit.findViewById(R.id.tv_save).performClick();
        assertTrue(edit.isFinishing());
        // The save is seen on the page once the bed time there reads 23:30.
        Cloud.await(() -> "23:30".equals(bed.getText().toString()));
        assertEquals("4:30", ((TextView) main.findViewById(R.id.sleep_waketime_tv)).getText().toString());
        // Waking at 04:30 after going to bed at 23:30 is 5 h 0 min of sleep.
        assertEquals("5", ((TextView) main.findViewById(R.id.sleep_total_time_hour_tv)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.sleep_total_time_m_tv)).getText().toString());
    }

    @Test
    public void savedUntouchedKeepsNight() throws Exception {
        Activity edit = openEdit();
        edit.findViewById(R.id.tv_save).performClick();
        assertTrue(edit.isFinishing());
        // Saving without a change keeps 22:40, shown as 10:40 on the 12-hour field.
        assertTrue(((TextView) edit.findViewById(R.id.tv_bedtime_hour)).getText().toString().startsWith("10:40"));
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void savedUntouchedKeepsNightInRussian() throws Exception {
        savedUntouchedKeepsNight();
    }

    @Test
    public void bedtimeInGapStartsAtNextSegment() throws Exception {
        SyncSettingsDataPreference.getInstance(RuntimeEnvironment.getApplication()).setDeviceBandMac("C0:FF:EE:00:00:01");
        // last night: light 22:40-01:00, no data 01:00-02:00, deep 02:00-03:00, light 03:00-05:40; bed edited to 01:30
        long day = BondDateUtil.getDayStartTimestamp(System.currentTimeMillis()) / 1000;
        // Each pair is a part's start and end in minutes from that day start; from 60 to 120 there
        // is no part.
        int[][] parts = {{-80, 60}, {120, 180}, {180, 340}};
        List<SportBleEntity> night = new ArrayList<>();
        for (int[] bounds : parts) {
            SportBleEntity part = new SportBleEntity();
            part.setUser_id(CloudURL.USER_ID());
            part.setDevice_id(CloudURL.DEVICE_ID());
            part.setDate(BondDateUtil.getConstantDate(day, "yyyyMMdd"));
            part.setSleepType(bounds[0] == 120 ? SportDataDisposeInterface.DEEP_SLEEP_MODE : 3);
            part.setTime_start(BondDateUtil.getConstantDate(day + bounds[0] * 60, "yyyyMMddHHmm"));
            part.setTime_end(BondDateUtil.getConstantDate(day + bounds[1] * 60, "yyyyMMddHHmm"));
            night.add(part);
        }
        SportDataDisposeInterface.bulkInsertSleepDetail(RuntimeEnvironment.getApplication().getContentResolver(), night);
        // Bed goes to minute 90 (01:30) and wake stays at 340 (05:40). The bed time lies in the
        // gap, so counting starts at the next part at 02:00: 05:40 - 02:00 = 3 h 40 min, while
        // 1:30 is still shown as the bed time.
        SportDataDisposeInterface.editSleepData(RuntimeEnvironment.getApplication(), day + 90 * 60, day + 340 * 60,
                CloudURL.DEVICE_ID(), CloudURL.USER_ID(), day);

        // the main page, then the sleep page: both count 02:00-05:40
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView fitnessHour = main.findViewById(R.id.fitness_sleephour_tv);
        TextView fitnessMinute = main.findViewById(R.id.fitness_sleepmin_tv);
        Cloud.await(() -> "3".equals(fitnessHour.getText().toString()) && "40".equals(fitnessMinute.getText().toString()));
        main.findViewById(R.id.fitness_sleep_fl).performClick();
        AndroidHost.settle();
        TextView bed = main.findViewById(R.id.sleep_bedtime_tv);
        Cloud.await(() -> "1:30".equals(bed.getText().toString()));
        assertEquals("3", ((TextView) main.findViewById(R.id.sleep_total_time_hour_tv)).getText().toString());
        assertEquals("40", ((TextView) main.findViewById(R.id.sleep_total_time_m_tv)).getText().toString());
    }

    @Test
    public void slidingMonthChartShowsPreviousMonth() throws Exception {
        SyncSettingsDataPreference.getInstance(RuntimeEnvironment.getApplication()).setDeviceBandMac("C0:FF:EE:00:00:01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fitness_sleep_fl).performClick();
        AndroidHost.settle();
        main.findViewById(R.id.sleep_month_rb).performClick();
        AndroidHost.settle();
        View chart = main.findViewById(R.id.sleepmonth_barchart);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A rightward drag of 290 px on the month chart, like the day chart's swipe, shows the
        // previous month.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 10, 0));

        // One month back from now; the greeting must read from that month's first week start to
        // its last week end, as formatDate renders them.
        long month = BondDateUtil.addTimestampsByMonth(System.currentTimeMillis(), -1);
        long[] ends = BondDateUtil.getAllWeekEndInMonth(month);
        String weeks = BondDateUtil.formatDate(BondDateUtil.getAllWeekStartInMonth(month)[0], ends[ends.length - 1]);
        TextView greeting = main.findViewById(R.id.sleepmonth_greeting_tv);
        Cloud.await(() -> weeks.equals(greeting.getText().toString()));
    }

    // the edit screen as the sleep page opens it for yesterday's night, bed 22:40 and wake 05:40
    private static Activity openEdit() {
        // Same day start as tappedWheelsSetNight, so 80 min before it and 340 min after it give
        // the 22:40 to 05:40 night.
        long day = BondDateUtil.getDayStartTimestamp(System.currentTimeMillis() - 24 * 3600000L) / 1000;
        // Picks the screen the locale would get: SelectTimestampRUActivity for Russian, otherwise
        // SelectTimestampActivity.
        Class<? extends Activity> screen = "ru".equals(Locale.getDefault().getLanguage())
                ? SelectTimestampRUActivity.class : SelectTimestampActivity.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("start_time", BondDateUtil.getConstantDate(day - 80 * 60, "yyyyMMddHHmm"))
                .putExtra("end_time", BondDateUtil.getConstantDate(day + 340 * 60, "yyyyMMddHHmm"))
                .putExtra("date", day);
        // The date extra is the day start in seconds, while start and end use the yyyyMMddHHmm
        // form.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // taps the row below the middle (steps up) or above it (steps down), once per step
    private static void tap(View wheel, int steps) {
        // y is 1 px above the bottom for a step up and 1 px below the top for a step down; with 0
        // steps the loop sends nothing.
        float y = steps > 0 ? wheel.getHeight() - 1 : 1;
        for (int i = 0; i < Math.abs(steps); i++) {
            // Each step is a down and an up at the same point, a tap rather than a drag.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        }
    }
}
