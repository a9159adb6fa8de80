/*
 * Bridges the phone's camera screen and the band link in both directions. Instance methods act on
 * commands that arrived from the band: they launch the remote-camera activity, or send broadcasts
 * that ask it to capture or exit. Static methods go the other way. Each builds an empty
 * CameraBleEntity and hands it to one CameraBleModel call, with a subscriber that only defers to
 * BleDefaultSubscriber. The instance holds nothing but the Context passed in, which every local
 * action uses.
 */
package com.cyrero.movebond.bleTask.camera;

import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.CameraBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.CameraBleModel;
import com.cyrero.movebond.bleTask.camera.app.RemoteCamera;
import com.cyrero.movebond.bleTask.camera.app.RemoteCameraUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

public class CameraManagerClient {
    Context mContext;
    public CameraManagerClient(Context con) {
        mContext = con;
    }
    /**
     * Reads the camera-control switch from the synced settings on each call, so a change takes
     * effect on the next command without rebuilding this client.
     */
    public boolean getControlCameraSwitcher(){
        return SyncSettingsDataPreference.getInstance(mContext).getCameraControlEnabled();
    }
    /**
     * The camera is launched only when the screen is both unlocked and on; otherwise the device is
     * woken and an open-fail broadcast is sent instead. The locked test comes first, so a screen
     * that is locked and also off reports 0, not 1.
     */
    public void onRemoteCameraOpen() {
        if (RemoteCameraUtil.isScreenLocked(mContext)) {
            RemoteCameraUtil.wakeUpAndUnlock(mContext);
            Intent intent = new Intent("com.jrdcom.remotecontrol.openfail");
            // 0: screen was locked
            intent.putExtra("infor", 0);
            mContext.sendBroadcast(intent);
        } else if (!RemoteCameraUtil.isScreenOn(mContext)) {
            RemoteCameraUtil.wakeUpAndUnlock(mContext);
            Intent intent = new Intent("com.jrdcom.remotecontrol.openfail");
            // 1: screen was off
            intent.putExtra("infor", 1);
            mContext.sendBroadcast(intent);
        } else {
            Intent i = new Intent(RemoteCamera.LAUNCH_ACTION);
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored Context may not be an Activity,
            // and Android requires this flag to start an activity from a non-Activity context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
    }
    /**
     * Only broadcasts the capture request; the result comes back separately as a take-success or
     * take-fail broadcast, which CameraTask forwards to the band.
     */
    public void onRemoteCameraTakePicture() {
        Intent intent = new Intent("com.jrdcom.remotecontrol.cameratakepicture");
        mContext.sendBroadcast(intent);
    }
    public void onRemoteCameraExit() {
        Intent intent = new Intent("com.jrdcom.remotecontrol.cameraexit");
        mContext.sendBroadcast(intent);
    }


    /**
     * Sends through JRDCommandManager with a listener that ignores success. On failure it resends
     * the same key and payload once through the overload without a listener, so a second failure
     * is not retried from here.
     */
    public static void onBleCmdManagerSendCommand(final JRDCommand.CMDEnum Commandkey, final byte[] valueInfor) {
        BleCmdManager.getBleCmdManager();
        JRDCommandManager.getInstance().sendCommand(Commandkey, valueInfor, new JRDCommandManager.BlueToothCommonListener() {
            @Override
            public void onSuccess(long requestTime, byte[] data) {
            }

            @Override
            public void onFailure(long requestTime, int statusCode) {
                JRDCommandManager.getInstance().sendCommand(Commandkey, valueInfor);
            }
        });
    }

    /**
     * Reports a successful camera open to the band. This and the other static report methods share
     * one shape: an empty CameraBleEntity, one CameraBleModel call, and a subscriber whose onNext
     * and onError only call the defaults.
     */
    public static void bleSendOpenSuccessCamera() {
        CameraBleEntity cameraBleEntity = new CameraBleEntity();
        CameraBleModel.getInstance().bleOpenSuccessCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            @Override
            public void onNext(BaseBleEntity ble) {
                super.onNext(ble);

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Reports the camera as closed. CameraTask calls this on every connect, for the stop-done
     * broadcast and for the exit broadcast.
     */
    public static void bleSendCloseSuccessCamera() {

        CameraBleEntity cameraBleEntity = new CameraBleEntity();
        CameraBleModel.getInstance().bleCloseSuccessCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            @Override
            public void onNext(BaseBleEntity ble) {
                super.onNext(ble);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Reports a failed open, covering both the locked case and the screen-off case from
     * onRemoteCameraOpen.
     */
    public static void bleSendOpenFailCamera() {

        CameraBleEntity cameraBleEntity = new CameraBleEntity();
        CameraBleModel.getInstance().bleOpenFailCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            @Override
            public void onNext(BaseBleEntity ble) {
                super.onNext(ble);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public static void bleSendExitCamera() {

        CameraBleEntity cameraBleEntity = new CameraBleEntity();
        CameraBleModel.getInstance().bleExitCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            @Override
            public void onNext(BaseBleEntity ble) {
                super.onNext(ble);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Sent when the camera screen broadcasts take-success after a capture request.
     */
    public static void bleCaptureSuccess() {
        CameraBleEntity cameraBleEntity = new CameraBleEntity();
        CameraBleModel.getInstance().bleCaptureSuccessCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            @Override
            public void onNext(BaseBleEntity ble) {
                super.onNext(ble);

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Sent when the camera screen broadcasts take-fail after a capture request.
     */
    public static void bleCaptureFail() {
        CameraBleEntity cameraBleEntity = new CameraBleEntity();
        CameraBleModel.getInstance().bleCaptureFailCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            @Override
            public void onNext(BaseBleEntity ble) {
                super.onNext(ble);

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }
}
