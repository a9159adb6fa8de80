// The start host: starts the app as Android would, under Robolectric, with the stand-in servers and band running.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import stubs.band.Band;
import stubs.cloud.CloudServer;
import stubs.fota.FotaServer;

/**
 * mvn test -Dtest=StartApp : the Application, then the launcher activity of the manifest, and each activity it
 * starts in turn, until the screen settles; leaves target/start/screen.png and target/start/texts.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AndroidHost.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServers() throws Exception {
        String url = CloudServer.start(0);
        System.setProperty("movebond.cloud.url", url);
        System.setProperty("movebond.delete.url", url);
    }

    @AfterClass
    public static void stopServers() {
        CloudServer.stop();
        FotaServer.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the person running it grants what the app asks for
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // a phone with Bluetooth LE switched on, and a band in range
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new Band("MoveBand", "AA:BB:CC:DD:EE:01").start();
        // the firmware server over the packages in target/start/firmware, started here: started in
        // @BeforeClass it resets the app's HTTPS connections
        File packages = new File("target/start/firmware");
        packages.mkdirs();
        System.setProperty("fota.server", FotaServer.start(0, packages));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent next = launch.setClassName(app, launcher.activityInfo.name);
        Activity shown = null;
        // Android starts each activity that the one shown asks for
        for (int i = 0; i < 10 && next != null && next.getComponent() != null; i++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(cls, next).setup().get();
            settle();
            next = shadowOf(shown).getNextStartedActivity();
        }

        File dir = new File("target/start");
        dir.mkdirs();
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter(new File(dir, "texts.txt"), "UTF-8")) {
            texts.println(shown.getClass().getName());
            dumpTexts(root, texts);
        }
        System.out.println("start: " + shown.getClass().getName() + " shown; target/start/screen.png, texts.txt");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            AndroidHost.settle();
            Thread.sleep(50);
        }
    }

    private static void dumpTexts(View view, PrintWriter out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dumpTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
