/*
 * Tracks the watch's Bluetooth LE connection for the app through one shared instance that binds to
 * BleCmdService and mirrors the state that service reports. State arrives two ways: the bound
 * service's callback calls setBleState with its own state codes, and a permission-guarded
 * broadcast receiver applies connection-status broadcasts and rebinds when the service announces
 * it was created or destroyed. The CONNECT_STATE, ACTION and EXTRA constants are the shared
 * vocabulary that broadcasts and commands use. A separate lock-guarded trio of fields caches the
 * latest real-time sleep reading, which is reported only while it is less than an hour old.
 */
package com.cyrero.movebond.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TimeUtil;

import java.lang.reflect.Method;

public class BluetoothState {

	private static final String TAG = "JRDApp/BTState";
	
	/**
	 * Handler bound to the looper of the background thread.
	 */
	private static class CmdHandler extends Handler {
        public CmdHandler(Looper looper) {
            super(looper);
        }
    }

	/**
	 * The connection states, from -2 up to 12, share one integer space with the connect-reason
	 * codes 13 to 17 that follow, so a status or reason extra can carry any of them without
	 * overlap.
	 */
	public static final int CONNECT_STATE_INVALID = -1;
	public static final int CONNECT_STATE_BLE_NOT_SUPPORT = -2;
	public static final int CONNECT_STATE_CONNECT_FAIL = 0;
	public static final int CONNECT_STATE_DISCONNECTED = 1;
	public static final int CONNECT_STATE_SETUP_DISCONNECTED = 2;
	public static final int CONNECT_STATE_WAIT_RETRY = 3;
	public static final int CONNECT_STATE_SCANNING = 4;
	public static final int CONNECT_STATE_STOP_SCAN = 5;
	public static final int CONNECT_STATE_CONNECTING = 6;
	public static final int CONNECT_STATE_BLE_CONNECTED = 7;
	public static final int CONNECT_STATE_CONNECTING_NEED_LOGIN = 8;
	public static final int CONNECT_STATE_CONNECTING_NEED_BIND = 9;
	public static final int CONNECT_STATE_CONNECTING_BIND_SENDED = 10;
	public static final int CONNECT_STATE_SETUP_CONNECTED = 11;
	public static final int CONNECT_STATE_CONNECTED = 12;
	public static final int CONNECT_CONNECTED_REASON_BIND_OK = 13;
	public static final int CONNECT_CONNECTED_REASON_LOGIN_OK = 14;
	public static final int CONNECT_CONNECTED_REASON_NFC_BIND_OK = 15;
	public static final int CONNECT_CONNECTED_REASON_UNKNOWN = 16;
	public static final int CONNECT_CONNECTING_LOGIN_FAILED = 17;
	  
	public static final int BLE_BIND_INVALID = -1;
	public static final int BLE_BIND_SUCCESS = 0;
	public static final int BLE_BIND_ERROR = 1;

	public static final int BLE_SCAN_RESULT_INVALID = -1;
	public static final int BLE_SCAN_RESULT_SUCCESS = 0;
	public static final int BLE_SCAN_RESULT_ERROR = 1;

	public static final int BLE_CONNECT_COMMAND_START_SCAN = 0;
	public static final int BLE_CONNECT_COMMAND_FINALIZE = 1;
	public static final int BLE_CONNECT_COMMAND_START_CONNECT = 2;
	public static final int BLE_CONNECT_COMMAND_START_BIND = 3;
	public static final int BLE_CONNECT_COMMAND_NFC_QUICK_START_SCAN = 4;
	public static final int BLE_CONNECT_COMMAND_START_RECONNECT = 5;
	public static final int BLE_CONNECT_COMMAND_UNBIND = 6;
	public static final int BLE_CONNECT_COMMAND_ONLY_DISCONNECT = 7;
	public static final int BLE_CONNECT_COMMAND_DISCONNECT_FOR_RECONNECT = 8;
	public static final int BLE_CONNECT_COMMAND_INVALID = -1;

	public static final int SPEED_TEST_NORMAL_MODE = 0;
	public static final int SPEED_TEST_HIGH_MODE = 1;
	public static final int SPEED_TEST_START = 0x10;
	public static final int SPEED_TEST_STOP = 0x11;
	public static final int SPEED_TEST_GET_SPEED_MODE = 0x20;
	
