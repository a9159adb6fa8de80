/*
 * Tests that an alarm stored in the clock provider is synced to the band, and that the band's
 * alarm start opens the alarm dialog. setUp opens the link, quiets it, adds a 7:30 weekday alarm
 * and broadcasts the change. As a result, each test starts with a SYNC_ALARM packet on its way to
 * the band.
 */
package com.cyrero.movebond.bleTask.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyrero.movebond.ble.BandLink;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.bleTask.clock.provider.Alarm;
import com.cyrero.movebond.bleTask.clock.provider.DaysOfWeek;
import com.cyrero.movebond.models.moveband.AlarmDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmTaskTest {
    private BandLink link;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        link = BandLink.open();
        link.quiet();
        // Added in setUp so that each test can wait on its sync packet.
        addWeekdayAlarm(app);
    }

    /** A weekday alarm at 7:30, set as AlarmActivity sets it. */
    public static void addWeekdayAlarm(Application app) {
        Alarm alarm = new Alarm(7, 30);
        alarm.enabled = true;
        // The low five bits are set. The test expects this value to reach the band unchanged as
        // the days byte.
        alarm.daysOfWeek = new DaysOfWeek(0x1f);
        Alarm.addAlarm(app.getContentResolver(), alarm);
        // The alarm-changed broadcast follows the provider write, the same order the method's
        // description gives for the alarm screen.
        app.sendBroadcast(new Intent(AlarmTask.ACTION_ALARM_CHANGED));
    }

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void providerAlarmReachesBand() {
        byte[] pkt = link.awaitPacket(CMDEnum.SYNC_ALARM);
        // count, then id, enabled, hour, minute, days, year, month, day, smart, exists
        assertArrayEquals(new byte[]{1, 1, 1, 7, 30, 0x1f, 0, 0, 0, 0, 1}, BandLink.value(pkt));
    }

    @Test
    public void bandAlarmStartOpensDialog() {
        // The sync packet is consumed before the band's start is sent.
        link.awaitPacket(CMDEnum.SYNC_ALARM);
        // The start packet names alarm 1 at 7:30, the alarm added in setUp.
        link.send(CMDEnum.START_ALARM, new byte[]{1, 7, 30});
        BandLink.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(AlarmDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
