/*
 * Checks that the apps chosen on the notification screen decide which posted notifications reach
 * the band. Three chat apps are installed, and the app's listener is registered as an enabled
 * notification listener. The screen is then opened three times: to tap, to tap again, and to read
 * back the switches. The band tab's count is checked, and the same notification is posted from an
 * app that is off and one that is on. Only the one from the app that is on should produce a
 * SEND_POSTED_NOTIFICATIONS packet.
 */
package com.cyrero.movebond.bleTask.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BandLink;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.moveband.NotificationsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    // the notification screen with its rows loaded: Hangouts, LinkedIn, WhatsApp under the incoming-call header
    private static ListView openScreen() {
        ListView list = Robolectric.buildActivity(NotificationsActivity.class).setup().get().findViewById(R.id.lv_notify);
        // The rows load asynchronously, so the test waits for four children: the header at
        // position 0 and one row for each of the three apps.
        BandLink.await(() -> list.getChildCount() == 4);
        return list;
    }

    private static void tap(ListView list, int position) {
        // The position serves both as the child index and as the adapter position, which line up
        // because the header is at 0.
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    // from the start every app shows on and the first tap turns LinkedIn off (opened again, all show off); Hangouts
    // and WhatsApp tapped on then show on, the band tab counts them, and LinkedIn's notification doesn't reach the band
    @Test
    public void appsChosenOnScreenReachBand() {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.google.android.talk", "com.linkedin.android", "com.whatsapp"}) {
            // The packages are installed so that the screen has rows to list for them.
            shadowOf(app.getPackageManager()).addPackage(pkg);
        }
        // Lists the app's NotificationsListener as an enabled listener in the secure setting under
        // that key.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationsListener.class).flattenToString());
        // Position 2 is LinkedIn. The first tap turns it off.
        tap(openScreen(), 2);
        ListView list = openScreen();
        // Positions 1 and 3, Hangouts and WhatsApp, are tapped on a freshly opened screen.
        tap(list, 1);
        tap(list, 3);
        list = openScreen();
        // Expects rows 1 and 3 checked and row 2 unchecked.
        for (int i = 1; i <= 3; i++) {
            assertEquals(i != 2, ((Switch) list.getChildAt(i).findViewById(R.id.app_picker_list_item_checkbox)).isChecked());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The band tab counts the two apps that are on.
        assertEquals("2 allowed", ((TextView) main.findViewById(R.id.notify_number_text)).getText().toString());

        link.quiet();
        Notification notification = new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ann").setContentText("See you at six").setTicker("Ann: See you at six").build();
        NotificationsListener listener = (NotificationsListener) AndroidHost.service(NotificationsListener.class.getName());
        for (String pkg : new String[]{"com.linkedin.android", "com.whatsapp"}) {
            // The same notification comes from LinkedIn, which is off, and WhatsApp, which is on,
            // in that order. The awaited packet must therefore come from WhatsApp.
            listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0,
                    notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        }

        byte[] value = BandLink.value(link.awaitPacket(CMDEnum.SEND_POSTED_NOTIFICATIONS));
        // six date bytes, then the count and the app's type
        assertEquals(1, value[6]);
        // A count of 1 shows that only one notification was sent. The test expects type 10 for
        // WhatsApp.
        assertEquals(10, value[7]);
    }
}
