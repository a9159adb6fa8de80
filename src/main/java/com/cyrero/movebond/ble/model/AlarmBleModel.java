/*
 * Exchanges alarm commands with the watch: the phone sends alarm settings or a request to silence
 * a ringing alarm, and alarm frames from the watch are parsed and posted on RxBus. A single
 * instance lives in a static field set by initModel, which must run before getInstance. Outgoing
 * payloads are built by an AlarmBleEntity and sent through JRDCommandManager. Incoming frames
 * reach dispatchCommand, which picks a parser by key and posts the entity under the matching
 * command name.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.AlarmBleEntity;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 闹钟模块处理的模块
 *
 */
public class AlarmBleModel extends BaseBleModel {

	private static final String TAG = "AlarmBleModel";
	private static AlarmBleModel dataModel;

	/**
	 * Throws rather than returning null, so a missing initModel call fails at the first use
	 * instead of later.
	 */
	public static AlarmBleModel getInstance() {
		if (dataModel != null) {
			return dataModel;
		} else {
			throw new UnsupportedOperationException("Didn't finish the AlarmBleModel initialization");
		}
	}

	public static void initModel(Context context) {
		if (dataModel == null) {
			dataModel = new AlarmBleModel(context);
		}
	}

	private AlarmBleModel(Context context) {
		super(context);
	}

	@Override
	public void dispatchCommand(int kid, long id, byte[] value) {
		switch (kid) {
			// Each key maps to one parser and one RxBus tag. 0x10 is sixteen, so it is not the key
			// after 0x09. Unknown keys are ignored.
			case 0x07:
				broadcastSyncAlarmResponse(value);
				break;
			case 0x08:
				broadcastStopAlarmResponse(value);
				break;
			case 0x09:
				broadcastStartAlarmResponse(value);
				break;
			case 0x10:
				broadcastStopCurrentAlarmResponse(value);
				break;
			default:
				break;
		}
	}

	/**
	 * 手机发送给手表闹钟的信息
	 * @param entity
	 * @param subscriber
     */

	public void bleSyncAlarm(AlarmBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		Log.d(TAG, "bleSyncAlarm entity :" + entity);
		byte[] value = entity.makeSyncAlarmCommand();
		// The payload is encoded on the caller's thread; only the send moves to the IO scheduler,
		// and the subscriber hears back on the main thread.
		JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SYNC_ALARM, value,	entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * 手机端发送命令给手表 关闭已经在响铃状态的闹钟
	 * @param entity
	 * @param subscriber
     */
	public void bleSendStopCurrentAlarm(AlarmBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		Log.d(TAG, "bleSyncAlarm entity :" + entity);
		byte[] value = entity.makeStopCurrentAlarmCommand();
		// Uses the STOP_CURRENT_ALARM command, the same name under which dispatchCommand posts key
		// 0x10 frames from the watch.
		JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.STOP_CURRENT_ALARM, value,	entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}



	private void broadcastSyncAlarmResponse(byte[] value) {
		AlarmBleEntity entity = new AlarmBleEntity();
		entity.parseSyncAlarmByte(value);
		// Listeners on the SYNC_ALARM tag get this parsed entity; the subscriber passed to
		// bleSyncAlarm is notified separately through the send chain.
		RxBus.get().post(JRDCommand.CMDEnum.SYNC_ALARM.name(), entity);
	}

	/**
	 * 手表端主动 关闭闹钟
	 * @param value
     */
	private void broadcastStopAlarmResponse(byte[] value) {
		AlarmBleEntity entity = new AlarmBleEntity();
		entity.parseStopAlarmByte(value);
		RxBus.get().post(JRDCommand.CMDEnum.STOP_ALARM.name(), entity);
	}

	/**
	 * 手表端主动关闭当前的闹钟
	 * @param value
     */
	private void broadcastStopCurrentAlarmResponse(byte[] value) {
		AlarmBleEntity entity = new AlarmBleEntity();
		entity.parseStopCurrentAlarmByte(value);
		RxBus.get().post(JRDCommand.CMDEnum.STOP_CURRENT_ALARM.name(), entity);
	}

	private void broadcastStartAlarmResponse(byte[] value) {
		AlarmBleEntity entity = new AlarmBleEntity();
		entity.parseStartAlarmByte(value);
		RxBus.get().post(JRDCommand.CMDEnum.START_ALARM.name(), entity);
	}


}
