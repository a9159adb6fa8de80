/*
 * Drives remote photo taking with the watch: watch frames for opening the camera, capturing and
 * exiting are posted on RxBus, and the phone reports whether opening, closing and capturing
 * succeeded or failed. Frames arrive through dispatchCommand under keys 0x01 to 0x03 and are
 * posted under OPEN_CAMERA, TAKE_PICTURE_CAMERA and EXIT_CAMERA. Each send method encodes a
 * CameraBleEntity and sends it through JRDCommandManager on an IO thread, delivering the result to
 * the subscriber on the main thread. initModel must run before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.CameraBleEntity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 照相模块处理
 *
 */
public class CameraBleModel extends BaseBleModel {

	private static final String TAG = "CameraBleModel";
	private static CameraBleModel dataModel;

	public static CameraBleModel getInstance() {
		if (dataModel != null) {
			return dataModel;
		} else {
			throw new UnsupportedOperationException("Didn't finish the CameraBleModel initialization");
		}
	}

	public static void initModel(Context context) {
		if (dataModel == null) {
			dataModel = new CameraBleModel(context);
		}
	}

	private CameraBleModel(Context context) {
		super(context);
	}

	@Override
	public void dispatchCommand(int kid, long id, byte[] value) {
		// Every key is logged before the switch filters it, so unknown keys still leave a trace
		// even though they are ignored.
		LogUtil.d(TAG, "dispatchCommand-----kid=" + kid);
		switch (kid) {
			case 0x01:
				// 0x01 opens, 0x02 captures and 0x03 exits; each maps to one parser and one RxBus
				// tag.
				broadcastOpenCameraResponse(value);
				break;
			case 0x02:
				broadcastCaptureCameraResponse(value);
				break;
			case 0x03:
				broadcastExitCameraResponse(value);
				break;
			default:
				break;
		}
	}

	public void bleOpenCamera(CameraBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber){
		Log.d(TAG, "bleOpenCamera entity :" + entity);
		// Uses OPEN_CAMERA, the same name under which dispatchCommand posts key 0x01 frames. RxBus
		// listeners on that tag see watch frames, while this send's result goes only to the
		// subscriber.
		byte[] value = entity.makeOpenCameraCommand();
		JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.OPEN_CAMERA, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
	private void broadcastOpenCameraResponse(byte[] value){
		LogUtil.d(TAG,"broadcastOpenCameraResponse entity: "+ JRDCommand.CMDEnum.OPEN_CAMERA.name());
		CameraBleEntity entity = new CameraBleEntity();
		// The frame is parsed into a new entity before posting, so listeners get decoded fields
		// rather than raw bytes.
		entity.parseOpenCameraByte(value);
		RxBus.get().post(JRDCommand.CMDEnum.OPEN_CAMERA.name(), entity);
	}

	public void bleExitCamera(CameraBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber){
		LogUtil.d(TAG, "bleExitCamera entity: "+ entity);
		// The exit payload comes from the entity; the watch's own exit frame arrives separately as
		// key 0x03.
		byte[] value = entity.makeExitCameraCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.EXIT_CAMERA, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	private void broadcastExitCameraResponse(byte[] value){
		CameraBleEntity entity = new CameraBleEntity();
		entity.parseExitCameraByte(value);
		// Listeners on EXIT_CAMERA get the parsed exit frame; the subscriber of bleExitCamera does
		// not see it.
		RxBus.get().post(JRDCommand.CMDEnum.EXIT_CAMERA.name(), entity);
	}

	public void bleCaptureCamera(CameraBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber){
		LogUtil.d(TAG, "bleCaptureCamera entity: "+ entity);
		// Sent under TAKE_PICTURE_CAMERA, the name also used for key 0x02 frames posted by
		// dispatchCommand.
		byte[] value = entity.makeCaptureCameraCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.TAKE_PICTURE_CAMERA, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	private void broadcastCaptureCameraResponse(byte[] value){
		CameraBleEntity entity = new CameraBleEntity();
		// Unlike the other handlers, the received bytes are not handed to the parser, so the
		// posted entity carries nothing from the frame. TAKE_PICTURE_CAMERA listeners learn only
		// that a frame arrived.
		entity.parseCaptureCameraCommand();
		RxBus.get().post(JRDCommand.CMDEnum.TAKE_PICTURE_CAMERA.name(), entity);
	}

	/**
	* 拍照页面打来以后，手机需要下发信息到手表
	*
	 * @param entity
	* @param subscriber
	*/
	public void bleOpenSuccessCamera(CameraBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		LogUtil.d(TAG, "bleOpenSuccessCamera entity: " + entity);
		// Confirms that the camera screen opened; bleOpenFailCamera reports the opposite outcome
		// under a different command.
		byte[] value = entity.openSuccessCameraCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_CAMERA_INFO_OPEN_DONE, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
	/**
	 * 拍照页面关闭以后，手机需要下发信息到手表
	 *
	 * @param entity
	 * @param subscriber
	 */
	public void bleCloseSuccessCamera(CameraBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		LogUtil.d(TAG, "bleCloseSuccessCamera entity: " + entity);
		// Sent after the camera screen closes, under SEND_CAMERA_INFO_STOP_DONE; closing has no
		// failure command in this class.
		byte[] value = entity.closeSuccessCameraCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_CAMERA_INFO_STOP_DONE, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * 打开拍照应用失败 通知手表
	 *
	 * @param entity
	 * @param subscriber
	 */
	public void bleOpenFailCamera(CameraBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		LogUtil.d(TAG, "bleOpenFailCamera entity: " + entity);
		// The failure payload has its own builder, so the watch can tell this apart from a
		// successful open.
		byte[] value = entity.openFailCameraCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_CAMERA_OPEN_FAIL, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
	/**
	 * 拍照成功以后手机端需要下发信息到手表
	 *
	 * @param entity
	 * @param subscriber
	 */
	public void bleCaptureSuccessCamera(CameraBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		LogUtil.d(TAG, "bleCaptureSuccessCamera entity: " + entity);
		// Capture success and failure are separate commands, SEND_CAMERA_TAKE_SUCCESS and
		// SEND_CAMERA_TAKE_FAIL, each with its own payload builder.
		byte[] value = entity.captureSuccessCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_CAMERA_TAKE_SUCCESS, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
	/**
	 * 点击拍照按钮，拍照失败的通知
	 *
	 * @param entity
	 * @param subscriber
	 */
	public void bleCaptureFailCamera(CameraBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		LogUtil.d(TAG, "bleCaptureFailCamera entity: " + entity);
		// The watch learns of a failed capture only if this method is called, because nothing in
		// this class answers a TAKE_PICTURE_CAMERA frame by itself.
		byte[] value = entity.captureFailCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_CAMERA_TAKE_FAIL, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}


}
