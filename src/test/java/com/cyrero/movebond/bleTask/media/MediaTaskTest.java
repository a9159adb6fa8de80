package com.cyrero.movebond.bleTask.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.cyrero.movebond.ble.BandLink;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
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

    @Test
    public void bandNextKeyBecomesMediaKeyEvents() {
        Context app = RuntimeEnvironment.getApplication();
        SyncSettingsDataPreference.getInstance(app).setMusicControlEnabled(true);
        link.send(CMDEnum.NEXT_MEDIA_PLAYER, new byte[0]);
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        BandLink.await(() -> audio.getDispatchedMediaKeyEvents().size() == 2);
        List<KeyEvent> keys = audio.getDispatchedMediaKeyEvents();
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
    }
}
