/*
 * Checks that the band's find-phone start makes the app start PopFindMeNoticeActivity. A link is
 * opened for the instance and closed after the test.
 */
package com.cyrero.movebond.bleTask.peripheral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cyrero.movebond.ble.BandLink;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.models.activity.PopFindMeNoticeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerPheralActionTaskTest {
    private final BandLink link = BandLink.open();

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void bandFindPhoneOpensNoticeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The band sends the find-me start with a one-byte payload of 1.
        link.send(CMDEnum.SEND_FINE_ME_START, new byte[]{1});
        BandLink.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PopFindMeNoticeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
