package com.cyrero.movebond.bleTask.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;

import com.cyrero.movebond.ble.BandLink;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.bleTask.camera.app.RemoteCamera;
import com.cyrero.movebond.bleTask.camera.app.RemoteCameraUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

// by name, so the failed save's case runs second, in a warm JVM: cold, its one wait for the band's packet can run out
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTaskTest.JpegCamera.class)
public class CameraTaskTest {
    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9};

    /**
     * A camera whose shot is a JPEG; Robolectric's hands back no bytes.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera mCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(JPEG.clone(), mCamera);
        }
    }

    private final BandLink link = BandLink.open();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SyncSettingsDataPreference.getInstance(app).setCameraControlEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        link.close();
    }

    // the band opens the camera screen, then presses its shutter
    private void openCameraAndShoot() {
        link.send(CMDEnum.OPEN_CAMERA, new byte[0]);
        BandLink.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoteCamera.LAUNCH_ACTION, open.getAction());
        Robolectric.buildActivity(RemoteCamera.class, open).setup();

        // the shot is saved by an AsyncTask; the link's firmware check holds the serial queue
        // while it waits for a server this test doesn't run
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        link.send(CMDEnum.TAKE_PICTURE_CAMERA, new byte[0]);
    }

    @Test
    public void bandShutterTakesPicture() throws Exception {
        openCameraAndShoot();
        link.awaitPacket(CMDEnum.SEND_CAMERA_TAKE_SUCCESS);
        File dir = new File(RemoteCameraUtil.getFileDirectory());
        BandLink.await(() -> dir.listFiles().length == 1);
        // the camera's JPEG, with the rotation added to its EXIF
        byte[] shot = Files.readAllBytes(dir.listFiles()[0].toPath());
        assertArrayEquals(Arrays.copyOf(JPEG, 2), Arrays.copyOf(shot, 2));
        assertArrayEquals(Arrays.copyOfRange(JPEG, 2, 4), Arrays.copyOfRange(shot, shot.length - 2, shot.length));
    }

    // a shot that can't be saved (the picture folder is blocked by a file) is reported to the band as failed
    @Test
    public void unsavedShotIsReportedAsFailed() throws Exception {
        File dir = new File(RemoteCameraUtil.getFileDirectory());
        dir.delete();
        dir.createNewFile();
        openCameraAndShoot();
        link.awaitPacket(CMDEnum.SEND_CAMERA_TAKE_FAIL);
    }
}