	public static final int OTA_BATTERY_LEVEL = 40;
	
	public static final int STOP_SERVICE = 0x30;
	
	/**
	 * Every broadcast action below starts with this prefix, built from the fully qualified class
	 * name.
	 */
	private static final String ACTION = "action." + BluetoothState.class.getName() + ".";
    
	public static final String ACTION_ST_SERVICE_ONCREATE = ACTION + "stbleservice.oncreate";
	public static final String ACTION_ST_SERVICE_ONDESTORY = ACTION + "stbleservice.ondestory";
	public static final String ACTION_MTK_SERVICE_ONCREATE = ACTION + "mtkservice.oncreate";
	public static final String ACTION_ALARM_TIMER = ACTION + "bleservice.alarm.timer";
	public static final String ACTION_BLE_HIGH_SPEED = ACTION + "ble.high.speed";
	public static final String ACTION_ACTIVITY_BACKGROUND = ACTION + "activity.background";
	public static final String ACTION_BLE_NEED_BIND = ACTION + "ble.need.bind";
	public static final String ACTION_HFP_CHANGE_STATUS = ACTION + "ble.hfp.change.status";
	public static final String ACTION_NEED_OPEN_GPS = ACTION + "stbleservice.ACTION_NEED_OPEN_GPS";
	public static final String ACTION_BLE_BIND_RESULT = ACTION + "ble.bind.result";
	public static final String ACTION_BLE_CONNECT_COMMAND = ACTION + "ble.connect.command";
	
	public static final String EXTRA_BLE_CONNECT_COMMAND = "extra.connect.command";
	public static final String EXTRA_BLE_CONNECT_COMMAND_NEED_SCANN = "extra.connect.command.need.scan";
	public static final String EXTRA_BLE_CONNECT_COMMAND_FACTORY_MODE = "extra.connect.command.factory";
	public static final String EXTRA_BLE_CONNECT_COMMAND_AUTO_BIND = "extra.connect.command.auto.bind";
	public static final String EXTRA_BLE_CONNECT_COMMAND_AUTO_RECONNECT = "extra.connect.command.auto.reconnect";
	
	public static final String EXTRA_BLE_CONNECT_COMMAND_DEVICE_ADDRESS = "extra.connect.command.device.address";
	
	public static final String EXTRA_BLE_CONNECT_COMMAND_USER_NAME = "extra.connect.command.user.name";
	
	public static final String EXTRA_BLE_CONNECT_COMMAND_MINI_RSSI = "extra.connect.command.mini.rssi";
	public static final String EXTRA_BLE_CONNECT_COMMAND_SCAN_AUTO_CONNECT = "extra.connect.command.scan.auto.connect";
	
	public static final String EXTRA_BLE_CONNECT_COMMAND_SCAN_TIME = "extra.connect.command.scan.time";
	public static final String EXTRA_BLE_RSSI = "extra.ble.rssi";
	public static final String EXTRA_BLE_SPEED = "extra.ble.speed";
    public static final String ACTION_BLE_SPEED_TEST = ACTION + "ble.SpeedTest";
    public static final String EXTRA_BLE_SPEED_TEST_CMD = "EXTRA.SpeedTest.command";
    public static final String EXTRA_BLE_SPEED_TEST_value = "EXTRA.SpeedTest.value";
    public static final String ACTION_BLE_TEST_RESULT = ACTION + "ble.Test.result";
    public static final String ACTION_BLE_CONNECT_READ_RSSI = ACTION + "ble.connect.readRssi";
    public static final String ACTION_BLE_CONNECT_INFO = ACTION + "ble.connect.information";
    
	public static final String EXTRA_BLE_CONNECT_WATCH_TYPE = "extra.connect.watch_type";
	
	public static final String ACTION_CANCEL_NOTIFICAL = ACTION + "ble.connect.cancel_notificall";
	
	public static final String ACTION_BLE_CONNECT_STATUS = ACTION + "ble.connect.status";
	public static final String EXTRA_BLE_CONNECT_STATUS = "extra.connect.status";
	public static final String EXTRA_BLE_CONNECT_STATUS_DEVICE_ADDRESS = "extra.connect.status.device.address";
    public static final String EXTRA_BLE_CONNECT_REASON = "extra.connect.reason";

