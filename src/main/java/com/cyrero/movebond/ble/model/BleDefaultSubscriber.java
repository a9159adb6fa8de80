/*
 * Gives BLE callers one error type: every failure reaching onError is passed on as a
 * BleSendFailException, and the default callbacks only log.
 */
package com.cyrero.movebond.ble.model;

import android.util.Log;

import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.data.exception.BleSendFailException;

import rx.Subscriber;

/**
 * 默认的DefaultSubscriber
 * 对错误的类型进行区分，如果是BleSendFailException进行特殊处理
 *
 * @param <T>
 */
public class BleDefaultSubscriber<T extends BaseBleEntity> extends Subscriber<T> {

	@Override
	public void onCompleted() {
	}

	@Override
	public void onError(Throwable e) {
		// Any other Throwable is replaced by a generic BleSendFailException. Overrides of the
		// narrower onError therefore always receive that type, but the original message is lost.
		if (e instanceof BleSendFailException) {
			onError((BleSendFailException) e);
		} else {
			onError(new BleSendFailException("BleSendFailException not found"));
		}
	}

	protected void onError(BleSendFailException e) {
		Log.w("DefaultSubscriber", "onError ble msg e-->:" + e.getMessage());
	};

	@Override
	public void onNext(T t) {
		Log.w("DefaultSubscriber", "onNext ble msg t-->:" + t);
	}

}
