/*
 * Sends achievement data from the phone to the watch and turns the watch's reply into an RxBus
 * event. One instance is kept in a static field, so initModel must run before getInstance. The
 * send path encodes a FactoryTestBleEntity and hands it to JRDCommandManager as a
 * SEND_ACHIEVEMENT_TYPE command. Replies enter through dispatchCommand and are re-posted under
 * that command's name.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.FactoryTestBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 成就信息同步的模块
 *
 */
public class AchievementBleModel extends BaseBleModel {

	private static final String TAG = "AchievementBleModel";
	private static AchievementBleModel dataModel;

	public static AchievementBleModel getInstance() {
		if (dataModel != null) {
			return dataModel;
		} else {
			throw new UnsupportedOperationException("Didn't finish the AchievementBleModel initialization");
		}
	}

	/**
	 * Builds the instance only on the first call; later calls keep it and ignore their Context.
	 */
	public static void initModel(Context context) {
		if (dataModel == null) {
			dataModel = new AchievementBleModel(context);
		}
	}

	private AchievementBleModel(Context context) {
		super(context);
	}

	@Override
	public void dispatchCommand(int kid, long id, byte[] value) {
		switch (kid) {
			// Key 0x01 is the only reply handled here; any other key is dropped without a log.
			case 0x01:
				broadcastSendAchievementResponse(value);
				break;
			default:
				break;
		}
	}

	public void bleSendAchievement(FactoryTestBleEntity factoryTestEntity, BleDefaultSubscriber<BaseBleEntity> subscriber){
		Log.d(TAG, "broadcastSendAchievementResponse entity :" + factoryTestEntity);
		byte[] value = factoryTestEntity.makeSendEchoCommand();
		// The BLE write is subscribed on an IO thread and its result is observed on the main
		// thread, so the subscriber's callbacks may touch UI.
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_ACHIEVEMENT_TYPE, value, factoryTestEntity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	private void broadcastSendAchievementResponse(byte[] value){
		FactoryTestBleEntity factoryTestEntity = new FactoryTestBleEntity();
		factoryTestEntity.parseSendEchoByte(value);
		// A new entity is built for every frame, so one event's data is not overwritten by the
		// next.
		RxBus.get().post(JRDCommand.CMDEnum.SEND_ACHIEVEMENT_TYPE.name(), factoryTestEntity);
	}
}