    /*
     * ID of a synchronization event.
     */
    public static final String EXTRA_BLE_SYNC_EVENT_ID_VALUE = "extra.sync.event.id";
    
	public static final String ACTION_BLE_SCAN_RESULT = ACTION + "ble.scan.state";
	public static final String EXTRA_BLE_SCAN_RESULT = "extra.scan.state";
	public static final String EXTRA_BLE_SCAN_RESULT_DEVICE_NAME = "extra.scan.state.device.name";
	public static final String EXTRA_BLE_SCAN_RESULT_DEVICE_ADDRESS = "extra.scan.state.device.address";
	public static final String EXTRA_BLE_SCAN_RESULT_DEVICE_GONE = "extra.device.state.gone";
	public static final String EXTRA_BLE_SCAN_RESULT_RSSI = "extra.scan.state.device.rssi";
	
	public static final String EXTRA_BLE_NEED_BIND_DEVICE_NAME = "extra.need.bind.device.name";
	public static final String EXTRA_BLE_NEED_BIND_DEVICE_ADDRESS = "extra.need.bind.device.address";
	
	public static final String EXTRA_BLE_BIND_RESULT = "extra.bind.result";
	public static final String ACTION_BLE_DEVICE_INFORMATION = ACTION + "ble.device.information";
	
    public static final String ACTION_BLE_SYNC_SETTINGS_CHECK_PROTOCOL_COMPLETE = ACTION + "ble.check.protocol.complete";

    public static final String ACTION_BLE_SYNC_SETTINGS_PROFILE = ACTION + "ble.sync.settings.profile";
    /**
     * The success and fail actions are the profile action with a suffix, so each stays distinct
     * from the base action.
     */
    public static final String ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS = ACTION_BLE_SYNC_SETTINGS_PROFILE + ".success";
    public static final String ACTION_BLE_SYNC_SETTINGS_PROFILE_FAIL = ACTION_BLE_SYNC_SETTINGS_PROFILE + ".fail";
	
	public static final String EXTRA_BLE_SETTING_TARGET_ACTION = "set_target_action";
	public static final String EXTRA_BLE_SETTING_TARGET_VALUE = "set_target_value";
	
	public static final boolean TRACE_VIEW_ON_START = false;

	private static BluetoothState sInstance = null;
	private Context mContext = null;
	/**
	 * Last mapped connection state; it starts as CONNECT_STATE_INVALID until the service or a
	 * broadcast reports something.
	 */
	private int mBleCurrentState = CONNECT_STATE_INVALID;
	private BleCmdServiceManager mBleCmdManager;
	private HandlerThread mHandlerThread;
    private Handler mHandler;
    
    /**
     * Registered on the service manager in onServiceConnected, so that the service's state changes
     * reach setBleState and its unbind requests reach stopBindServer.
     */
    private BleCmdServiceManager.IBleCmdCallback mCmdCallback = new BleCmdServiceManager.IBleCmdCallback() {

		@Override
		public void onCurrentState(int state) throws RemoteException {
		    Log.d(TAG, "onCurrentState " + BleCmdServiceManager.stateToString(state));
		    
			setBleState(state);
		}

		@Override
		public void unBindService() throws RemoteException {
			stopBindServer();
			
		}
    	
    };
    private ServiceConnection mConnection;
    private Receiver mReceiver = null;
    
    /**
     * The three sleep fields are read and written only while holding mSleepLock, so a reader never
     * sees a status from one update paired with a timestamp from another.
     */
    private int sleep_status;
	private long sleep_total_time = 0;
	private Object mSleepLock = new Object();
	private long sleep_status_timstamp;
	
	/**
	 * Maps a state reported by the BLE command service to a connection state.
	 * 
	 * @param state
	 */
	private void setBleState(int state) {
	    // The branches are tested in order, so the first match wins: -1 means unsupported, then
	    // idle or a raw 10 means disconnected, then the two login states mean connected. The
	    // discovery range stops below STATE_LOGIN_SETUP, so it never captures login-setup, which
	    // the earlier branch already claims.
	    if (state == -1) {
	        mBleCurrentState = CONNECT_STATE_BLE_NOT_SUPPORT;
	    } else if (BleCmdServiceManager.isIdle(state) || (state == 10)) {
	        mBleCurrentState = CONNECT_STATE_DISCONNECTED; 
	    } else if  ((state == BleCmdServiceManager.STATE_LOGIN) || (state == BleCmdServiceManager.STATE_LOGIN_SETUP)) {
	        mBleCurrentState = CONNECT_STATE_CONNECTED;  
	    } else if (state == BleCmdServiceManager.STATE_CONNECTING) {
	        mBleCurrentState = CONNECT_STATE_CONNECTING;
	    } else if ((state >= BleCmdServiceManager.STATE_DISCOVERY) && (state < BleCmdServiceManager.STATE_LOGIN_SETUP)) {
	        mBleCurrentState = BluetoothState.CONNECT_STATE_SCANNING;
	    } else {
	        mBleCurrentState =  CONNECT_STATE_DISCONNECTED;
	    }
	}
	
