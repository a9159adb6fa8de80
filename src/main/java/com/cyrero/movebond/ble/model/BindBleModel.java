/*
 * Handles binding with the watch: login, and writing and reading a token held on the device. Send
 * methods encode a BindBleEntity and pass it to JRDCommandManager with the LOGIN, WRITETOKEN or
 * READTOKEN command. The watch's answers come back through dispatchCommand and are posted on RxBus
 * under the LOGIN or READTOKEN name. initModel must be called once before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.BindBleEntity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 绑定模块处理的模块
 *
 */
public class BindBleModel extends BaseBleModel {

	private static final String TAG = "BindBleModel";
	private static BindBleModel dataModel;

	public static BindBleModel getInstance() {
		if (dataModel != null) {
			return dataModel;
		} else {
			throw new UnsupportedOperationException("Didn't finish the BindBleModel initialization");
		}
	}

	public static void initModel(Context context) {
		if (dataModel == null) {
			dataModel = new BindBleModel(context);
		}
	}

	private BindBleModel(Context context) {
		super(context);
	}

	@Override
	public void dispatchCommand(int kid, long id, byte[] value) {
		switch (kid) {
			// Key 0x01 carries the login answer and 0x8 the token read. The 0x8 case has no break
			// and runs into default, which only breaks, so nothing else happens.
			case 0x01:
				broadcastLoginResponse(value);
				break;
			case 0x8:
				broadcastReadTokenResponse(value);
			default:
				break;
		}
	}

	/**
	 * Answers a READTOKEN request. RxBus listeners on that tag get the token parsed from the
	 * reply, apart from the subscriber passed to readToken.
	 */
	private void broadcastReadTokenResponse(byte[] value) {
		BindBleEntity entity = new BindBleEntity();
		entity.parseReadTokenByte(value);
		LogUtil.i(TAG,"bindEntity="+entity);
		RxBus.get().post(JRDCommand.CMDEnum.READTOKEN.name(), entity);
	}


	/**
	 * 登录
	 * @param entity
	 * @param subscriber
     */
	public void bleLogin(BindBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
		Log.d(TAG, "bleLogin BindBleEntity :" + entity);
		byte[] value = entity.makeLoginCommand();
		JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.LOGIN, value, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	public void writeToken(BindBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber){
		Log.d(TAG, "readToken:write Token To device");
		byte[] value = entity.makeTokenCommand();
		// The write is acknowledged only through the subscriber, since no dispatchCommand key
		// posts a WRITETOKEN event.
		JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.WRITETOKEN,value,entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	public void readToken(BindBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber){
		Log.d(TAG, "bleLogin BindBleEntity :" + entity);
		// The request carries no data, but the send call still takes a payload, so a one-byte
		// array holding zero is passed.
		byte[] value = new byte[1]; //占位
		JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.READTOKEN,value,entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	private void broadcastLoginResponse(byte[] value){
		BindBleEntity bindEntity = new BindBleEntity();
		bindEntity.parseLoginByte(value);
		// Posting under LOGIN lets any RxBus listener react to the login answer, not only the
		// caller of bleLogin.
		RxBus.get().post(JRDCommand.CMDEnum.LOGIN.name(), bindEntity);
	}
}
