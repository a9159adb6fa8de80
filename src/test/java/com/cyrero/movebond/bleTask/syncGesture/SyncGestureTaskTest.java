/*
 * Checks, under Robolectric, that the gesture-music broadcast sent through the application context
 * ends in a SEND_GESTURE_SWITCH_MUSIC packet on the band link.
 */
package com.cyrero.movebond.bleTask.syncGesture;

import android.content.Intent;

import com.cyrero.movebond.ble.BandLink;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncGestureTaskTest {
    /**
     * JUnit makes a new instance per test, so each test opens its own link, and tearDown closes it
     * even when the packet wait fails.
     */
    private final BandLink link = BandLink.open();

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void gestureBroadcastBecomesGestureCommand() {
        link.quiet();
        // what GestureActivity sends when music is chosen
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureMusic"));
        link.awaitPacket(CMDEnum.SEND_GESTURE_SWITCH_MUSIC);
    }
}
