/*
 * Wraps a binder to a remote BLE command service and gathers the state codes, device-name lists
 * and helpers that callers use to read it. A state is one int: idle sub-states sit in the low
 * byte, while scan, connect and login phases are multiples of 0x10000, so isConnect and isBusy can
 * test whole ranges. Most remote calls check that the service proxy is set and turn a
 * RemoteException into a fallback value. One callback is kept locally and forwarded to the
 * service, and finish drops the proxy.
 */
package com.cyrero.movebond.ble;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyrero.movebond.util.TextUtil;

import java.lang.reflect.Method;
import java.util.Locale;

public class BleCmdServiceManager {
	public static final String SERVICE_ACTION = "com.cyrero.movebond.smartband2.action.BleCmdService";
	public static final String START_REASON = "reason";
	public static final int START_REASON_ACTIVITY = 0;
	public static final int START_REASON_BOOT = 1;

	public static final int DEVICE_MIN_SIGNAL = -51;
	public static final int DEVICE_DEFAULT_MIN_SIGNAL = -100;

	public static final int DAEMON_SERVICE_BIND = 0x3;
	public static final int CONNECTIVITY_ACTION = 0x2;

	private static final String[] MOVEBOND_DEVICE_NAMES = { "MOVEBAND", "MB12" };

	public static final String[] SCAN_SP_NAMES = {
			"miata3G", "MIATA_lte", "htc", "victara", "hwRIO-AL00", "POP4"
	};

	/* the device list need force bond before pair */
	public static final String[] NEED_BOUND_SP_NAMES = {
			"htc", "idol3", "t6dug", "miata3G", "MIATA_lte"
	};

	/* the device list don't need bond before pair */
	public static final String[] NOT_BOUND_SP_NAMES = {
			"PIXI8"
	};

	public static final int DEVICE_DISCOVERY_MAX_COUNT = 20;

	/**
	 * True when the low byte is nonzero: STATE_IDLE_ERROR (5) gives true, while STATE_DISCOVERY
	 * (0x10000) and STATE_INVALID (0) give false; -1 masks to 0xff and also gives true.
	 */
	public static boolean isIdle(int state) {
		return (state & 0xff) != 0;
	}

	public static final int STATE_INVALID = 0x0;
	public static final int STATE_IDLE = 0x1;				// idle
	public static final int STATE_IDLE_DISCOVERY = 0x2;
	public static final int STATE_IDLE_CONNECT = 0x3;
	public static final int STATE_IDLE_SCHEDULE = 4;		// schedule
	public static final int STATE_IDLE_ERROR = 5;			// error
	public static final int STATE_IDLE_DISCONNECT = 6;		// disconnect
	public static final int STATE_IDLE_BINDING = 7;
	public static final int STATE_IDLE_REQ_BINDING = 8;
	public static final int STATE_IDLE_SETUP = 9;			// setup
	public static final int STATE_LOGIN_IDLE = 10;
	public static final int STATE_IDLE_RESET = 11;			// reset
	public static final int STATE_IDLE_LOGIN_FAILED = 12;
	public static final int STATE_IDLE_MASK = 0xff;

	public static final int STATE_BLE_NOT_SUPPORTED = -1;
	public static final int STATE_DISCOVERY = 0x10000;
	public static final int STATE_DISCOVERED = 0x20000;
	public static final int STATE_CONNECTING = 0x30000;
	public static final int STATE_BLE_CONNECTED = 0x40000;
	public static final int STATE_FOUND_SERVICES = 0x50000;
	public static final int STATE_ENABLE_NTF = 0x60000;
	public static final int STATE_NTF_SUCCESS = 0x70000;
	public static final int STATE_REQ_LOGIN = 0xa0000;
	public static final int STATE_NEED_BIND = 0xb0000;
	public static final int STATE_QUICK_BIND = 0xc0000;
	public static final int STATE_LOGIN_SETUP = 0xf0000;
	public static final int STATE_LOGIN = 0x100000;
	public static final int STATE_LOGIN_TIMEOUT = 0x90000;
	public static final int STATE_BINDING = 0xd0000;
	public static final int STATE_BINDSENDED = 0xe0000;
	public static final int STATE_CONNECT_SUCCESS = 0x80000;

	/**
	 * Inclusive range 0x70000 to 0x100000, so it also covers STATE_CONNECT_SUCCESS,
	 * STATE_LOGIN_TIMEOUT and the binding phases; idle values are all below it.
	 */
	public static boolean isConnect(int state) {
		return state >= STATE_NTF_SUCCESS && state <= STATE_LOGIN;
	}

	/**
	 * Inclusive range 0x10000 to 0xf0000, so STATE_NTF_SUCCESS counts as both busy and connected,
	 * but STATE_LOGIN (0x100000) counts as connected only.
	 */
	public static boolean isBusy(int state) {
		return (state >= STATE_DISCOVERY) && (state <= STATE_LOGIN_SETUP);
	}

	public static boolean isMovebond(String name) {
		// every device is supported
		return true;
	}

	/**
	 * Names longer than 8 characters are cut to their first 8 and trimmed, then upper-cased and
	 * checked for equality with, or containment of, each item; for example "MB12-ABCDEF" becomes
	 * "MB12-ABC", which contains "MB12". A null name or a null or empty list gives false.
	 */
	public static boolean isMatchName(String name, String[] matchs) {
		if (!TextUtil.isBlank(name) && name.length() > 8) {
			name = name.substring(0, 8).trim();
		}

		if (name == null || matchs == null || matchs.length <= 0) {
			return false;
		}
		name = name.toUpperCase(Locale.getDefault());

		for (String item : matchs) {
			if (item.equals(name)) {
				return true;
			}

			if (name.contains(item)) {
				return true;
			}
		}
		return false;
	}

