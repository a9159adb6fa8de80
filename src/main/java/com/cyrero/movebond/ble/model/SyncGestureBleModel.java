/*
 * Keeps one lazily created model that tells the band which gesture mode to use: none, camera or
 * music. All three send methods build the payload with the same makeSyncGestureCommand call. They
 * differ only in the command enum given to JRDCommandManager. Each method runs the send on the io
 * scheduler and delivers to the caller's subscriber on the Android main thread. initModel must
 * precede getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;

import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SyncGestureBleEntity;
import com.cyrero.movebond.util.LogUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** 
 *
 * model for SyncGesture
 */ 
public class SyncGestureBleModel extends BaseBleModel{
	private static final String TAG = "SyncGestureBleModel";
	//singleton instance
	private static SyncGestureBleModel syncModel;
	
	/**
	 * Throws UnsupportedOperationException until initModel has stored the instance.
	 */
	public static SyncGestureBleModel getInstance() {
		if (syncModel != null) {
			return syncModel;
		} else {
			throw new UnsupportedOperationException(
					"Didn't finish the SyncGestureBleModel initialization");
		}
	}
	
	/**
	 * Later calls return without replacing the instance made by the first call.
	 */
	public static void initModel(Context context) {
		if (syncModel != null) {
			return;
		} else {
			syncModel = new SyncGestureBleModel(context);
		}
	}
	
	private SyncGestureBleModel(Context context) {
		super(context);
	}

	/**
	 * The body is empty, so any reply routed to this model is ignored. Results reach the caller
	 * only through the subscriber passed to a send method.
	 */
	@Override
	public void dispatchCommand(int type, long timeStamp, byte[] data) {
	}
		
	/** 
     * send Gesture None
     */	
	public void onBleSendSyncGestureNone(SyncGestureBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		LogUtil.d(TAG, "onBleSendSyncGestureNone entity :"+entity);
		// The gesture mode is chosen by the enum below, not by the payload, which is built the
		// same way in all three methods.
		byte[] cmd = entity.makeSyncGestureCommand();
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_GESTURE_SWITCH_NONE, cmd,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}
	
	/** 
     * send Gesture Camera
     */	
	public void onBleSendSyncGestureCamera(SyncGestureBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		LogUtil.d(TAG, "onBleSendSyncGestureCamera entity :"+entity);
		byte[] cmd = entity.makeSyncGestureCommand();
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_GESTURE_SWITCH_CAMERA, cmd,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}	
	
	/** 
     * send Gesture Music
     */	
	public void onBleSendSyncGestureMusic(SyncGestureBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		LogUtil.d(TAG, "onBleSendSyncGestureMusic entity :"+entity);
		byte[] cmd = entity.makeSyncGestureCommand();
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_GESTURE_SWITCH_MUSIC, cmd,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}		
}
