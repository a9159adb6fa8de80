/*
 * Checks, in a single test, that the band's play and next commands reach the audio system as media
 * key events, and that an alarm start after them still opens the dialog. Music control is enabled
 * in the preferences first. The weekday alarm from AlarmTaskTest is added and its sync is awaited,
 * so the later start packet names a stored alarm.
 */
package com.cyrero.movebond.bleTask.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.cyrero.movebond.ble.BandLink;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.bleTask.clock.AlarmTaskTest;
import com.cyrero.movebond.models.moveband.AlarmDialogActivity;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTaskTest {
    private final BandLink link = BandLink.open();

    @After
    public void tearDown() {
        link.close();
    }

    // the band's play, next, then an alarm ringing: each works after the one before
    @Test
    public void bandPlayNextThenAlarmEachWork() {
        Application app = RuntimeEnvironment.getApplication();
        SyncSettingsDataPreference.getInstance(app).setMusicControlEnabled(true);
        link.quiet();
        AlarmTaskTest.addWeekdayAlarm(app);
        // The test waits for the alarm sync before sending any media command, so that packet has
        // already gone out.
        link.awaitPacket(CMDEnum.SYNC_ALARM);

        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        link.send(CMDEnum.PLAY_MEDIA_PLAYER, new byte[0]);
        // Each band command yields a key-down and a key-up event. Play therefore gives 2 events,
        // and next brings the total to 4. Dispatch is asynchronous, so the test waits on the
        // counts.
        BandLink.await(() -> audio.getDispatchedMediaKeyEvents().size() >= 2);
        link.send(CMDEnum.NEXT_MEDIA_PLAYER, new byte[0]);
        BandLink.await(() -> audio.getDispatchedMediaKeyEvents().size() >= 4);
        List<KeyEvent> keys = audio.getDispatchedMediaKeyEvents();
        // Index 0 is play's key-down. Indexes 2 and 3 are next's down and up.
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(2).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(2).getAction());
        assertEquals(KeyEvent.ACTION_UP, keys.get(3).getAction());

        // Alarm 1 at 7:30 matches the synced alarm. This checks that the alarm path still works
        // after the media commands.
        link.send(CMDEnum.START_ALARM, new byte[]{1, 7, 30});
        BandLink.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(AlarmDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
