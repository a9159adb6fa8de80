/*
 * Drives the firmware update path end to end under Robolectric. A Band started on a fixed address
 * reports its version, CoreService and BleCmdService are created, and a connect broadcast starts
 * the update check against a local FotaServer that serves package folders from a temp directory.
 * Tests then wait for broadcasts, a notification, dialogs or band writes by pumping the main
 * looper alongside real sleeps, because the services work on their own threads. setUp clears
 * several app singletons by reflection so each test starts fresh, and tearDown stops the band, the
 * server and the services.
 */
package com.cyrero.movebond.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.fota.jni.FotaManager;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdService;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.CoreService;
import com.cyrero.movebond.ble.TaskManager;
import com.cyrero.movebond.bleTask.otaTask.otaTask;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.fota.ota.OtaUpdateService;
import com.cyrero.movebond.fota.service.FotaCheckService;
import com.cyrero.movebond.fota.utils.FotaPref;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.models.moveband.AlarmActivity;
import com.cyrero.movebond.models.moveband.MovebandSettingActivity;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubs.AndroidHost;
import stubs.band.Band;
import stubs.fota.FotaServer;

/**
 * The band (V0.6.0) links; otaTask asks the firmware server stand-in for a newer version, the
 * download engine fetches the package, and SUOTA flashes its image onto the band.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * The band's address is used both to start the Band and as the connect target in connect(), so
     * the app links to that very band.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:09";

    /**
     * Temp root for the firmware packages the server offers; each subfolder, such as 061, is one
     * package.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File packages;
    private Band band;

    @Before
    public void setUp() throws Exception {
        // the app's singletons outlive each test's Application: a fresh FotaManager, FotaPref and BluetoothState, an idle otaTask
        set(FotaManager.class, null, "instance", null);
        set(FotaPref.class, null, "sInstance", null);
        set(BluetoothState.class, null, "sInstance", null);
        set(otaTask.class, TaskManager.getInstance().OtaTask, "mChecking", false);
        app = RuntimeEnvironment.getApplication();
        // the band's version as an earlier link stored it
        SyncSettingsDataPreference settings = SyncSettingsDataPreference.getInstance(app);
        settings.setRomCUREFData("CU0001");
        settings.setRomVersion("V0.6.0");
        // Makes the shadow phone report BLE support and an enabled adapter for the services to
        // see.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AccountModel.getInstance().getCurrentAccount().setUid("u9");
        packages = tmp.newFolder("firmware");
        // Port 0 lets the server pick a free port. Its return value goes into the fota.server
        // property before the services are created at the end of setUp.
        System.setProperty("fota.server", FotaServer.start(0, packages));
        band = new Band("MoveBand", ADDRESS);
        // The version uses the CUREF@version form built from the two values stored in settings
        // above, so what the band reports on link agrees with what was stored.
        band.setVersion("CU0001@V0.6.0");
        band.start();
        // tearDown calls AndroidHost.service with the same names to reach these services for
        // onDestroy.
        AndroidHost.service(CoreService.class.getName());
        AndroidHost.service(BleCmdService.class.getName());
    }

    @After
    public void tearDown() {
        band.stop();
        FotaServer.stop();
        // Not every test gets as far as the update service, so it is destroyed only when
        // getInstance returns an instance.
        if (OtaUpdateService.getInstance() != null) {
            OtaUpdateService.getInstance().onDestroy();
        }
        // BleCmdService is destroyed before CoreService, the reverse of the order setUp creates
        // them in.
        AndroidHost.service(BleCmdService.class.getName()).onDestroy();
        AndroidHost.service(CoreService.class.getName()).onDestroy();
    }

    /**
     * Writes a possibly private field by reflection; a null target is how the three static
     * singleton fields are reset.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void newerFirmwareIsDownloadedAndFlashed() throws Exception {
        // The fixed seed 9 gives the same 1500 random bytes on every run, so a flash mismatch
        // reproduces exactly.
        byte[] image = new byte[1500];
        new Random(9).nextBytes(image);
        // Folder 061 holds the image file and three one-byte resource files, res1 to res3, which
        // together make up the package.
        File pkg = new File(packages, "061");
        pkg.mkdirs();
        Files.write(new File(pkg, "band_V0061.img").toPath(), image);
        for (int i = 1; i <= 3; i++) {
            Files.write(new File(pkg, "res" + i + ".bin").toPath(), new byte[]{(byte) i});
        }
        connect();
        // otaTask's check found 061 above the band's 060 and tells the user
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until a notification with id 101 has been posted, which only happens once the
        // check has run after connect.
        until(() -> shadowOf(notifications).getNotification(101) != null);

        // the band's settings screen offers it; its update downloads the package, then flashes it
        Robolectric.buildActivity(MovebandSettingActivity.class).setup();
        // setup() takes the screen through create, start and resume; the dialog it shows is the
        // latest one, and its positive button starts the update.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // await returns the last update-result broadcast once one exists. download_result must be
        // true, and the band's stored firmware must equal the image byte for byte.
        Intent result = await(() -> lastBroadcast("BluetoothGattUpdateResult"));
        assertTrue(result.getBooleanExtra("download_result", false));
        assertArrayEquals(image, band.getFirmware());
    }

    @Test
    public void nothingNewerLeavesTheBandAlone() throws Exception {
        // An empty 060 folder matches the band's own version, so the server has nothing newer to
        // offer.
        new File(packages, "060").mkdirs();
        connect();
        Intent finished = await(() -> lastBroadcast(FotaCheckService.ACTION_CHECK_FINISHED));
        // Both this test and the optional-package test expect check_result 1 when no update is
        // taken; -1 is only the default for a missing extra.
        assertEquals(1, finished.getIntExtra("check_result", -1));
        // Runs the app for another 1.5 s, so a late notification would have time to appear before
        // the test asserts there is none.
        idle(1500);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(101));
    }

    // an optional package (priority 1, as an earlier check stored it) is passed over, and the check still answers
    @Test
    public void optionalPackageEndsTheCheck() throws Exception {
        File pkg = new File(packages, "061");
        pkg.mkdirs();
        // A 16-byte all-zero image is enough, since this test never flashes it.
        Files.write(new File(pkg, "band_V0061.img").toPath(), new byte[16]);
        FotaUtil.setPriority(app, 1);
        connect();
        Intent finished = await(() -> lastBroadcast(FotaCheckService.ACTION_CHECK_FINISHED));
        assertEquals(1, finished.getIntExtra("check_result", -1));
    }

    // offline, a tap on the settings screen's firmware check says so and leaves no spinner over the screen
    @Test
    public void offlineCheckLeavesScreenFree() {
        new File(packages, "060").mkdirs();
        connect();
        // The first check is finished while still online, and the BLE state must read 12, before
        // the network goes away; so the tap below makes the only check in flight.
        await(() -> lastBroadcast(FotaCheckService.ACTION_CHECK_FINISHED));
        until(() -> BluetoothState.getInstance().getBleState() == 12);
        // Clearing the active network info makes the phone look offline to whatever the screen
        // asks ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MovebandSettingActivity screen = Robolectric.buildActivity(MovebandSettingActivity.class).setup().get();
        screen.findViewById(R.id.check_firmware_version_layout).performClick();
        assertEquals(screen.getString(R.string.str_network_no_connection), ShadowToast.getTextOfLatestToast());
        // Every dialog shown during the test is checked, so a ProgressDialog still showing
        // anywhere fails the test, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    // with the server down the check ends at once: an alarm added right after connect reaches the band
    @Test
    public void stoppedServerLeavesAlarmsFree() {
        // The server is stopped before connect, so the check cannot reach it at all.
        FotaServer.stop();
        connect();
        await(() -> lastBroadcast(FotaCheckService.ACTION_CHECK_FINISHED));
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        alarms.findViewById(R.id.add_alarm_imgbtn).performClick();
        // A short run of the app lets the add-alarm dialog come up before its positive button is
        // pressed.
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the band's last write under 0x46, 0x07 has 1 as its first byte.
        until(() -> band.lastValue(0x46, 0x07) != null && band.lastValue(0x46, 0x07)[0] == 1);
    }

    private void connect() {
        // the phone has been up a while: BleCmdService connects no sooner than 5 s after boot
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // connect() only sends the command with the band's address; callers must then await a
        // result, since the linking happens on the services' side.
        app.sendBroadcast(new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND)
                .putExtra("extra.connect.command", 2)
                .putExtra("extra.connect.command.device.address", ADDRESS));
    }

    // the services' threads may send while this looks: then it is nothing yet, and await looks again
    private Intent lastBroadcast(String action) {
        // Keeps the last matching intent, so after several checks the newest result wins; it stays
        // null when none has been sent yet.
        Intent found = null;
        try {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    found = intent;
                }
            }
        } catch (ConcurrentModificationException sentMeanwhile) {
            return null;
        }
        return found;
    }

    private void until(BooleanSupplier done) {
        // Turns a condition into a value await can wait for: TRUE when the condition holds, null
        // while it does not.
        await(() -> done.getAsBoolean() ? Boolean.TRUE : null);
    }

    /**
     * Runs the app (main looper, started services) with its clock moving with the real one, until
     * the value is there, up to 30 s.
     */
    private <T> T await(Supplier<T> value) {
        // 1500 rounds of idle(20) make the 30 s limit: 1500 × 20 ms = 30 000 ms of real time.
        for (int i = 0; i < 1500; i++) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            idle(20);
        }
        throw new AssertionError("timed out");
    }

    private void idle(long millis) {
        // Works in 20 ms slices, so 1500 ms is 75 slices and a value that is not a multiple of 20
        // rounds up (30 ms runs 2 slices). Each slice settles AndroidHost, moves the main looper's
        // clock 20 ms, then sleeps 20 ms of real time so the service threads run alongside.
        for (long t = 0; t < millis; t += 20) {
            AndroidHost.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
