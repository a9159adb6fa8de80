package com.cyrero.movebond.bleTask.notification;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.cyrero.movebond.ble.BandLink;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTaskTest {
    private final BandLink link = BandLink.open();

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void postedNotificationOfSelectedAppReachesBand() {
        Application app = RuntimeEnvironment.getApplication();
        new NotificationsManagerClient(app).setSnsCheckedStatus(10, true);
        link.quiet();
        Notification notification = new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ann").setContentText("See you at six").setTicker("Ann: See you at six").build();
        NotificationsListener listener = (NotificationsListener) AndroidHost.service(NotificationsListener.class.getName());
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));

        byte[] value = BandLink.value(link.awaitPacket(CMDEnum.SEND_POSTED_NOTIFICATIONS));
        // six date bytes, then the count and the app's type
        assertEquals(1, value[6]);
        assertEquals(10, value[7]);
    }
}
