/*
 * Runs the app's pairing, band switching, renaming, history sync and band-tab flows end to end
 * under Robolectric, with Band objects on the radio side and a local CloudServer. setUp resets the
 * service singletons, points both cloud URLs at the server and logs in through the third-party
 * path. tearDown stops the band, destroys the services and clears that state, so each test starts
 * with unbound services and no login. Tests drive the real activities by clicking their views and
 * polling with await. await pumps the main looper and the hosted services until the UI, the
 * preferences, the database or the cloud reach the expected state.
 */
package com.cyrero.movebond.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.models.activity.DebugActivity;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.models.activity.RenameActivity;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.moveband.MovebandSettingActivity;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AndroidHost;
import stubs.band.Band;
import stubs.cloud.CloudServer;

/**
 * The band stand-in through the app's own BLE path: paired from the pairing screen by a logged-in
 * account (scan, connect, login, bind, status 12), and its history synced and shown on the
 * step-day screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BandPairingTest {

    private Application app;
    /**
     * Band of the current test; null until a test makes one, which tearDown checks.
     */
    private Band band;
    /**
     * Uid the cloud gave at login. Tests compare the band's user, database rows and screens
     * against it.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a fresh process: the app binds its services again, as its onCreate does
        forgetServices();
        // Touching both singletons after forgetServices builds fresh instances for this test.
        BluetoothState.getInstance().getBleState();
        JRDCommandManager.getInstance();
        // Port 0 lets the server take any free port; the returned url carries it, and both
        // properties use it.
        String url = CloudServer.start(0);
        System.setProperty("movebond.cloud.url", url);
        System.setProperty("movebond.delete.url", url);
        ApiConnection.setApiBaseUrl("");
        // The pairing flows need the shadow adapter to report BLE support and to be enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Logged in last, once the cloud server is up.
        logIn();
    }

    @After
    public void tearDown() {
        if (band != null) {
            // The band is stopped first, so it no longer answers while the services shut down.
            band.stop();
        }
        // the app's process ends: its services stop
        AndroidHost.service(BleCmdService.class.getName()).onDestroy();
        AndroidHost.service(CoreService.class.getName()).onDestroy();
        // Cleared again so the next setUp starts from new singletons.
        forgetServices();
        CloudServer.stop();
        System.clearProperty("movebond.cloud.url");
        System.clearProperty("movebond.delete.url");
        // Undoes the login state that logIn set, so no session carries into the next test.
        ApiConnection.setAccessToken("");
        AccountModel.getInstance().setIsLoginCloud(false);
    }

    // the singletons that hold the binders of the services, which live as long as the JVM here
    private static void forgetServices() {
        ReflectionHelpers.setStaticField(BluetoothState.class, "sInstance", null);
        ReflectionHelpers.setStaticField(JRDCommandManager.class, "sInsance", null);
    }

    // a sign-in as the login screen's third-party path makes it, then its loading of the user
    private void logIn() {
        Account account = new Account();
        account.setPlatform("google");
        account.setOpenid("band-owner");
        // One-slot array, because the anonymous subscriber can only write through a final
        // reference.
        final Account[] answer = new Account[1];
        AccountModel.getInstance().loginByOtherPlatform(account, new DefaultSubscriber<Account>() {
            @Override
            public void onNext(Account o) {
                answer[0] = o;
            }
        });
        // The answer comes later than the call, so await pumps until it arrives.
        await(() -> answer[0] != null);
        AccountModel.getInstance().setIsLoginCloud(true);
        CloudURL.loadUserID(app, true);
        uid = answer[0].getUid();
        // CloudURL loads the id without blocking; this waits until it equals the login's uid.
        await(() -> uid.equals(CloudURL.USER_ID()));
    }

    // the person opens the pairing screen, waits for the band to be listed and taps it
    private void pair(String address) {
        band.start();
        PairActivity pair = Robolectric.buildActivity(PairActivity.class).setup().get();
        ListView list = pair.findViewById(R.id.device_info_list_view);
        // Waits for the scan to list a row, then checks that the first row is the expected address
        // before tapping it.
        await(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals(address, ((TextView) row.findViewById(R.id.add_device_address)).getText().toString());
        row.findViewById(R.id.device_info_layout).performClick();
        // Tapping the row starts pairing; the screen finishing marks pairing as done.
        await(pair::isFinishing);
    }

    @Test
    public void pairsBandFromPairScreen() {
        band = new Band("MoveBand", "C0:FF:EE:00:00:21");
        pair("C0:FF:EE:00:00:21");
        // The band holds the login uid as its user, so the bind used this account.
        assertEquals(uid, band.getUser());
        // The trailing comma makes the check match a whole stored entry and not just the start of
        // a longer address.
        assertTrue(SyncSettingsDataPreference.getInstance(app).getPairedDeviceList().contains("C0:FF:EE:00:00:21,"));
        assertEquals(BluetoothState.CONNECT_STATE_CONNECTED, BluetoothState.getInstance().getBleState());
        // and the cloud has it as the account's band, once the screen's add has gone through
        await(() -> isMine("C0:FF:EE:00:00:21"));
    }

    // the drawer lists the paired band; a second band found by refresh pairs, and tapping the first switches back
    @Test
    public void drawerPairsSecondBandAndSwitchesBack() {
        band = new Band("MoveBand", "C0:FF:EE:00:00:23");
        pair("C0:FF:EE:00:00:23");
        Band second = new Band("MoveBand", "C0:FF:EE:00:00:24");
        second.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fitness_mb_ib).performClick();
        // Robolectric draws no frames: the drawer slides open as the screen is drawn
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        await(() -> {
            main.getWindow().getDecorView().draw(screen);
            // The drawer opens only while the screen is drawn, so each poll draws it and then
            // reads the switch.
            return ((Switch) main.findViewById(R.id.bluetooth_switch)).isChecked();
        });
        // Refresh scans again; the band listed is the second one, which is tapped.
        main.findViewById(R.id.btn_refresh_device).performClick();
        ListView found = main.findViewById(R.id.device_info_list_view);
        await(() -> found.getChildCount() > 0);
        found.getChildAt(0).findViewById(R.id.device_info_layout).performClick();
        ListView paired = main.findViewById(R.id.paired_listview);
        // Pairing is done when both bands are listed, the second has a user, and the app is
        // connected to it.
        await(() -> paired.getChildCount() == 2 && second.getUser() != null && connectedTo("C0:FF:EE:00:00:24"));
        TextView mac = paired.getChildAt(0).findViewById(R.id.movebond_mac_text);
        // The paired list's order is not fixed, so the first band's row is chosen by its MAC text.
        View first = paired.getChildAt("C0:FF:EE:00:00:23".equals(mac.getText().toString()) ? 0 : 1);
        first.findViewById(R.id.rl_item_device).performClick();
        // Switching back means the first band links, the second unlinks, and the stored band MAC
        // returns to the first.
        await(() -> band.isLinked() && !second.isLinked() && connectedTo("C0:FF:EE:00:00:23"));
        // The second band is not in the field, so tearDown would not stop it.
        second.stop();
    }

    private boolean connectedTo(String address) {
        // The connection state alone cannot say which band is linked; the stored band MAC names
        // it.
        return BluetoothState.getInstance().getBleState() == BluetoothState.CONNECT_STATE_CONNECTED
                && address.equals(SyncSettingsDataPreference.getInstance(app).getDeviceBandMac());
    }

    // band settings, rename, done: the band, the settings, the device model and the cloud take the new name
    @Test
    public void renameSavesNewName() {
        band = new Band("MoveBand", "C0:FF:EE:00:00:25");
        pair("C0:FF:EE:00:00:25");
        MovebandSettingActivity settings = Robolectric.buildActivity(MovebandSettingActivity.class).setup().get();
        settings.findViewById(R.id.rename_ll).performClick();
        // Robolectric does not launch the next activity, so RenameActivity is built from the
        // captured intent.
        Intent request = shadowOf(settings).getNextStartedActivity();
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, request).setup().get();
        ((EditText) rename.findViewById(R.id.activity_rename_edittext)).setText("Wrist2");
        rename.findViewById(R.id.title_right).performClick();
        // Hands the rename result back to the settings screen, as the framework would when the
        // screen returns.
        shadowOf(settings).receiveResult(request, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        await(() -> "Wrist2".equals(SyncSettingsDataPreference.getInstance(app).getDeviceBandName()));
        assertEquals("Wrist2", band.getName());
        assertEquals("Wrist2", DeviceModel.getInstance().getCurrDevice().getDevice_model());
        final List<Device> cloud = new ArrayList<>();
        // Fetches the device list from the cloud, to check that the rename reached the server and
        // not only local state.
        DeviceModel.getInstance().getDeviceList(new DefaultSubscriber<List<Device>>() {
            @Override
            public void onNext(List<Device> devices) {
                cloud.addAll(devices);
            }
        });
        await(() -> !cloud.isEmpty());
        assertEquals("Wrist2", cloud.get(0).getDevice_model());
    }

    private static boolean isMine(String address) {
        // Asks the cloud who registered the address, waits for the answer, and reports whether it
        // is the current account.
        final HaveRegisterEntity[] registered = new HaveRegisterEntity[1];
        DeviceModel.getInstance().checkDeviceIsExist(address, new DefaultSubscriber<HaveRegisterEntity>() {
            @Override
            public void onNext(HaveRegisterEntity entity) {
                registered[0] = entity;
            }
        });
        await(() -> registered[0] != null);
        return registered[0].isme();
    }

    // the band's last hours reach the database's hourly steps when it pairs, and today's show on the step-day screen
    @Test
    public void syncedHistoryShowsOnStepDay() {
        band = new Band("MoveBand", "C0:FF:EE:00:00:22");
        // Rounded down to a whole minute.
        long now = System.currentTimeMillis() / 60000 * 60000;
        long today = BondDateUtil.getDayStartTimestamp(now);
        int shown = 0;
        int hours = 0;
        for (int i = 0; i < 3; i++) {
            // Minutes 1, 61 and 121 before now, one in each hour, with 30, 40 and 50 steps. At
            // 01:30, for example, the last one falls on the day before, so today counts 2 hours
            // and 70 steps.
            long time = now - (i * 60 + 1) * 60000L;
            band.addMinute(time, 30 + 10 * i, 1, 0);
            shown += time >= today ? 30 + 10 * i : 0;
            hours += time >= today ? 1 : 0;
        }
        pair("C0:FF:EE:00:00:22");
        // The day key is formatted as yyyyMMdd, the form used to query the detail table's date
        // column.
        String date = String.valueOf(BondDateUtil.getConstantDate(now / 1000, "yyyyMMdd"));
        final int[] expected = {hours, shown};
        // Polls until today's rows number one per hour with steps and their steps add up to the
        // expected total.
        await(() -> {
            Cursor detail = app.getContentResolver().query(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, null,
                    "date=? and user_id=? and device_id=?", new String[]{date, uid, "C0:FF:EE:00:00:22"}, null);
            int[] found = {detail.getCount(), 0};
            while (detail.moveToNext()) {
                found[1] += detail.getInt(detail.getColumnIndex("steps"));
            }
            detail.close();
            return Arrays.equals(expected, found);
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fitness_gotostep_ll).performClick();
        // Lets the work started by the click finish before the view is read.
        AndroidHost.settle();
        TextView total = main.findViewById(R.id.step_step_sts).findViewById(R.id.stub_count_tv);
        // The step-day total must equal today's steps from the band.
        await(() -> String.valueOf(expected[1]).equals(total.getText().toString()));
    }

    // the band tab shows the days the band says are left; its debug row's screen shows the band's state on each send
    @Test
    public void bandTabAndDebugScreenShowTheBandsState() {
        band = new Band("MoveBand", "C0:FF:EE:00:00:26");
        // Battery 60 and 5 days left, which the band tab and the first debug line must show.
        band.setBattery(60, false, 5);
        pair("C0:FF:EE:00:00:26");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.moveband_rb).performClick();
        AndroidHost.settle();
        TextView days = main.findViewById(R.id.since_charge_text);
        await(() -> "Lasts about 5 more days".equals(days.getText().toString()));

        main.findViewById(R.id.rl_debug).performClick();
        // The debug screen is built from the intent that the row's click started.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView content = debug.findViewById(R.id.debug_content_tv);
        debug.findViewById(R.id.debug_send_btn).performClick();
        // Each send adds a line with the band's state, and the first line must open the text.
        await(() -> content.getText().toString().startsWith(
                "name=MoveBand version=CU0001@V0.6.0 battery=60 user=" + uid + " records=0\n"));
        // After the band's state changes, a second send must add a new line with battery 30.
        band.setBattery(30, true, 2);
        debug.findViewById(R.id.debug_send_btn).performClick();
        await(() -> content.getText().toString().contains("\nname=MoveBand version=CU0001@V0.6.0 battery=30 user="));
    }

    /**
     * Runs the main looper and the services the app starts, the app's clock moving faster than
     * the real one, up to 20 s.
     */
    private static void await(BooleanSupplier done) {
        // Checks before each round, so a condition that is already true costs no looper time. Up
        // to 1000 rounds of 50 ms of looper time plus 20 ms of sleep.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AndroidHost.settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the loop, so the last round's work counts.
        assertTrue("timed out", done.getAsBoolean());
    }
}
