/*
 * Runs the camera feature as a Task tied to the band connection. onCreate wires two one-way
 * channels. RxBus subscriptions handle the open, exit and take-picture commands, acting through
 * CameraManagerClient only while the camera-control switch is on. A broadcast receiver turns the
 * camera screen's status broadcasts into reports to the band. onDestroy tears down both and relies
 * on onCreate having run with the same context.
 */
package com.cyrero.movebond.bleTask.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.CameraBleEntity;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.Observable;
import rx.schedulers.Schedulers;

public class CameraTask extends Task {

    private static final String TAG = "CameraTask";
    private CameraManagerClient mCameraManagerClient;
    /**
     * Kept so onDestroy can unregister these exact observables under the keys they were registered
     * with.
     */
    Observable<CameraBleEntity> mOpenCameraBleEntityObservable;
    Observable<CameraBleEntity> mExitCameraBleEntityObservable;
    Observable<CameraBleEntity> mTakePicCameraBleEntityObservable;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        mContext = context;
        mCameraManagerClient = new CameraManagerClient(mContext);
        Log.i(TAG, "onCreate------------------>" );
        // With a null context no receiver is registered; onDestroy makes the same check, so it
        // never unregisters a receiver that was never registered.
        if (mContext != null) {
            IntentFilter itf = new IntentFilter();
            itf.addAction("com.jrdcom.remotecontrol.cameraopendone");
            itf.addAction("com.jrdcom.remotecontrol.camerastopdone");
            itf.addAction("com.jrdcom.remotecontrol.takesuccess");
            itf.addAction("com.jrdcom.remotecontrol.takefail");
            itf.addAction("com.jrdcom.remotecontrol.openfail");
            itf.addAction("com.jrdcom.remotecontrol.cameraexit");
            // Only senders holding ApkConfig.BROADCAST_PERMISSION reach this receiver. The exit
            // action is included, so the broadcast from onRemoteCameraExit, including the one sent
            // on disconnect, is also reported to the band as a close.
            mContext.registerReceiver(CameraInforChangedReceiver, itf, ApkConfig.BROADCAST_PERMISSION, null);
        }

        mOpenCameraBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.OPEN_CAMERA.name(), CameraBleEntity.class);
        // Schedulers.immediate() runs the handler on whichever thread posts to RxBus. The error
        // code is only logged; an open is attempted for any entity while the switch is on.
        mOpenCameraBleEntityObservable.observeOn(Schedulers.immediate()).subscribe((CameraBleEntity) -> {
            LogUtil.d("commandKeyEnum", "open cameraBleEntity = " + CameraBleEntity.getErrorCode());
                if (mCameraManagerClient.getControlCameraSwitcher()) {
                    LogUtil.d("commandKeyEnum", "open success ");
                    mCameraManagerClient.onRemoteCameraOpen();
                }
        });

        mExitCameraBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.EXIT_CAMERA.name(), CameraBleEntity.class);
        // Uses the same switch gate as open; the resulting exit broadcast comes back through the
        // receiver below as a close report.
        mExitCameraBleEntityObservable.observeOn(Schedulers.immediate()).subscribe((CameraBleEntity) -> {
            LogUtil.d(TAG, "exit cameraBleEntity = " + CameraBleEntity.getErrorCode());
            if (mCameraManagerClient.getControlCameraSwitcher()) {
                mCameraManagerClient.onRemoteCameraExit();
            }
        });


        mTakePicCameraBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.TAKE_PICTURE_CAMERA.name(), CameraBleEntity.class);
        mTakePicCameraBleEntityObservable.observeOn(Schedulers.immediate()).subscribe((CameraBleEntity) -> {
            LogUtil.d(TAG, "take picture cameraBleEntity= " + CameraBleEntity.getErrorCode());
                if (mCameraManagerClient.getControlCameraSwitcher()) {
                    mCameraManagerClient.onRemoteCameraTakePicture();
                }
        });
    }

    @Override
    protected void onConnect() {
        super.onConnect();
        // Each new connection starts by telling the band the camera is closed, whatever state was
        // last reported.
        CameraManagerClient.bleSendCloseSuccessCamera();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "CameraTask onDestroy------------->");

        if (mContext != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so teardown must run once per onCreate.
            mContext.unregisterReceiver(CameraInforChangedReceiver);
        }

        RxBus.get().unregister(JRDCommand.CMDEnum.OPEN_CAMERA.name(), mOpenCameraBleEntityObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.EXIT_CAMERA.name(), mExitCameraBleEntityObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.TAKE_PICTURE_CAMERA.name(), mTakePicCameraBleEntityObservable);
        // The base teardown runs last, after this task's receiver and bus subscriptions are
        // removed.
        super.onDestroy();
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        // Unlike the RxBus handlers, this does not check the camera-control switch, so every
        // disconnect broadcasts exit.
        mCameraManagerClient.onRemoteCameraExit();
    }

    @Override
    public void run() {
        update();
    }

    private BroadcastReceiver CameraInforChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            // Actions are checked in order; stop-done and exit both map to a close report, and any
            // other action is ignored.
            Log.i(TAG, "CameraInforChangedReceiver intent:" + arg1.getAction());
            if (arg1.getAction().equals("com.jrdcom.remotecontrol.cameraopendone")) {
                CameraManagerClient.bleSendOpenSuccessCamera();
            } else if (arg1.getAction().equals("com.jrdcom.remotecontrol.camerastopdone")) {
                CameraManagerClient.bleSendCloseSuccessCamera();
            } else if (arg1.getAction().equals("com.jrdcom.remotecontrol.takesuccess")) {
                CameraManagerClient.bleCaptureSuccess();
            } else if (arg1.getAction().equals("com.jrdcom.remotecontrol.takefail")) {
                CameraManagerClient.bleCaptureFail();
            }else if (arg1.getAction().equals("com.jrdcom.remotecontrol.openfail")) {
                CameraManagerClient.bleSendOpenFailCamera();
            }   else if (arg1.getAction().equals("com.jrdcom.remotecontrol.cameraexit")) {
                CameraManagerClient.bleSendCloseSuccessCamera();
            }
        }
    };
}