	 /**
	  * When the manager exists, it polls the service's status right now. Otherwise binding starts
	  * and the method returns the cached value, which stays CONNECT_STATE_INVALID on first use,
	  * because onServiceConnected arrives later and asynchronously.
	  */
	 public int getBleState() {
	        if (mBleCmdManager != null) {
	            setBleState(mBleCmdManager.getStatus());
	        } else {
	            startBindServer(mContext);
	        }
	        
	        Log.d(TAG, "getBleState:," + mBleCurrentState);
	        
	        return mBleCurrentState;
	    }
	
	/**
	 * The context is ignored; the instance always takes the application context in its
	 * constructor.
	 */
	public static  BluetoothState getInstance(Context context) {
		return getInstance();
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance, along with only one
	 * handler thread and one receiver.
	 */
	public synchronized static  BluetoothState getInstance() {
		if (sInstance == null) {
			sInstance = new BluetoothState();
		}
		return sInstance;
	}
	
	BluetoothState() {

	    // mContext must be set before the Receiver is built, because its constructor registers
	    // itself through mContext.
	    mContext = AndroidApplication.getInstance().getApplicationContext();
	    
	    mHandlerThread = new HandlerThread("BluetoothState");
        mHandlerThread.start();
        mHandler = new CmdHandler(mHandlerThread.getLooper());
        
        mReceiver = new Receiver();
	    
	    // The service is bound eagerly only when Tracker.hasTracker reports true; otherwise
	    // binding waits for getBleState or a broadcast.
	    if (Tracker.hasTracker(mContext)) {
	        startBindServer(mContext);
	    }

	    // Devices whose Build.DEVICE contains either substring get a packet length of 400 set
	    // through BleCommand.setPktLength.
	    if ((android.os.Build.DEVICE.contains("hw")) || (android.os.Build.DEVICE.contains("t0ltetmo"))) {
            BleCommand.setPktLength(400);
        }
	    
	}
	
	class BleServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected ");
			
			// The raw binder is wrapped in a new manager on each connection, and the callback is
			// registered again, so state updates resume after a reconnect.
			mBleCmdManager = new BleCmdServiceManager(service);
			mBleCmdManager.registerCmdCallback(mCmdCallback);
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		    Log.d(TAG, "onServiceDisconnected ");
			// The manager is finished and cleared before unbinding, so getBleState and the other
			// getters fall back to their defaults until the next connection.
			if (mBleCmdManager != null) {
				mBleCmdManager.finish();
				mBleCmdManager = null;
			}
			stopBindServer();
		}
		
	}

	private void startBindServer(Context context) {
		// Any existing connection is unbound first, so the instance holds at most one binding at a
		// time.
		if (mConnection != null) {
			stopBindServer();
		}
		
		if (mContext == null) {
			mContext = context;
		}
		Intent intent = new Intent(mContext, BleCmdService.class);
		mConnection = new BleServiceConnection();
		// BIND_AUTO_CREATE makes Android create BleCmdService if it is not already running.
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	public synchronized void close(Context context) {
		Log.i(TAG, "close: mContext=" + mContext + ",context" + context);
		// Teardown runs only for the context stored at construction or for null, so a caller
		// passing some other context has no effect.
		if (context == mContext || context == null) {
			stopBindServer();
			mContext.unregisterReceiver(mReceiver);
			
			if (mHandler != null) {
                // Quitting the looper stops message processing on the background thread; clearing
                // the fields keeps the thread from being quit twice.
                mHandler.getLooper().quit();
                mHandler = null;
            }
			if (mHandlerThread != null) {
                mHandlerThread.quit();
                mHandlerThread = null;
            }
		}
	}
	
	private void stopBindServer() {
		// unbindService throws IllegalArgumentException when the connection is not registered;
		// catching it lets the callback and close paths call this without checking first.
		try {
			if (mContext != null) {
				if (mConnection != null) {
					mContext.unbindService(mConnection);
					mConnection = null;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	public void setOtaRunning(boolean isOtaRunning) {
		Tracker.setOtaRunning(isOtaRunning);
	}
	
	public boolean isOtaRunning() {
	    
	    // Without a bound manager, this reports false even when Tracker.setOtaRunning was called
	    // with true.
	    if (mBleCmdManager != null) {
	        return mBleCmdManager.isOtaRuning();
	    }
	    
	    return false;
	}
	
    public boolean hasBtIssues() {
         return (mBleCmdManager != null) ? mBleCmdManager.hasBtIssues() : false;
    }
	
	private class Receiver extends BroadcastReceiver {

		/**
		 * Each action is registered as its own filter on the same receiver. Senders must hold
		 * ApkConfig.BROADCAST_PERMISSION for their broadcasts to be delivered.
		 */
		Receiver() {
	
			registerAction(ACTION_BLE_CONNECT_STATUS);
			registerAction(ACTION_ST_SERVICE_ONCREATE);
			registerAction(ACTION_MTK_SERVICE_ONCREATE);
			registerAction(ACTION_ST_SERVICE_ONDESTORY);
		}
		
		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			mContext.registerReceiver(this, intentFilter, ApkConfig.BROADCAST_PERMISSION, null);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive " + action);
			
			if (ACTION_BLE_CONNECT_STATUS.equals(action)) {
				// A missing extra gives CONNECT_STATE_INVALID, which matches no case, so the
				// stored state is left unchanged.
				int status = intent.getIntExtra(EXTRA_BLE_CONNECT_STATUS, BluetoothState.CONNECT_STATE_INVALID);
				LogUtil.i(TAG, "BLE_CONNECT_STATUS =" + status);
				switch (status) {
				
				case BluetoothState.CONNECT_STATE_DISCONNECTED:
					setBleState(BluetoothState.CONNECT_STATE_DISCONNECTED);
					break;
				case BluetoothState.CONNECT_STATE_CONNECTED:
					mBleCurrentState = BluetoothState.CONNECT_STATE_CONNECTED;
					// A connected broadcast with no bound manager triggers a bind, so later
					// getters can query the service directly.
					if (mBleCmdManager == null) {
						startBindServer(mContext);
					}
					break;
					
				case BluetoothState.CONNECT_STATE_CONNECTING:
				    mBleCurrentState = CONNECT_STATE_CONNECTING;
				    break;
				}
			} else if (ACTION_ST_SERVICE_ONCREATE.equals(action)) {
				// Both branches end up rebinding, because startBindServer itself unbinds any
				// existing connection first; the effect is a fresh binding to the newly created
				// service instance.
				if (mConnection == null) {
					startBindServer(mContext);
				} else {
					stopBindServer();
					startBindServer(mContext);
				}
			} else if (ACTION_ST_SERVICE_ONDESTORY.equals(action)) {
			    // After a destroy, rebinding happens only when Tracker.hasTracker reports true;
			    // with BIND_AUTO_CREATE, that binding recreates the service.
			    if (Tracker.hasTracker(mContext)) {
                    if (mConnection == null) {
                        startBindServer(mContext);
                    } else {
                        stopBindServer();
                        startBindServer(mContext);
                    }
                }
			} 
		}
	}
	
	/**
	 * removeBond is not part of the public BluetoothDevice API, so it is looked up and invoked by
	 * reflection. A null device is ignored, and any reflection or invocation failure is logged and
	 * swallowed.
	 */
	public static void removeBond(BluetoothDevice device) {
        if(device == null) {
            return;
        }
        try {
            LogUtil.i(TAG, "removeBond " + device.getAddress());
            Method removeBondMethod = device.getClass().getMethod("removeBond");
            removeBondMethod.invoke(device); 
        } catch (Exception e) { 
            LogUtil.w(TAG, "removeBond Exception " + device.getAddress(), e);
        }
    }
	
	public int getRealTimeSleepStatus() { 
		synchronized(mSleepLock) {
			return sleep_status;
		}
	}
	
	public long getRealTimeSleepTime() {
        
        long currentTime = System.currentTimeMillis();
        // 43200000 ms is 12 hours, so isHalfDay is true once the current time passes
        // TimeUtil.getDayStart() plus twelve hours.
        boolean isHalfDay =  (currentTime > TimeUtil.getDayStart() + 43200000L)?true:false;
       
        // Only a value updated less than an hour ago, after the relevant half-day boundary, is reported
        synchronized (mSleepLock) {
            if (isHalfDay) {
                // In the second half of the day, only a value stamped at or after
                // getDayStartTimestamp() plus 12 h and less than 3600000 ms (one hour) old counts;
                // the value must also not be stamped in the future.
                if (sleep_status_timstamp >= (TimeUtil.getDayStartTimestamp() + 43200000L)) {
                    if (System.currentTimeMillis() > sleep_status_timstamp && 
                            System.currentTimeMillis() - sleep_status_timstamp < 3600000L) {
                        return sleep_total_time;
                    }
                }
            } else {
                if (sleep_status_timstamp >= (TimeUtil.getDayStartTimestamp() + 43200000L)) {
                    if (System.currentTimeMillis() > sleep_status_timstamp && 
                            System.currentTimeMillis() - sleep_status_timstamp < 3600000L) {
                        return sleep_total_time;
                    }
                } else {
                    // In the first half of the day, a stamp as early as getDayStartTimestamp()
                    // minus 12 h is still accepted, if it is under an hour old. For example, with
                    // that day start as D, a value stamped at D minus 3 h and read at D minus 2.5
                    // h is 30 minutes old and is returned; read at D minus 1.5 h, it is 90 minutes
                    // old and the result is 0.
                    if (sleep_status_timstamp >= (TimeUtil.getDayStartTimestamp() - 43200000L)) {
                        if (System.currentTimeMillis() > sleep_status_timstamp && 
                                System.currentTimeMillis() - sleep_status_timstamp < 3600000L) {
                            return sleep_total_time;
                        }
                    }
                }
            }
            // Stale, future-stamped or never-set readings all give 0; the initial timestamp of 0
            // fails every window check.
            return 0;
        }
    }
	
   public void setRealTimeSleep(int status, long totalTime) {
        synchronized(mSleepLock) {
            sleep_status = status;
            sleep_total_time = totalTime;
            // The timestamp is taken inside the lock together with the values, so
            // getRealTimeSleepTime measures freshness against this exact update.
            sleep_status_timstamp = System.currentTimeMillis();
            LogUtil.i(TAG, "setRealTimeSleep " + sleep_status + " " + sleep_total_time);
        }
    }
    
   private void sendSynGestureSwitch() {
		SyncSettingsDataPreference syncDataPreference = SyncSettingsDataPreference
				.getInstance(mContext);
		// Camera control takes precedence: the music command is sent only when camera control is
		// off, and the none command only when both are off. Each send passes empty listeners, so
		// success and failure are both ignored.
		if (syncDataPreference.getCameraControlEnabled()){
			JRDCommandManager.getInstance().sendCommand(
					JRDCommand.CMDEnum.SEND_GESTURE_SWITCH_CAMERA, null,
					new JRDCommandManager.BlueToothCommonListener() {

						@Override
						public void onSuccess(long requestId, byte[] response) {
						}
		
						@Override
						public void onFailure(long requestId, int errorCode) {
						}
					});
		 }
		 else if (syncDataPreference.getMusicControlEnabled()){
			 JRDCommandManager.getInstance().sendCommand(
                     JRDCommand.CMDEnum.SEND_GESTURE_SWITCH_MUSIC, null,
                     new JRDCommandManager.BlueToothCommonListener() {

                         @Override
                         public void onSuccess(long requestId, byte[] response) {
                         }
         
                         @Override
                         public void onFailure(long requestId, int errorCode) {
                         }
                     });
			  
		 }
		 else
		 {
			 JRDCommandManager.getInstance().sendCommand(
                     JRDCommand.CMDEnum.SEND_GESTURE_SWITCH_NONE, null,
                     new JRDCommandManager.BlueToothCommonListener() {

                         @Override
                         public void onSuccess(long requestId, byte[] response) {
                         }
         
                         @Override
                         public void onFailure(long requestId, int errorCode) {
                         }
                     });
			 
		 }
	}
}
