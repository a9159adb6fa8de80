/*
 * Keeps the watch in step with phone calls: the phone reports ringing, accepted, rejected and
 * unprocessed states, and call frames from the watch are posted on RxBus. Each send method asks a
 * CallBleEntity for its payload and sends it with its own command through JRDCommandManager. The
 * write runs on an IO thread and the subscriber is called on the main thread. Frames with keys
 * 0x65 and 0x67 enter through dispatchCommand. initModel must run once before getInstance works.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.CallBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 智能来电提醒模块的对象
 *
 */
public class CallBleModel extends BaseBleModel {

	private static final String TAG = "CallBleModel";
	private static CallBleModel dataModel;

	public static CallBleModel getInstance() {
		if (dataModel != null) {
			return dataModel;
		} else {
			throw new UnsupportedOperationException("Didn't finish the CallBleModel initialization");
		}
	}

	public static void initModel(Context context) {
		if (dataModel == null) {
			dataModel = new CallBleModel(context);
		}
	}

	private CallBleModel(Context context) {
		super(context);
	}

	@Override
	public void dispatchCommand(int kid, long id, byte[] value) {
		switch (kid) {
            // 0x65 is posted under SEND_CALL_RESPONSE_REJECTED and 0x67 under
            // SEND_CALL_STATE_RINGING; any other key is dropped.
            case 0x65:
				broadcastSyncCallResponseRejected(value);
				break;
            case 0x67:
				broadcastSyncCallStateRingResponse(value);
				break;
			default:
				break;
		}
	}

	private void broadcastSyncCallResponseRejected(byte[] value) {
		// The payload is decoded with the same parser that the ringing frame uses, then posted
		// under the rejected-response tag.
		CallBleEntity entity = new CallBleEntity();
		entity.parseSendCallStatusRingingByte(value);
		RxBus.get().post(JRDCommand.CMDEnum.SEND_CALL_RESPONSE_REJECTED.name(), entity);
	}
	/**
	 * 同步来电提醒响铃给手表
	 * @param entity
	 * @param subscriber
     */
	public void bleSyncCallRing(CallBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		Log.d(TAG, "bleSyncCallRing entity :" + entity);
		// The payload is encoded on the calling thread before the subscription starts; only the
		// send itself runs on the IO scheduler.
		byte[] value = entity.makeSendCallStatusRingingCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_CALL_STATE_RINGING, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * 同步来电提醒接听电话的状态给手表
	 * @param entity
	 * @param subscriber
     */
	public void bleSyncCallAccept(CallBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		Log.d(TAG, "bleSyncCallAccept entity :" + entity);
		// Accept, reject and unprocessed each have their own payload builder and command, so a
		// state change must use the matching pair.
		byte[] value = entity.makeSendCallStatusAcceptCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_CALL_STATE_ACCEPTED, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 *   拒接电话以后发布 同步来电提醒拒绝接受 的接口
	 * @param entity
	 * @param subscriber
     */
	public void bleSyncCallReject(CallBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		Log.d(TAG, "bleSyncCallReject entity :" + entity);
		byte[] value = entity.makeSendCallStatusRejectCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_CALL_STATE_REJECTED, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * Sends the same payload as bleSyncCallReject but under SEND_CALL_RESPONSE_REJECTED, the name
	 * dispatchCommand also uses for watch frames with key 0x65.
	 */
	public void bleSyncCallRejectSuccess(CallBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		Log.d(TAG, "bleSyncCallReject entity :" + entity);
		byte[] value = entity.makeSendCallStatusRejectCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_CALL_RESPONSE_REJECTED, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}


	/**
	 * 来电信息的处理，手机端下发“未处理状态”  请求到手表
	 * @param entity
	 * @param subscriber
     */
	public void bleSyncCallUnprocessed(CallBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		Log.d(TAG, "bleSyncCallUnprocessed entity :" + entity);
		// Reports a call that was neither accepted nor rejected, through its own payload builder
		// and SEND_CALL_UNPROCESSED.
		byte[] value = entity.makeSendCallStatusUnprocessCommand();
		JRDCommandManager.getInstance()
				.sendCommandToBle(JRDCommand.CMDEnum.SEND_CALL_UNPROCESSED, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}


	private void broadcastSyncCallStateRingResponse(byte[] value){
		// A new entity per frame keeps each event's data apart. The post reaches RxBus listeners
		// on the ringing tag, not the subscriber passed to bleSyncCallRing.
		CallBleEntity entity = new CallBleEntity();
		entity.parseSendCallStatusRingingByte(value);
		RxBus.get().post(JRDCommand.CMDEnum.SEND_CALL_STATE_RINGING.name(), entity);
	}

	private void broadcastSyncCallStateAcceptResponse(byte[] value){
		// Follows the ringing path, but with the accept parser and the SEND_CALL_STATE_ACCEPTED
		// tag.
		CallBleEntity entity = new CallBleEntity();
		entity.parseSendCallStatusAcceptByte(value);
		RxBus.get().post(JRDCommand.CMDEnum.SEND_CALL_STATE_ACCEPTED.name(), entity);
	}
}