	private IBleCmdService mService;
	private IBleCmdCallback mBleCmdCallback;

	public BleCmdServiceManager(IBinder binder) {
		mService = IBleCmdService.Stub.asInterface(binder);

	}

	/**
	 * Falls back to STATE_IDLE when the proxy is gone or the call fails, so callers read a failure
	 * as idle.
	 */
	public int getStatus() {
		int status = STATE_IDLE;
		try {
			if (mService != null) {
				status = mService.getStatus();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return status;
	}

	public boolean hasBtIssues() {
		try {
			// Short-circuits to false when the proxy is null, and also returns false if the remote
			// call throws.
			return mService != null && mService.hasBtIssues();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isOtaRuning() {
		try {
			return mService != null && mService.isOtaRuning();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unlike the getters, these two helpers use the proxy without a null check, so they must run
	 * before finish.
	 */
	private void registerCmdServiceCallback(ICmdCallback cb) {
		try {
			mService.registerCmdCallback(cb);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void unregisterCmdServiceCallback(ICmdCallback cb) {
		try {
			mService.unregisterCmdCallback(cb);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first callback is kept and forwarded; later calls return false and never reach the
	 * service until unregisterCmdCallback clears the field.
	 */
	public boolean registerCmdCallback(IBleCmdCallback cb) {
		if (mBleCmdCallback == null)
		{
			mBleCmdCallback = cb;
			registerCmdServiceCallback(cb);
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Sends the stored callback to the service before clearing it, so the same object that was
	 * registered is the one removed.
	 */
	public void unregisterCmdCallback() {
		unregisterCmdServiceCallback(mBleCmdCallback);
		mBleCmdCallback = null;
	}

	public void resetCalcSpeedTime() {
		try {
			if (mService != null) {
				mService.resetCalcSpeedTime();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After this, the guarded methods return their fallbacks (STATE_IDLE or false) and
	 * resetCalcSpeedTime does nothing; the stored callback is left in place.
	 */
	public void finish() {
		mService = null;
	}

	/**
	 * Calls the device's public no-argument removeBond method by reflection; any failure is logged
	 * at debug level and ignored.
	 */
	public static void removeBond(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("removeBond");
			m.invoke(device);
		} catch (Exception e) {
			Log.d("removeBond", "", e);
		}
	}

	/**
	 * Values with no case fall through to bare hex, for example STATE_LOGIN_TIMEOUT prints "90000"
	 * and -1 prints "ffffffff".
	 */
	public static String stateToString(int state) {
		switch (state) {
			case STATE_INVALID:
				return "STATE_INVALID";
			case STATE_IDLE:
				return "STATE_IDLE";
			case STATE_IDLE_DISCOVERY:
				return "STATE_IDLE_DISCOVERY";
			case STATE_IDLE_CONNECT:
				return "STATE_IDLE_CONNECT";
			case STATE_IDLE_SCHEDULE:
				return "STATE_IDLE_SCHEDULE";
			case STATE_IDLE_ERROR:
				return "STATE_IDLE_ERROR";
			case STATE_IDLE_DISCONNECT:
				return "STATE_IDLE_DISCONNECT";
			case STATE_IDLE_BINDING:
				return "STATE_IDLE_BINDING";
			case STATE_IDLE_REQ_BINDING:
				return "STATE_IDLE_REQ_BINDING";
			case STATE_IDLE_SETUP:
				return "STATE_IDLE_SETUP";
			case STATE_LOGIN_IDLE:
				return "STATE_LOGIN_IDLE";
			case STATE_IDLE_RESET:
				return "STATE_IDLE_RESET";
			case STATE_DISCOVERY:
				return "STATE_DISCOVERY";
			case STATE_DISCOVERED:
				return "STATE_DISCOVERED";
			case STATE_CONNECTING:
				return "STATE_CONNECTING";
			case STATE_BLE_CONNECTED:
				return "STATE_BLE_CONNECTED";
			case STATE_FOUND_SERVICES:
				return "STATE_FOUND_SERVICES";
			case STATE_ENABLE_NTF:
				return "STATE_ENABLE_NTF";
			case STATE_NTF_SUCCESS:
				return "STATE_NTF_SUCCESS";
			case STATE_REQ_LOGIN:
				return "STATE_REQ_LOGIN";
			case STATE_NEED_BIND:
				return "STATE_NEED_BIND";
			case STATE_QUICK_BIND:
				return "STATE_QUICK_BIND";
			case STATE_LOGIN_SETUP:
				return "STATE_LOGIN_SETUP";
			case STATE_LOGIN:
				return "STATE_LOGIN";
			case STATE_BINDING:
				return "STATE_BINDING";
			default:
				return Integer.toHexString(state);
		}
	}

	/**
	 * Gives empty bodies for the callback methods so a subclass overrides only the events it needs
	 * before passing itself to registerCmdCallback.
	 */
	public static class IBleCmdCallback extends ICmdCallback.Stub {
		public void onScanDeviceFound(String name, String address, int rssi) throws RemoteException {
		}

		public void onCurrentState(int state) throws RemoteException {
		}

		public void onStartBinding(String address) throws RemoteException {
		};

		public void unBindService() throws RemoteException {
		};
	}
}
