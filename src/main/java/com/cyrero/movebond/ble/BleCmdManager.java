/*
 * Runs one BLE GATT link to a wearable. It connects, finds the command service, sends command
 * packets as 20-byte writes and rebuilds incoming notification segments into whole packets. A
 * sendCommand call queues a runnable through the callback's appendCommand. That runnable builds a
 * CmdContext, files it in mCmdQueue under its sequence count and writes the first segment. Each
 * successful TX write then wakes WriteHandler to push the next segment until the context runs out.
 * Data on the RX characteristic fills an NtfContext; a complete ack resolves the queued
 * CmdContext, and any other packet goes to ChangeHandler for dispatch. Connection teardown, the
 * discovery timeout and reads run on the BleHandler thread, and every overridden GATT callback is
 * also forwarded to the public OTA callback while Constants.OTA_IS_RUNING is set.
 */
package com.cyrero.movebond.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleCmdManager {

    private static final String TAG = "ST/" + BleCmdManager.class.getSimpleName();

    /**
     * Device Information service in the Bluetooth base UUID form. Of its characteristics, only the
     * model number is read, by readDeviceModel, and the result is saved in onCharacteristicRead.
     */
    private static final UUID UUID_DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	
	private static final UUID UUID_MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

	private static final UUID UUID_MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");

	private static final UUID UUID_SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");

	private static final UUID UUID_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

	private static final UUID UUID_HARDWARE_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");

    /**
     * Command service. foundServices takes the RX and TX characteristics from it when the peer
     * offers it.
     */
    public static final UUID UUID_CMD_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    /**
     * Notify characteristic of the command service. Its value changes are parsed as packet
     * segments in onCharacteristicChanged, and enableNotification subscribes to it.
     */
    public static final UUID UUID_CMD_RX_CHARACTER = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    /**
     * Write characteristic of the command service. sendDataToTarget writes every outgoing segment
     * to it, and a completed write to it drives the next segment.
     */
    public static final UUID UUID_CMD_TX_CHARACTER = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    // -----------------Heart Rate--------------------
    public static final UUID UUID_HEART_RATE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");

    /**
     * Notifications from this characteristic are only dumped to the log in
     * onCharacteristicChanged; they are not parsed.
     */
    public static final UUID UUID_HEART_RATE_MESSUREMENT = UUID
            .fromString("00002a37-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_HEART_RATE_LOCATION = UUID
            .fromString("00002a38-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_HEART_RATE_CONTROL = UUID
            .fromString("00002a39-0000-1000-8000-00805f9b34fb");

    /**
     * Client Characteristic Configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE to it asks
     * the peer to start sending notifications for its characteristic.
     */
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Alternative command service. foundServices overwrites the RX/TX pair for each matching
     * service in list order, so if both this and the fff0 service are present, the one listed
     * later wins.
     */
    public static final UUID UUID_TRUSTED_DATA_SERVICE = UUID.fromString("bfcce9a0-e479-11e3-ac10-0800200c9a66");

    public static final UUID UUID_TRUSTED_DATA_WRITE = UUID.fromString("bfcce9a1-e479-11e3-ac10-0800200c9a66");

    public static final UUID UUID_TRUSTED_DATA_NOTIFY = UUID.fromString("bfcce9a2-e479-11e3-ac10-0800200c9a66");
    // ------------------------------------------------

    // ---------------Battery ------------------------

    public static final UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_BATTERY_CHARACTER = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    // ------------------------------------------------

    public static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";

    /**
     * Passed to onError when onServicesDiscovered reports a non-success status.
     */
    public static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";

    /**
     * Passed to onError once discovery has been repeated MAX_DISCOVERY_COUNT times without finding
     * both command characteristics.
     */
    public static final String ERROR_DISCOVERY_NO_SERVICE = "Error on discovering services found nothing";

    public static final String TAG_SPEED_TRACE = "[SpeedTrace]";

    /**
     * Gates the packet dump in newCmdContext, the slow-write timeline log in getNextPktSeg and the
     * idle signal after a dropped resend in doResendPkt.
     */
    private static final boolean DEBUG_VERBOSE = true;

    /**
     * Limit on extra discovery rounds. Because foundServices tests ++mTryDiscoveryCount <= 2, a
     * link gets the first discovery plus at most two repeats.
     */
    private static final int MAX_DISCOVERY_COUNT = 2;

    /**
     * Message codes for BleHandler. MSG_BLE_DISCONNECT and MSG_BLE_DISCOVER_TIMEOUT are posted
     * from the GATT callbacks, and MSG_READ_DEVICE_MODEL comes from sendMsgReadDeviceModel.
     */
    private static final int MSG_BLE_DISCONNECT = 1;

    private static final int MSG_BLE_DISCOVER_TIMEOUT = 2;

    private static final int MSG_READ_DEVICE_NAME = 3;

    private static final int MSG_READ_RSSI = 4;

    private static final int MSG_ENABLE_HEART_RATE = 5;

    private static final int MSG_READ_DEVICE_MODEL = 6;

    /**
     * Process-wide instance built lazily by getBleCmdManager and set back to null by destroy.
     */
    private static BleCmdManager sManager;

    /**
     * When true, raw packet bytes are hex-dumped on every send, read and notification.
     */
    private final boolean DUMP = true;

    private BluetoothDevice mDevice;

    private BluetoothGatt mBluetoothGatt;

    /**
     * mCmdTxChar and mCmdRxChar are set by foundServices and reset to null on each new connection
     * and on disconnect. Sending requires both to be non-null.
     */
    private BluetoothGattCharacteristic mCmdTxChar, mCmdRxChar, mDeviceInfoChar;

    private BleCmdManagerCallback mCallback;

    private String mDeviceAddress;

    /**
     * mCmdContext is the packet whose segments are still being written; null means the write
     * channel is free. mLastCmdContext keeps the latest context from sendCommand or doResendPkt,
     * so an ack that arrives after mCmdContext is cleared can still be matched, and a disconnect
     * can fail it.
     */
    private CmdContext mCmdContext, mLastCmdContext;

    /**
     * Incoming packet being reassembled from notification segments. It is replaced once the
     * current one is complete or discarded.
     */
    private NtfContext mNtfContext;

    /**
     * mPktByteBeginTime starts the throughput window that WriteHandler measures.
     * mToStartNextPktTime marks when the next packet was free to start; newCmdContext logs the gap
     * from it.
     */
    private long mPktByteBeginTime, mToStartNextPktTime;

    /**
     * Bytes of fully written packets since mPktByteBeginTime; WriteHandler divides it by the
     * elapsed time.
     */
    private int mTotalPktByteCount;

    /**
     * Handlers on the per-connection threads. Writes of later segments run on mChWriteHandler and
     * packet dispatch runs on mChChangeHandler.
     */
    private Handler mChWriteHandler, mChChangeHandler;

    /**
     * Created by startThread on each CONNECTED event and quit by closeThread on disconnect or
     * reconnect.
     */
    private HandlerThread mChWriteThread, mChChangeThread;

    private BluetoothGattCallback mGattCallback;

    /**
     * Contexts waiting for an ack, keyed by BleCommand.getSeqCountBySid(sid). A context leaves it
     * through onSuccess, onFailure or doResendPkt, and the whole map is cleared on disconnect or
     * by the 24 s timer in isNeedResend. A new map is created on every connection.
     */
    private SparseArray<CmdContext> mCmdQueue;
    
    /**
     * Holds BluetoothGatt STATE_* values. connect sets CONNECTING, disconnect sets DISCONNECTING,
     * and onConnectionStateChange records the rest.
     */
    private int mConnectState;
    
    /**
     * Receives a copy of every GATT callback while Constants.OTA_IS_RUNING is true.
     */
    public  com.cyrero.movebond.fota.ota.Callback callback = new com.cyrero.movebond.fota.ota.Callback();

    /**
     * Subtracted from the current sequence count in isNeedResend. Nothing in this class changes
     * it, so it stays 0.
     */
    private int SEQ_NUM = 0;

    /**
     * One-shot 24 s timer armed by isNeedResend that clears mCmdQueue. An arriving ack or
     * startResendTimer cancels it.
     */
    private Timer mCmdQueueTimer;

    private TimerTask mCmdQueueTimerTask;

    /**
     * Only stored and returned here through the getter and setter.
     */
    private boolean mCheckVersionResult = false;

    /**
     * Name read from the GAP Device Name characteristic. getDeviceName falls back to it when the
     * system name is empty.
     */
    private String mDeviceName = null;
    
    /**
     * Started in the constructor and quit in destroy. It carries BleHandler for the whole life of
     * this instance.
     */
    private final HandlerThread mHandlerThread;
    
    private final Handler mHandler;

    /**
     * Guards mCmdContext, mLastCmdContext and most changes to mCmdQueue across the GATT callback
     * thread, the write thread, the timer threads and the appendCommand runnables.
     */
    private Object mCmdContextLock = new Object();

    /**
     * Count of consecutive failed characteristic writes. A successful write resets it, and onError
     * is raised from the fifth failure in a row onward.
     */
    private int mOnErrorCount = 0;

    /**
     * Discovery repeats for the current link. It is reset to 0 on each CONNECTED event.
     */
    private int mTryDiscoveryCount = 0;

    /**
     * Lets onDescriptorWrite raise onNotificationEnabled only once after each foundServices pass.
     */
    private boolean mNotificationEnabled = false;

    /**
     * Status argument of the latest onConnectionStateChange, recorded for every state, not only
     * disconnects.
     */
    private int mDisconnectState = BluetoothGatt.GATT_SUCCESS;
    
    /**
     * Set when the discovered services include the heart-rate service, and cleared before each new
     * discovery.
     */
    private boolean mHasHeartRate = false;
    
    public static final int HCI_ERR_CONNECTION_TOUT = 0x08;
    
    public static final int HCI_ERR_CONN_FAILED = 0x85;

    public static final int HCI_ERR_CONN_FAILED_ESTABLISHMENT = 0x3E;

	
	public static final int HCI_SUCCESS = 0;
	public static final int HCI_PENDING = 0;

    /**
     * Each instance starts its own handler thread here. BleHandler processes messages on it until
     * destroy quits it.
     */
    public BleCmdManager() {
        mHandlerThread = new HandlerThread("BleCmdManager-Hand");
        mHandlerThread.start();
        mHandler = new BleHandler(mHandlerThread.getLooper());
    }

	/**
	 * Creation and reads of sManager are done under the class lock. After destroy has cleared
	 * sManager, the next call builds a new instance with a new handler thread.
	 */
	public static BleCmdManager getBleCmdManager() {
        synchronized (BleCmdManager.class) {
            if (sManager == null) {
                sManager = new BleCmdManager();
            }
            return sManager;
        }
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public int getMConnectState() {
		return mConnectState;
	}

    public BluetoothGatt getmBluetoothGatt() {
		return mBluetoothGatt;
	}

    /**
     * Only the callback that was registered through setGattCallbacks can tear the manager down.
     * Callbacks are compared with equals, and the method returns false when none is registered or
     * the argument differs. The order matters: disconnect closes the per-link threads and fails
     * pending commands before the handler thread is quit and the singleton is dropped.
     */
    public boolean destroy(final BleCmdManagerCallback callback) {
        synchronized (BleCmdManager.class) {
            if (mCallback == null) {
                return false;
            }
            if (mCallback.equals(callback)) {
                if (DEBUG_VERBOSE) {
                    LogUtil.v(TAG, "==>destroy");
                }
                disconnect();
                mHandlerThread.quit();
                mCallback = null;
                mDevice = null;
                mDeviceAddress = null;
                mCmdRxChar = null;
                mCmdTxChar = null;
                sManager = null;
                return true;
            }
            return false;
        }
    }

    /**
     * Maps a sid parsed from an incoming packet to the sid of a queued context whose upper 16 bits
     * match. For example, seqId 0x0005ABCD with a queued context of sid 0x00051234 returns
     * 0x00051234. The first match in key order wins, and the input is returned unchanged when
     * nothing matches.
     */
    private int getSeqIdFromQueue(final int seqId) {

        int len = 0;

        if (mCmdQueue != null) {
            len = mCmdQueue.size();
        }

        // A missing or empty queue leaves the parsed sid as it is.
        if (mCmdQueue == null || len <= 0) {
            return seqId;
        }

        int ret = seqId, sid, key;

        CmdContext ctx;

        for (int i = 0; i < len; i++) {

            key = mCmdQueue.keyAt(i);

            ctx = mCmdQueue.get(key);

            if (ctx != null) {

                sid = ctx.getSid();

                /*
                 * 队列中相同序列号的 SID一定相等
                 */
                if ((sid &0xffff0000) == (seqId&0xffff0000)) {
                    ret = sid;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Creates fresh write and change threads and binds their handlers. The CONNECTED path calls
     * closeThread first, so each link gets its own pair.
     */
    private synchronized void startThread() {
        mChWriteThread = new HandlerThread("mChWriteThread");
        mChWriteThread.start();
        mChChangeThread = new HandlerThread("mChChangeThread");
        mChChangeThread.start();
        mChWriteHandler = new WriteHandler(mChWriteThread.getLooper());
        mChChangeHandler = new ChangeHandler(mChChangeThread.getLooper());
    }

    /**
     * quit() drops messages still pending on these loopers, so segments or packets queued for an
     * old link are not processed after a disconnect. Once mChChangeHandler is null,
     * sendChChangeEmptyMessage does nothing.
     */
    private synchronized void closeThread() {
        if (mChWriteThread != null) {
            mChWriteThread.quit();
        }
        if (mChChangeThread != null) {
            mChChangeThread.quit();
        }
        mChWriteThread = null;
        mChChangeThread = null;
        mChChangeHandler = null;
    }

    /**
     * Posts a completed incoming packet to the change thread with no delay. It is skipped when the
     * change thread has been closed.
     */
    private void sendChChangeEmptyMessage(final int event, final NtfContext ctx) {
        Handler mHandler = mChChangeHandler;
        if (mHandler != null) {
            final Message msg = mHandler.obtainMessage();
            msg.what = event;
            msg.obj = ctx;
            mChChangeHandler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * Wakes the write thread. WriteHandler ignores the event code and simply tries the next
     * segment.
     */
    private void sendChWriteEmptyMessage(final int event) {
        Handler mHandler = mChWriteHandler;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(event);
        }
    }

    /**
     * The callback set here receives every event and also acts as the key that destroy checks.
     */
    public void setGattCallbacks(final BleCmdManagerCallback callback) {
        mCallback = callback;
    }

    /**
     * True only when discovery found both the RX and TX command characteristics. foundServices
     * uses it to decide between onDeviceFound and another discovery round.
     */
    private boolean isWearableDevice() {
        if (mCmdRxChar == null || mCmdTxChar == null) {
            LogUtil.e(TAG, "mCmdRxChar or mCmdTxChar  is null");
            return false;
        }
        return true;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Records the target device and sets the state to CONNECTING before the adapter check, so the
     * state is CONNECTING even when a disabled adapter makes this return false. With an existing
     * gatt for the same address and autoConnect set, the result is that gatt's connect() result.
     * For a freshly created gatt, the return value mirrors autoConnect.
     */
    public synchronized boolean connect(final Context context,
                                        final BluetoothDevice device, final boolean autoConnect) {

        boolean blue = false;

        mDevice = device;

        mDeviceAddress = mDevice.getAddress();

        mConnectState = BluetoothGatt.STATE_CONNECTING;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (!bluetoothAdapter.isEnabled()) {

            if (DEBUG_VERBOSE) {
                LogUtil.v(TAG, "connectGatt but Bluetooth is disable");
            }

            return blue;
        }

        // An existing client is reused only for an auto-connect to the same address. Any other
        // case closes it, so the block below builds a new one.
        if (mBluetoothGatt != null) {

            if (autoConnect && (mBluetoothGatt.getDevice().getAddress().equals(device.getAddress()))) {

                LogUtil.i(TAG, "[MSG] ====> BLE CMD MNG:mBluetoothGatt reconnect " + autoConnect + ", " + mBluetoothGatt.getDevice().getAddress());

                /*
                 * 在关闭了gatt，并用其他设备建立一个新连接后需要清掉BluetoothGatt，
                 * 不能重用BluetoothGatt 需要创建一个新的BluetoothGatt对象
                 */

                boolean isConnect = mBluetoothGatt.connect();
                if (!isConnect) {// 如果连接有问题，就需重新连接
                    // connect() was refused on the old client, so it is torn down and replaced by
                    // a new client with a new callback object.
                    mBluetoothGatt.disconnect();
                    clearBleGatt();
                    mGattCallback = new BleCmdBluetoothGattCallback();
                    // From API 23 the four-argument connectGatt forces the LE transport, so a
                    // dual-mode device is not reached over classic Bluetooth.
                    if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.M){
                        mBluetoothGatt = mDevice.connectGatt(context, autoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                    } else {
                        mBluetoothGatt = mDevice.connectGatt(context, autoConnect, mGattCallback);
                    }

                    // Drops the cached service table so the coming discovery reads services from
                    // the device.
                    refresh();
                }

                LogUtil.i(TAG, "[MSG] ====> mBluetoothGatt.connect() ret = " + isConnect);
                blue = isConnect;
            } else {
                LogUtil.i(TAG, "[MSG] ====> mBluetoothGatt.connect() need mBluetoothGatt.close() ");
                clearBleGatt();
            }
        }

        // Reached when there was no client or the old one was closed above. A new callback object
        // is created, so events from an old client do not reach this one.
        if (mBluetoothGatt == null) {
            mGattCallback = new BleCmdBluetoothGattCallback();
            if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.M){
                mBluetoothGatt = mDevice.connectGatt(context, autoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothGatt = mDevice.connectGatt(context, autoConnect, mGattCallback);
            }
            refresh();
            blue = autoConnect;
            LogUtil.i(TAG, "[MSG] ====> BLE CMD MNG:connect ..." + autoConnect + " " + mDevice.getAddress() + " mBluetoothGatt=" + mBluetoothGatt);
        }
        return blue;
    }

    /**
     * Fails mLastCmdContext and then every queued context with ERROR_DISCONNECT, all under
     * mCmdContextLock. The loop runs backwards because CmdContext.onFailure removes its own entry
     * from mCmdQueue, which would otherwise shift indices not yet visited. A context that is both
     * last and queued is reported once, since its first onFailure already removes it from the
     * queue.
     */
    private void onDisconnectWriteFailure() {
        synchronized (mCmdContextLock) {
            try {
                if (mLastCmdContext != null) {
                    mLastCmdContext.onFailure(BlueToothCommonListener.ERROR_DISCONNECT);
                    mLastCmdContext = null;
                }

                int len = 0;

                if (mCmdQueue != null) {
                    len = mCmdQueue.size();
                }

                if (mCmdQueue == null || len <= 0) {
                    return;
                }

                int key;

                CmdContext ctx;

                for (int i = len - 1; i >= 0; i--) {

                    key = mCmdQueue.keyAt(i);

                    ctx = mCmdQueue.get(key);

                    if (ctx != null) {
                        ctx.onFailure(BlueToothCommonListener.ERROR_DISCONNECT);
                    }
                }
            } catch (Exception ex) {
                LogUtil.w(TAG, "", ex);
            }
        }
    }

    /**
     * Runs clearConnectCache first, so threads are closed, pending commands are failed and mDevice
     * is null. With mDevice null, a late CONNECTED event is rejected in onConnectionStateChange.
     */
    public synchronized void disconnect() {

        LogUtil.i(TAG, "disconnect current device: do disconnect");
        clearConnectCache();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            LogUtil.v(TAG, " Bluetooth is disable ");
            clearBleGatt();
            return;
        }
        // Calls disconnect only while connected or connecting. Setting the state to DISCONNECTING
        // stops clearBleGatt from calling disconnect a second time.
        if (mBluetoothGatt != null && (mConnectState == BluetoothGatt.STATE_CONNECTED || mConnectState == BluetoothGatt.STATE_CONNECTING)) {
            LogUtil.i(TAG, "====> BLE CMD MNG: disconnect");
            mBluetoothGatt.disconnect();
            mConnectState = BluetoothGatt.STATE_DISCONNECTING;
        } else {
            LogUtil.v(TAG, "do disconnect but mBluetoothGatt is null or mConnectState=" + mConnectState);
        }
        clearBleGatt();
    }

    /**
     * 清除连接缓存
     */
    public synchronized void clearConnectCache() {
        // Also used by disconnect as its first step.
        LogUtil.i(TAG, "to do clear Connect Cache clearConnectCache");
        closeThread();
        onDisconnectWriteFailure();
        mDevice = null;
    }

    /**
     * Closes and forgets the client without changing mConnectState. It adds its own disconnect
     * call unless a disconnect is already recorded in the state.
     */
    public synchronized void clearBleGatt() {
        LogUtil.i(TAG, "========>>clearBleGatt");
        if (mBluetoothGatt != null) {
            if (mConnectState != BluetoothGatt.STATE_DISCONNECTED && mConnectState != BluetoothGatt.STATE_DISCONNECTING) {
                LogUtil.i(TAG, "========>>clearBleGatt do disconnect too");
                mBluetoothGatt.disconnect();
            }
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Calls the non-public BluetoothGatt.refresh method through reflection to clear the cached
     * services. Any failure is only printed, and nothing is done when the adapter is off or no
     * client exists.
     */
    public synchronized void refresh() {
        LogUtil.i(TAG, "go to refresh Gatt--------------->");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            LogUtil.w(TAG, " Bluetooth is disable ");
            return;
        }
        if (mBluetoothGatt != null) {
            LogUtil.d(TAG, "====> BLE CMD MNG: refresh");
            Method localMethod;
            try {
                localMethod = mBluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    localMethod.invoke(mBluetoothGatt);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            LogUtil.v(TAG, "do refresh but  mBluetoothGatt is null");
        }
    }

    /**
     * Asks the existing client to connect again. It returns true whenever a client exists,
     * whatever connect() itself returns, and false when the adapter is off.
     */
    public synchronized boolean reconnect() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean blue = false;
        if (!bluetoothAdapter.isEnabled()) {
            LogUtil.v(TAG, " Bluetooth is disable ");
            return blue;
        }

        if (mBluetoothGatt != null) {
            LogUtil.v(TAG, "====> BLE CMD MNG: re -connect");
            mBluetoothGatt.connect();
            blue = true;
        } else {
            LogUtil.v(TAG, "do reconnect but mBluetoothGatt is null");
        }
        return blue;
    }

    public synchronized void OpenHighSpeedModeBluetoothGatt(final boolean isSpeedMode) {
        try {
            LogUtil.v(TAG, "do OpenHighSpeedModeBluetoothGatt isOpen :" + isSpeedMode);
            if (mBluetoothGatt != null) {
                boolean isSetSpeedOk = false;
                LogUtil.v(TAG, "do OpenHighSpeedModeBluetoothGatt isSetSpeedOk :" + isSetSpeedOk);
            } else {
                LogUtil.v(TAG, "do closeBluetoothGatt but mBluetoothGatt is null");
            }
        } catch (NullPointerException ex) {
            LogUtil.w(TAG, "OpenHighSpeedModeBluetoothGatt", ex);
        }

    }

    /**
     * Despite the name, this is the status of the most recent connection-state callback, whatever
     * state it reported.
     */
    public int getDisconnectState() {
        return mDisconnectState;
    }
    
    /**
     * 读取设备名称
     */
    public void readDeviceName() {
        // Missing client, service or characteristic surfaces as a NullPointerException, which is
        // logged here. A successful read lands in onCharacteristicRead, which stores the name in
        // mDeviceName.
        try {
            BluetoothGattCharacteristic mBleCharacteristic = mBluetoothGatt.getService(UUID_GAP_SERVICE).getCharacteristic(UUID_DEVICE_NAME);
            if (mBleCharacteristic != null) {
                mBluetoothGatt.readCharacteristic(mBleCharacteristic);
            }
        } catch (NullPointerException ex) {
            LogUtil.w(TAG, "", ex);
        }

    }

    /**
     * 读取设备型号
     */
    public void readDeviceModel() {
        // Works like readDeviceName. The value arrives in onCharacteristicRead and is saved to
        // preferences when it is not empty.
        try {
            BluetoothGattCharacteristic modelNumber = mBluetoothGatt.getService(UUID_DEVICE_INFO_SERVICE).getCharacteristic(UUID_MODEL_NUMBER);
            if (modelNumber != null) {
                mBluetoothGatt.readCharacteristic(modelNumber);
            }
        } catch (NullPointerException ex) {
            LogUtil.w(TAG, "", ex);
        }
    }


    /**
     * Acts only on characteristics that have the NOTIFY property; indicate-only ones are left
     * alone. It turns notification on locally and then writes the CCCD so the peer starts sending.
     * The descriptor write completes in onDescriptorWrite.
     */
    public void setCharacteristicNotification(final BluetoothGattCharacteristic bluetoothGattCharacteristic,final boolean enabled) {
        if (mBluetoothGatt == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        final int charaProp = bluetoothGattCharacteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            LogUtil.v(TAG, "==>setCharacteristicNotification " + bluetoothGattCharacteristic.getUuid() + " " + enabled);
            mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, enabled);
            BluetoothGattDescriptor clientConfig = bluetoothGattCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
            if (clientConfig == null) {
                LogUtil.w(TAG, "Failed to get descriptor");
                return;
            }
            if (!clientConfig.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                LogUtil.w(TAG, "Failed to set notification value");
                return;
            }
            mBluetoothGatt.writeDescriptor(clientConfig);
        }
    }

    public boolean isHasHeartRate() {
        return mHasHeartRate;
    }

    /**
     * Subscribes every notify-capable characteristic of the heart-rate service. A missing client
     * or service is caught as a NullPointerException, and the result is true in every case.
     */
    public boolean enableHeartRateNotification() {
        try {
            BluetoothGattService mGattService = mBluetoothGatt.getService(UUID_HEART_RATE);
            List<BluetoothGattCharacteristic> list = mGattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : list) {
                LogUtil.d(TAG, "BluetoothGattCharacteristic.getUuid: " + gattCharacteristic.getUuid().toString());
                setCharacteristicNotification(gattCharacteristic, true);
            }
        } catch (NullPointerException ex) {
            LogUtil.w(TAG, "", ex);
        }

        return true;
    }

    /**
     * Called when discovery succeeds and again when the discovery timeout fires, in which case it
     * scans whatever services the client holds at that moment. If both command characteristics are
     * found, it reports onDeviceFound. Otherwise it refreshes and rediscovers with a 6 s timeout.
     * Example: the first discovery finds nothing, so the count becomes 1 and it retries; the
     * second gives 2 and it retries; the third gives 3, which exceeds 2, so onError is raised.
     */
    private void foundServices() {
        final List<BluetoothGattService> mems = mBluetoothGatt.getServices();
        BluetoothGattService service;
        // Reset so the first successful descriptor write after this pass can raise
        // onNotificationEnabled again.
        mNotificationEnabled = false;
        for (BluetoothGattService mem : mems) {
            service = mem;
            LogUtil.d(TAG, "service.getUuid: " + service.getUuid().toString());
            if (service.getUuid().equals(UUID_HEART_RATE)) {
                mHasHeartRate = true;
                continue;
            }
            if (service.getUuid().equals(UUID_TRUSTED_DATA_SERVICE)) {
                mCmdRxChar = service.getCharacteristic(UUID_TRUSTED_DATA_NOTIFY);
                mCmdTxChar = service.getCharacteristic(UUID_TRUSTED_DATA_WRITE);
                continue;
            }
            if (service.getUuid().equals(UUID_CMD_SERVICE)) {
                mCmdRxChar = service.getCharacteristic(UUID_CMD_RX_CHARACTER);
                mCmdTxChar = service.getCharacteristic(UUID_CMD_TX_CHARACTER);
                continue;
            }
        }

        // Cancels the pending timeout in every case; the retry branch below schedules a new one.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_BLE_DISCOVER_TIMEOUT);
        }

        boolean serviceValidate = isWearableDevice();
        if (serviceValidate) {
            if (mCallback != null) {
                mCallback.onDeviceFound();
            }
        } else {
            Method localMethod;
            try {
                localMethod = mBluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    localMethod.invoke(mBluetoothGatt);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (++mTryDiscoveryCount <= MAX_DISCOVERY_COUNT) {
                mBluetoothGatt.discoverServices();
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_BLE_DISCOVER_TIMEOUT, CMD_SEND_TIMEOUT);
                }
                LogUtil.w(TAG, "DiscoverServices again");
            } else {
                if (mCallback != null) {
                    mCallback.onError(ERROR_DISCOVERY_NO_SERVICE, BluetoothGatt.GATT_SUCCESS);
                }
            }
        }
    }

    /**
     * The value arrives in onReadRemoteRssi and is passed on through onRssiChange.
     */
    public void readRssi() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * Moves the model read onto the BleHandler thread instead of the caller's thread.
     */
    public void sendMsgReadDeviceModel() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_READ_DEVICE_MODEL);
        }
    }

    /**
     * A new instance is created for each connectGatt call. Every override forwards to the OTA
     * callback first and then does its own processing.
     */
    class BleCmdBluetoothGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(
                final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (Constants.OTA_IS_RUNING) {
                callback.onConnectionStateChange(gatt, status, newState);
            }            
            try {
                LogUtil.i(TAG, "[MSG]===> System callback onConnectionStateChange: " + status + "," + newState);
                // Recorded before any filtering, so getDisconnectState also reflects ignored or
                // connecting events.
                mDisconnectState = status;
                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    // A CONNECTED event is dropped and its client closed when a disconnect is
                    // under way, no target device is set, or the event comes from another device's
                    // client.
                    if (mConnectState == BluetoothGatt.STATE_DISCONNECTING || mDevice == null || !gatt.getDevice().getAddress().equals(mDevice.getAddress())) {

                        LogUtil.i(TAG, "disconnect current device: " + gatt.getDevice().getAddress() + ", mDevice=" + (mDevice != null ? mDevice.getAddress() : "")
                                + " mConnectState=" + mConnectState);
                        clearBleGatt();
                        return;
                    }

                    // Cancels a pending delayed disconnect. A link that drops and comes back
                    // within 2 s is therefore never reported as disconnected.
                    removeMessages(MSG_BLE_DISCONNECT);
                    mConnectState = newState;

                    // Fails leftovers of the previous link before fresh threads start, so their
                    // listeners see ERROR_DISCONNECT and not a stray success.
                    closeThread();
                    onDisconnectWriteFailure();
                    startThread();
                    // Clears state from the previous link. The characteristics come back from the
                    // new discovery.
                    mCmdRxChar = null;
                    mCmdTxChar = null;
                    mCmdContext = null;
                    mNtfContext = null;

                    if (mCmdQueue != null) {
                        mCmdQueue.clear();
                        mCmdQueue = null;
                    }

                    // Each link starts with an empty ack queue, so sequence keys from the old link
                    // cannot match new acks.
                    mCmdQueue = new SparseArray<CmdContext>();
                    resetCalcSpeedTime();

                    mTryDiscoveryCount = 0;
                    if (gatt != null) {
                        mHasHeartRate = false;
                    	gatt.discoverServices();
                        if (mHandler != null) {
                        	// If discovery has not finished within 10 s, BleHandler runs
                        	// foundServices on whatever services are known, and that counts as an
                        	// attempt.
                        	mHandler.sendEmptyMessageDelayed(MSG_BLE_DISCOVER_TIMEOUT, 10000);
                        }
                    } else {
                        LogUtil.e(TAG, "mBluetoothGatt is null ,cant to discoverServices");
                    }

                    // Raised right after discovery starts, before the services are known;
                    // onDeviceFound follows later from foundServices.
                    if (mCallback != null) {
                        mCallback.onDeviceConnected();
                    }

                } else if (newState != BluetoothProfile.STATE_CONNECTING) {
                    // Every state other than CONNECTED or CONNECTING is treated as a disconnect.
                    mConnectState = BluetoothGatt.STATE_DISCONNECTED;
                    // The teardown runs at once only for a clean status on a device that is no
                    // longer the target. Otherwise it waits 2000 ms, for example for status 0x08
                    // on the current device, so a reconnect can cancel it.
                    if (status == BluetoothGatt.GATT_SUCCESS && (mDevice == null || !gatt.getDevice().getAddress().equalsIgnoreCase(mDevice.getAddress()))) {
                        sendEmptyMessageDelayed(MSG_BLE_DISCONNECT, 0);
                    } else {
                        sendEmptyMessageDelayed(MSG_BLE_DISCONNECT, 2000);
                    }
                } else {
                    // CONNECTING only updates the state; no teardown and no thread changes happen.
                    mConnectState = newState;
                }
            } catch (Exception ex) {
                LogUtil.w(TAG, "Unhandled exception in onConnectionStateChange", ex);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onServicesDiscovered(gatt, status);
            }
            try {
                // A failed discovery is reported with its status and not retried here. Retries
                // happen only through foundServices.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    foundServices();
                } else {
                    if (mCallback != null) {
                        mCallback.onError(ERROR_DISCOVERY_SERVICE, status);
                    }
                }
            } catch (Exception ex) {
                LogUtil.e(TAG, "onServicesDiscovered", ex);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                         final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID uuid = characteristic.getUuid();
                byte[] value = characteristic.getValue();
                if (DUMP) {
                    LogUtil.dumpHexWrite(TAG + "/" + uuid, value);
                }
                if (uuid.equals(UUID_DEVICE_NAME)) {
                    // Decoded with the platform default charset.
                    mDeviceName = new String(value);
                }
                if (uuid.equals(UUID_MODEL_NUMBER)) {
                    String deviceModel = new String(value);
                    LogUtil.d(TAG, "deviceModel=" + deviceModel);
                    // An empty model string is not saved, so an earlier saved value is kept.
                    if (!TextUtil.isEmpty(deviceModel)) {
                        SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance()).saveDeviceModelName(deviceModel);
                    }
                }
            }
            if (mCallback != null) {
                // Raised whatever the read status, so a failed read still frees the caller's
                // channel.
                mCallback.onCharChannelIdle();
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            if (Constants.OTA_IS_RUNING) {
                LogUtil.v(TAG, "onCharacteristicWrite is callback");
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
            LogUtil.v(TAG, "onCharacteristicWrite BluetoothGatt.GATT_SUCCESS :" + status + " ," + characteristic.getUuid());
            try {
                if (BluetoothGatt.GATT_SUCCESS == status) {
                    if (characteristic.getUuid().equals(mCmdTxChar.getUuid())) {
                        // A finished write on the TX characteristic wakes the write thread to send
                        // the next segment of mCmdContext. Writes to other characteristics are
                        // only logged.
                        sendChWriteEmptyMessage(0);
                    } else {
                        LogUtil.d(TAG, characteristic.getUuid().toString());
                    }
                    // Any success ends a run of failures, so onError needs the failures to be
                    // consecutive.
                    mOnErrorCount = 0;
                } else {
                    synchronized (mCmdContextLock) {
                        // A failed write abandons the current packet: onFailure stops its timers,
                        // removes it from the queue and tells its listener.
                        if (mCmdContext != null) {
                            mCmdContext.onFailure(BlueToothCommonListener.ERROR_WRITE_FAILURE);
                            mCmdContext = null;
                        }
                    }
                    // Post-increment compares the old count. Failures one to four stay silent, and
                    // from the fifth on each one calls onError.
                    if (mOnErrorCount++ > 3 && mCallback != null) {
                        mCallback.onError(ERROR_WRITE_CHARACTERISTIC, status);
                    }
                }
            } catch (Exception ex) {
                LogUtil.e(TAG, "onCharacteristicWrite", ex);
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            if (Constants.OTA_IS_RUNING) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
            try {
                LogUtil.v(TAG, "onCharacteristicChanged " + gatt.getDevice() + " " + characteristic.getUuid());
                if (DUMP) {
                    LogUtil.dumpHex(TAG, characteristic.getValue());
                }
                LogUtil.d(TAG, "mCmdRxChar =" + mCmdRxChar + " characteristic.getUuid().equals(mCmdRxChar.getUuid())="
                        + (mCmdRxChar != null && characteristic.getUuid().equals(mCmdRxChar.getUuid())));
                // Only the command RX characteristic carries framed packets; anything else is
                // handled in the branches below.
                if (mCmdRxChar != null && characteristic.getUuid().equals(mCmdRxChar.getUuid())) {
                    final byte data[] = characteristic.getValue();
                    if (mCallback != null) {
                        // Any RX traffic is treated as proof that the link works.
                        mCallback.setBtOk();
                    }
                    if (data != null) {
                        LogUtil.d(TAG, "RX ,len = " + data.length);
                        // A new packet starts when none is open or the last one is complete;
                        // isComplete also returns true after a timeout wiped the partial data. A
                        // header the constructor rejects leaves mPkt null, and the segment is
                        // discarded.
                        if (mNtfContext == null || mNtfContext.isComplete()) {
                            mNtfContext = new NtfContext(data);
                            if (mNtfContext.getPkt() == null) {
                                mNtfContext = null;
                                return;
                            }
                        } else {
                            mNtfContext.addPktSeg(data);
                        }

                        LogUtil.i(TAG, "onCharacteristicChanged data :" + String.valueOf(mNtfContext));


                        // Acts only on whole packets. Partial ones wait for more segments or the 5
                        // s timeout.
                        if (mNtfContext.isComplete() && mNtfContext.getPkt() != null) {

                            if (mNtfContext.isAckPkt()) {

                                LogUtil.d(TAG, "isAckPkt");

                                final int sid = mNtfContext.getSeqId();

                                CmdContext ctx = null;

                                // Uses the same key derivation as the put in sendCommand and
                                // bindLogin, so an ack finds the context it answers.
                                ctx = mCmdQueue.get(BleCommand.getSeqCountBySid(sid));

                                if (ctx == null) {
                                    LogUtil.i(TAG, "get cmdCtx from mCmdQueue not found " + String.format("sid = 0x%x", sid) + ", in mCmdQueue " + mCmdQueue.size());
                                    // Falls back to the current and the last context, compared by
                                    // full sid, for a context already removed from the queue or
                                    // never put there.
                                    if (mCmdContext != null && mCmdContext.getSid() == sid) {
                                        ctx = mCmdContext;
                                    } else if (mLastCmdContext != null && mLastCmdContext.getSid() == sid) {
                                        ctx = mLastCmdContext;
                                    }
                                }

                                if (ctx != null) {
                                    final long timeComplete = ctx.getTimeComplete();
                                    final long time = ctx.getTime();

                                    // Removes the context from the queue, stops its send and
                                    // resend timers and calls its listener with the sent packet.
                                    ctx.onSuccess();

                                    if (mCallback != null) {
                                        mCallback.onCommandWriteSuccess();
                                    }
                                    // The ack shows the queue is moving, so the 24 s safety timer
                                    // that would clear it is dropped.
                                    if (mCmdQueueTimer != null) {
                                        mCmdQueueTimer.cancel();
                                        mCmdQueueTimer.purge();
                                        mCmdQueueTimer = null;
                                    }

                                    final long mNow = System.currentTimeMillis();
                                    // With no packet in flight the channel is free now, and
                                    // newCmdContext measures the ack-to-write gap from this time.
                                    if (mCmdContext == null) {
                                        mToStartNextPktTime = mNow;
                                    } else {
                                        LogUtil.d(TAG, "mCmdContext is sending... ,can't send next pkt");
                                    }

                                    if (mCallback != null) {
                                        mCallback.onSendCommandChannelIdle();
                                    }

                                    LogUtil.d(TAG, TAG_SPEED_TRACE + BleCommand.getTimeString(mNow) +
                                            " ,mCmdQueue.remove() " + String.format("sid = 0x%x", sid) +
                                            " ,mCmdQueue.size()" + mCmdQueue.size() +
                                            " ,write time: " + ((timeComplete - time)) +
                                            "  ,wait ack time(write_to_ack): " + ((mNow - timeComplete)));
                                } else {
                                    LogUtil.w(TAG, "not found " + String.format("sid = 0x%x", sid) + " in mCmdQueue " + mCmdQueue.size());
                                }

                            } else {
                                LogUtil.d(TAG, "sendChChangeEmptyMessage");
                                // Non-ack packets are dispatched on the change thread. The next
                                // incoming segment starts a new NtfContext because this one is
                                // complete, so the object handed over is not changed further.
                                sendChChangeEmptyMessage(0, mNtfContext);
                            }
                        }
                    }
                } else if (UUID_HEART_RATE_MESSUREMENT.equals(characteristic.getUuid())) {
                    // Heart-rate values are only logged here; nothing parses them.
                    if (DUMP) {
                        LogUtil.dumpHexWrite(TAG + "/HEART_RATE", characteristic.getValue());
                    }
                } else {
                    LogUtil.w(TAG, "unknown CharacteristicChanged uuid: " + characteristic.getUuid());
                    final byte[] data = characteristic.getValue();
                    if (DUMP) {
                        LogUtil.dumpHexWrite(TAG, data);
                    }
                }
            } catch (Exception ex) {
                LogUtil.e(TAG, "onCharacteristicChanged Exception", ex);
            }
        }

        @Override
        public void onDescriptorRead(
                final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(
                final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
            LogUtil.v(TAG, "onDescriptorWrite status=" + status);
            // The flag makes this fire at most once per foundServices pass. A failed write leaves
            // it clear, so a later success can still report.
            if (status == BluetoothGatt.GATT_SUCCESS && !mNotificationEnabled) {
                mNotificationEnabled = true;
                if (mCmdRxChar.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG).getUuid().equals(descriptor.getUuid())) {
                    LogUtil.d(TAG, "onDescriptorWrite onNotificationEnabled uuid=" + descriptor.getUuid());

                    try {
                        if (mCallback != null) {
                            mCallback.onNotificationEnabled();
                        }
                    } catch (NullPointerException ex) {
                        LogUtil.w(TAG, "", ex);
                    }
                }
            }
        }

        @Override
        public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
            super.onReliableWriteCompleted(gatt, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onReliableWriteCompleted(gatt, status);
            }
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onReadRemoteRssi(gatt, rssi, status);
            }
            LogUtil.i(TAG, "Rssi " + rssi);
            // Every RSSI result is passed on, whatever its status.
            if (mCallback != null) {
                mCallback.onRssiChange(rssi);
            }
        }

    }

    /**
     * Queues an ack for the given sid through appendCommand, passing magic and 1 where sendCommand
     * passes the command priority and 0. When it runs, the ack becomes the current context and its
     * first segment is written. It is not put in mCmdQueue, so doResendPkt finds nothing to
     * resend. Returns true even when no callback is set.
     */
    public boolean doAck(final int sid, final int seqNum, final int magic, final int uiid, final int retCode) {
        if (mCallback != null) {
            mCallback.appendCommand(new Runnable() {

                @Override
                public void run() {
                    LogUtil.v(TAG, "ready to sendDataToTarget doAck:  " + String.format("sid = 0x%x", sid));
                    final byte[] data = BleCommand.createAckPacket(sid);
                    synchronized (mCmdContextLock) {
                        mCmdContext = new CmdContext(sid, data);
                        sendDataToTarget(mCmdContext.getNextPktSeg());
                    }
                }

            }, magic, 1);
        }
        return true;
    }

    /**
     * Runs on the per-link change thread and hands each complete non-ack packet to
     * BleCommand.dispatchBleCommandCallback with mCallback. Any exception, including a null
     * packet, is logged and dropped.
     */
    class ChangeHandler extends Handler {

        ChangeHandler(final Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(final Message msg) {
            try {
                NtfContext c = (NtfContext) msg.obj;
                BleCommand.dispatchBleCommandCallback(mCallback, 0L, c.getPkt());
            } catch (Exception ex) {
                LogUtil.e(TAG, "", ex);
            }
        }
    }

    /**
     * Runs on the per-link write thread after each successful TX write. It sends the next segment
     * of mCmdContext. When the segments run out, it records throughput, arms the ack resend timer
     * and frees the channel, all under mCmdContextLock.
     */
    class WriteHandler extends Handler {

        WriteHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            try {
                synchronized (mCmdContextLock) {
                    // No packet in flight: the channel is reported idle so the caller can send the
                    // next command.
                    if (mCmdContext == null) {
                        if (mCallback != null) {
                            mCallback.onCommandChannelIdle();
                        }
                        return;
                    }

                    final byte[] pkt = mCmdContext.getNextPktSeg();
                    if (pkt != null) {
                        LogUtil.d(TAG, "ready to sendDataToTarget WriteHandler :");
                        boolean isSucces = sendDataToTarget(pkt);
                        // A refused write ends the packet at once; the send timer is not given a
                        // chance to retry it.
                        if (!isSucces) {
                            mCmdContext.onFailure(BlueToothCommonListener.ERROR_WRITE_FAILURE);
                            mCmdContext = null;
                        }
                    } else {
                        // getNextPktSeg returned null, so every segment is out. Example: 3000
                        // bytes over 1500 ms gives 3000*1000/1500 = 2000 B/s.
                        final int sId = mCmdContext.getSid();
                        final int len = mCmdContext.mPkt.length;
                        mTotalPktByteCount += mCmdContext.mPkt.length;
                        int mSpeed = 0;
                        final long now = System.currentTimeMillis();
                        final long timeUsed = now - mPktByteBeginTime;

                        if (timeUsed > 0) {
                            mSpeed = (int) (mTotalPktByteCount * 1000 / timeUsed);
                        }
                        // From here the context waits for its ack and is resent if none comes.
                        mCmdContext.startResendTimer();
                        mCmdContext = null;
                        LogUtil.i(TAG, "=========>send over " + String.format("sid = 0x%x", sId));
                        // An earlier packet still waits for its ack, so the free-to-send time is
                        // not moved forward.
                        if (isNeedResend()) {
                            LogUtil.d(TAG, "should wait ack,can't send next cmd pkt");
                        } else {
                            mToStartNextPktTime = now;
                        }
                        if (mCallback != null) {
                            mCallback.onCommandChannelIdle();
                            mCallback.onSendSuccess(mSpeed, timeUsed, mTotalPktByteCount);
                        }
                        // Large packets that are slower than 2000 B/s are logged at info level;
                        // the rest only at verbose.
                        if (len > 200 && mSpeed < 2000) {
                            LogUtil.i(TAG, TAG_SPEED_TRACE + String.format(BleCommand.getTimeString() + " (0x%x) speed:%d B/s,Size: %d B,Time: %d ms", sId, mSpeed, mTotalPktByteCount, timeUsed));
                        } else {
                            LogUtil.v(TAG, TAG_SPEED_TRACE + String.format(BleCommand.getTimeString() + " (0x%x) speed:%d B/s,Size: %d B,Time: %d ms", sId, mSpeed, mTotalPktByteCount, timeUsed));
                        }
                        // After 60 s the window restarts, so the speed reflects recent traffic and
                        // not the whole link.
                        if (timeUsed > 60000) {
                            resetCalcSpeedTime();
                        }
                    }
                }
            } catch (Exception ex) {
                LogUtil.e(TAG, "", ex);
            }
        }
    }

    /**
     * One outgoing packet split into 20-byte segments. It has two timers. The send timer starts
     * with the first segment and calls doResendPkt if writing stalls for 6 s, or 12 s for packets
     * of 100 bytes or more. The resend timer starts after the last segment and queues a resend
     * through the callback if no ack arrives in the same time.
     */
    private class CmdContext {

        public static final int STATE_IDLE = 0;

        public static final int STATE_SENDING = 1;

        public static final int STATE_SEND_COMPLETE = 2;

        /**
         * Index of the next segment to return. It becomes size+1 once the packet is fully handed
         * out.
         */
        int mIndex = 0;

        private byte[] mPkt;

        private List<byte[]> mPktBuf;

        private BlueToothCommonListener mListener;

        private Timer timer;

        private Timer mResendTimer;

        private TimerTask timerTask;

        private TimerTask mResendTimerTask;

        private int mSid;

        /**
         * Number of restarts through reset; doResendPkt gives up on the third.
         */
        private int mResetCount;

        private long mTime, mTimeComplete, mTimeStart, mSpeed;

        private List<Long> mTimeLine;

        private Object mLockTimer = new Object();

        private Object mLockResendTimer = new Object();

        /**
         * 20 bytes is the payload of one write at the default ATT MTU of 23, which leaves room for
         * the 3-byte ATT header.
         */
        private static final int PKT_SEG = 20;

        public CmdContext(final int sid, final byte[] pkt) {
            newCmdContext(sid, pkt);
        }

        public CmdContext(final int sid, final byte[] pkt, final BlueToothCommonListener listener) {
            newCmdContext(sid, pkt);
            mListener = listener;
        }

        /**
         * Splits the packet into segments with a ceiling division. Example: 45 bytes gives 45/20+1
         * = 3 segments of 20, 20 and 5; 40 bytes gives 2 of 20. An empty packet gives no segments,
         * so the first getNextPktSeg returns null.
         */
        public void newCmdContext(final int sid, final byte[] pkt) {
            final long now = System.currentTimeMillis();
            mTime = now;
            mPkt = pkt;
            mResetCount = 0;
            mSid = sid;
            mPktBuf = new ArrayList<byte[]>();
            mIndex = 0;
            mTimeLine = new ArrayList<Long>();
            int segLen = PKT_SEG;

            int i = 0, len = 0;

            if (mPkt.length % segLen != 0) {
                len = mPkt.length / segLen + 1;
            } else {
                len = mPkt.length / segLen;
            }

            int index = 0, delta = 0;

            for (i = 0; i < len; i++) {

                index = i * segLen;

                if (index + segLen <= mPkt.length) {
                    delta = segLen;
                } else {
                    delta = mPkt.length - index;
                }

                byte[] seg = new byte[delta];
                System.arraycopy(mPkt, index, seg, 0, seg.length);
                mPktBuf.add(seg);
            }

            if (DEBUG_VERBOSE && mPkt.length >= 8) {
                BleCommand.dumpPacket(mPkt);
            }
            LogUtil.v(TAG, TAG_SPEED_TRACE + BleCommand.getTimeString() + " newCmdContext time: " + (System.currentTimeMillis() - now) + (mPkt.length == 18 ? "" : (" ack_to_write time: " + (mTime - mToStartNextPktTime))) + " sid =" + String.format("sid = 0x%x", sid) + " len = " + pkt.length);
        }

        /**
         * Stops both timers, removes the queue entry for this sid and tells the listener once,
         * since the listener is nulled afterwards. Each caller in this class already holds
         * mCmdContextLock.
         */
        public void onFailure(final int errorCode) {
            stopResendTimer();
            cancelTimer();
            mCmdQueue.remove(BleCommand.getSeqCountBySid(getSid()));

            if (mListener != null) {
                mListener.onFailure(mSid, errorCode);
                mListener = null;
            }
            LogUtil.i(TAG, String.format(" sid = 0x%x", getSid()) + " onFailure:" + errorCode);
        }

        /**
         * Takes mCmdContextLock itself because the ack path in onCharacteristicChanged calls it
         * without the lock. The listener is nulled, so a second ack does not report again.
         */
        public void onSuccess() {
            LogUtil.i(TAG, "onSuccess " + String.format(" sid = 0x%x", getSid()));
            stopResendTimer();
            cancelTimer();
            synchronized (mCmdContextLock) {
                mCmdQueue.remove(BleCommand.getSeqCountBySid(getSid()));
            }

            if (mListener != null) {
                mListener.onSuccess(mSid, mPkt);
                mListener = null;
            }
        }

        /**
         * Armed once the last segment is written, and only for packets that want an ack. When it
         * fires and the context is still queued, its sid goes to addReSendQueue and idle signals
         * are raised. An ack that arrives before then removes the context, so the task only logs.
         * The task stops its own timer either way.
         */
        public void startResendTimer() {
            if (needAck()) {
                synchronized (mLockResendTimer) {

                    if (mResendTimer != null) {
                        mResendTimer.cancel();
                        mResendTimer.purge();
                    }

                    mResendTimerTask = new TimerTask() {
                        // The sid is captured when the task is made, so the lookup uses this
                        // context's key even if mSid changes later.
                        final int sid = getSid();

                        @Override
                        public void run() {
                            try {
                                CmdContext ctx = mCmdQueue.get(BleCommand.getSeqCountBySid(sid));
                                if (ctx != null) {
                                    if (mCallback != null) {
                                        mCallback.addReSendQueue(sid);
                                        mCallback.onSendCommandChannelIdle();
                                    }
                                    synchronized (mCmdContextLock) {
                                        // The command channel is reported idle only when no packet
                                        // is partway through its segments.
                                        if (mCmdContext == null || mCmdContext.getState() == STATE_SEND_COMPLETE) {
                                            if (mCallback != null) {
                                                mCallback.onCommandChannelIdle();
                                            }
                                        }
                                    }
                                } else {
                                    LogUtil.v(TAG, "-----------------------> not need resend again sid = " + String.format("sid = 0x%x", mSid));
                                }
                                stopResendTimer();
                            } catch (Exception ex) {
                                LogUtil.w(TAG, "", ex);
                            }
                        }
                    };
                    mResendTimer = new Timer("resend timer " + mSid);
                    // Example: a 60-byte packet waits 6000 ms for its ack, a 150-byte one 12000
                    // ms.
                    mResendTimer.schedule(mResendTimerTask, (mPkt.length < 100) ? 6 * 1000 : 12 * 1000);
                    // Stops the 24 s queue-clearing timer while a fresh ack wait is running.
                    if (mCmdQueueTimer != null) {
                        mCmdQueueTimer.cancel();
                        mCmdQueueTimer.purge();
                        mCmdQueueTimer = null;
                    }
                    LogUtil.v(TAG, "----------------------->  Start timer.schedule");
                }
            } else {
                LogUtil.v(TAG, "----------------------->  not need start resend timer");
            }
        }

        public long getTime() {
            return mTime;
        }

        public long getTimeComplete() {
            return mTimeComplete;
        }

        /**
         * A packet that carries the ack flag is itself an ack and gets no ack back, so it needs no
         * resend timer.
         */
        public boolean needAck() {
            if (mPkt == null) {
                return false;
            }
            return !BleCommand.getAck(mPkt);
        }

        public int getSid() {
            return mSid;
        }

        public int getSendIndex() {
            return mIndex;
        }

        public void cancelTimer() {
            synchronized (mLockTimer) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }
        }

        public void stopResendTimer() {
            synchronized (mLockResendTimer) {
                if (mResendTimer != null) {
                    mResendTimer.cancel();
                    mResendTimer.purge();
                    mResendTimer = null;
                    mResendTimerTask = null;
                }
            }
        }

        /**
         * isCanSend uses this to arm a timeout for a stalled context.
         */
        public boolean isTimerRunning() {
            synchronized (mLockTimer) {
                return timer != null;
            }
        }

        /**
         * Arms the send timeout once per attempt; reset and cancelTimer null the timer so the next
         * first segment can arm it again. On expiry doResendPkt restarts the packet; if that
         * declines, the segments are dropped so the next getNextPktSeg call ends the packet.
         */
        public void startTimer() {
            synchronized (mLockTimer) {
                if (timer == null) {
                    timer = new Timer("CmdContext");
                    timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            try {
                                if (!doResendPkt(mSid)) {
                                    clear();//超时，重发3次后已没法了
                                    cancelTimer();
                                }
                                LogUtil.d(TAG, "send timeout");
                            } catch (Exception ex) {
                                LogUtil.w(TAG, "", ex);
                            }
                        }
                    };
                    timer.schedule(timerTask, (mPkt.length < 100) ? 6 * 1000 : 12 * 1000);
                }
            }
        }

        /**
         * Reports SEND_COMPLETE only after getNextPktSeg has moved mIndex past the end to size+1.
         * Any index from 0 up to size reports SENDING.
         */
        public int getState() {
            if (mIndex <= mPktBuf.size()) {
                return STATE_SENDING;

            } else if (mIndex == 0) {
                return STATE_IDLE;
            }

            return STATE_SEND_COMPLETE;
        }


        /**
         * With no segments, getNextPktSeg ends the packet on its next call and reset returns
         * false.
         */
        public void clear() {
            if (mPktBuf != null) {
                mPktBuf.clear();
            }
        }

        /**
         * Rewinds to the first segment and counts the attempt. Example: the first reset gives
         * count 1 and true, the second 2 and true, the third 3 and false, so doResendPkt resends a
         * packet at most twice.
         */
        public boolean reset() {
            cancelTimer();
            boolean b = true;
            mResetCount++;
            mIndex = 0;
            LogUtil.d(TAG, "mResetCount=" + mResetCount);
            if (mResetCount < 3 && mPktBuf != null && mPktBuf.size() > 0) {
                b = true;
            } else {
                b = false;
            }
            return b;

        }

        /**
         * Bytes per second between the first and last segment; 100 bytes over 50 ms gives 2000. If
         * the completion time is not after the start, the previous value is returned.
         */
        public long getSpeed() {
            if (mTimeComplete > mTimeStart) {
                if (mTimeComplete == mTimeStart) {
                    mSpeed = 0;
                } else {
                    mSpeed = mPkt.length * 1000 / (mTimeComplete - mTimeStart);
                }
            }
            return mSpeed;
        }

        /**
         * The first call records the start time and arms the send timer. Each call returns the
         * next segment. The call after the last one returns null, cancels the timer, marks the
         * packet complete and computes its speed. Example: 3 segments means calls one to three
         * return data and call four returns null.
         */
        public byte[] getNextPktSeg() {

            if (mIndex == 0) {
                mTimeStart = System.currentTimeMillis();
                startTimer();
            }

            if (mIndex < mPktBuf.size()) {

                mTimeLine.add(System.currentTimeMillis());

                return mPktBuf.get(mIndex++);
            } else {
                cancelTimer();
                mIndex = mPktBuf.size() + 1;
                mTimeComplete = System.currentTimeMillis();
                final long speed = getSpeed();
                if (speed < 2000) {
                    if (DEBUG_VERBOSE) {
                        if (mPktBuf.size() > 1) {
                            int i = 0;

                            String message = TAG_SPEED_TRACE + BleCommand.getTimeString(mTimeComplete) + String.format(" sid = 0x%x", mSid) + " Write a Pkt  speed: " + speed + " ,length = " + mPkt.length + "\r\n";
                            // Each timeline entry is logged as the gap from the previous one,
                            // starting from creation, so the first gap includes queueing delay.
                            Long pre = mTime;
                            for (Long s : mTimeLine) {
                                message += "\n" + " [" + i + "] = " + (s - pre);
                                pre = s;
                                i++;
                            }
                            message += "\n" + " " + (mTimeComplete - mTimeStart) + "," + (mTimeStart - mTime);

                            if (mPkt != null && mPkt.length > 200) {
                                LogUtil.i(TAG, message);
                            } else {
                                LogUtil.v(TAG, message);
                            }
                        }
                    }
                } else {
                    LogUtil.v(TAG, TAG_SPEED_TRACE + String.format(" sid = 0x%x", mSid) + " Write a Pkt  speed: " + speed);
                }
            }
            return null;
        }

        /**
         * Runs a pending resend task at once on the caller's thread, if one is armed; the task
         * then stops its own timer.
         */
        public void resendRun() {
            synchronized (mLockResendTimer) {
                if (mResendTimer != null && mResendTimerTask != null) {
                    mResendTimerTask.run();
                }
            }
        }

    }

    /**
     * Runs on the manager's own handler thread, so disconnect teardown, discovery timeouts and
     * reads are serialized away from the GATT callback thread.
     */
    private class BleHandler extends Handler {

        public BleHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            try {
                LogUtil.i(TAG, "handleMessage " + msg.what);
                switch (msg.what) {
                    case MSG_BLE_DISCOVER_TIMEOUT:
                        // A timeout goes through the same path as a finished discovery and counts
                        // as one attempt.
                        foundServices();
                        break;
                    case MSG_BLE_DISCONNECT:
                        // Order: fail pending work, empty the queue and drop the characteristics,
                        // notify, and only then quit the write and change threads.
                        onDisconnectWriteFailure();
                        if (mCmdQueue != null) {
                            mCmdQueue.clear();
                            LogUtil.i(TAG, "mCmdQueue.clear() at STATE_DISCONNECTED");
                        }
                        mCmdRxChar = null;
                        mCmdTxChar = null;
                        if (mCallback != null) {
                            mCallback.onDeviceDisconnected();
                        }
                        closeThread();
                        break;
                    case MSG_READ_DEVICE_NAME:
                        readDeviceName();
                        break;
                    case MSG_READ_RSSI:
                        readRssi();
                        break;
                    case MSG_READ_DEVICE_MODEL:
                        readDeviceModel();
                        break;

                }
            } catch (Exception ex) {
                // Any exception from a message is swallowed, so one bad message does not stop the
                // looper.
                LogUtil.w(TAG, "");
            }
        }

    }

    /**
     * False while a packet is in flight. It also arms the send timer if none is running, so a
     * stalled packet eventually times out and is resent or dropped.
     */
    public boolean isCanSend() {
        synchronized (mCmdContextLock) {
            if (mCmdContext != null) {
                if (!mCmdContext.isTimerRunning()) {
                    mCmdContext.startTimer();
                }
                LogUtil.v(TAG, "isCanSend false");
                return false;
            }
            return true;
        }
    }

    /**
     * Frees the channel without failing the context or removing it from the queue, so a late ack
     * can still complete it.
     */
    public void resetCmdContext() {
        synchronized (mCmdContextLock) {
            mCmdContext = null;
        }
    }

    /**
     * Writes one segment to the TX characteristic. Returns false when the characteristic or client
     * is missing, setValue fails, writeCharacteristic refuses, or a NullPointerException occurs.
     * The last three cases also call onError.
     */
    private boolean sendDataToTarget(final byte[] pkt) {
        try {
            boolean isSuc = false;
            if (mCmdTxChar != null && mBluetoothGatt != null) { //like was disconnected and the characteristic.setValue set null
                // Write-without-response. The next segment is still driven from
                // onCharacteristicWrite on the TX characteristic.
                mCmdTxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                boolean isSetValue = mCmdTxChar.setValue(pkt);
                if (!isSetValue) {
                    LogUtil.v(TAG, "Failed to set mCmdTxChar value");
                    if (mCallback != null) {
                        mCallback.onError("Failed to set mCmdTxChar value", 1048576);
                    }
                    return isSetValue;
                }
                isSuc = mBluetoothGatt.writeCharacteristic(mCmdTxChar);
                LogUtil.v(TAG, "ready to sendDataToTarget result :" + isSuc);
                if (mCmdContext != null) {
                    LogUtil.v(TAG, "sendDataToTarget " + String.format("sid = 0x%x", mCmdContext.getSid()) + " length :" + pkt.length + " send :--------------> ");
                }
                if (DUMP) {
                    LogUtil.dumpHex(TAG, pkt);
                }
                if (!isSuc) {
                    LogUtil.v(TAG, "Failed to write mCmdTxChar " + mCmdTxChar.getUuid());
                    if (mCallback != null) {
                        mCallback.onError("Failed to write mCmdTxChar", 1048576);
                    }
                    return isSuc;
                }
            } else {
                LogUtil.v(TAG, "Failed to sendDataToTarget " + mCmdTxChar);
                return false;
            }
            return true;
        } catch (NullPointerException e) {
            LogUtil.v(TAG, "Failed to write mCmdTxChar,NullPointerException", e);
            if (mCallback != null) {
                mCallback.onError("Failed to write mCmdTxChar,NullPointerException", 1048576);
            }
        }
        return false;
    }

    /**
     * Restarts a queued packet from its first segment as the current and last context and marks
     * the channel busy. It returns true while reset allows; the result of the write itself is not
     * checked. On the third attempt the packet is removed, failed with ERROR_TIMEOUT and the
     * channel freed. A sid that is not queued returns false with no other effect.
     */
    public synchronized boolean doResendPkt(final int sid) {
        CmdContext ctx = mCmdQueue.get(BleCommand.getSeqCountBySid(sid));
        LogUtil.i(TAG, "=============>doResendPkt go to resend " + String.format("sid = 0x%x", sid));
        if (ctx != null) {
            if (ctx.reset()) {

                synchronized (mCmdContextLock) {
                    mCmdContext = ctx;
                    mLastCmdContext = ctx;
                    final byte[] tmpBuf = ctx.getNextPktSeg();
                    if (mCallback != null) {
                        mCallback.setCommandChannelBusy("mCommandReSendQueue");
                    }
                    LogUtil.v(TAG, "ready to sendDataToTarget doResendPkt: sid =   " + String.format("sid = 0x%x", sid));
                    sendDataToTarget(tmpBuf);
                }
                LogUtil.d(TAG, "[resend]CmdHandler resend : " + String.format("sid = 0x%x", sid));
                return true;
            } else {
                synchronized (mCmdContextLock) {
                    mCmdQueue.remove(BleCommand.getSeqCountBySid(sid));
                    ctx.onFailure(BlueToothCommonListener.ERROR_TIMEOUT);
                    mCmdContext = null;
                }
                LogUtil.d(TAG, "[resend]try 3 times mCmdQueue.remove  " + String.format("sid = 0x%x", sid));
                if (DEBUG_VERBOSE && mCallback != null) {
                    mCallback.onSendCommandChannelIdle();
                }
            }
        }
        return false;
    }

    /**
     * Turns on RX notifications locally and writes ENABLE_NOTIFICATION_VALUE to its CCCD;
     * onDescriptorWrite then raises onNotificationEnabled. Any failure, including a missing RX
     * characteristic or descriptor, a refused write or an exception, closes the client through
     * clearBleGatt. Every path except the missing descriptor also calls onError.
     */
    public void enableNotification() {
        LogUtil.v(TAG, "---------------------- Enable Notification ----------------------");
        boolean result = true;
        try {
            if (mCmdRxChar != null) {
                LogUtil.d(TAG, mCmdRxChar.getUuid().toString() + " mBluetoothGatt=" + mBluetoothGatt);
                result = mBluetoothGatt.setCharacteristicNotification(mCmdRxChar, true);
                if (!result) {
                    LogUtil.v(TAG, "Failed to set mCmdRxChar notification");
                    if (mCallback != null) {
                        mCallback.onError("Failed to set mCmdRxChar notification", 393216);
                    }
                    clearBleGatt();
                    return;
                }
                final BluetoothGattDescriptor clientConfig = mCmdRxChar.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                if (clientConfig == null) {
                    LogUtil.i(TAG, "Failed to get descriptor");

                    clearBleGatt();
                    return;
                }
                if (!clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    LogUtil.v(TAG, "Failed to set notification value");
                    if (mCallback != null) {
                        mCallback.onError("Failed to set notification value", 393216);
                    }
                    clearBleGatt();
                    return;
                }
                result = mBluetoothGatt.writeDescriptor(clientConfig);
            } else {
                if (mCallback != null) {
                    mCallback.onError("Failed to set mCmdRxChar notification mCmdRxChar is null", 393216);
                }
                clearBleGatt();
                return;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "", ex);
            result = false;
        }
        if (!result) {
            LogUtil.i(TAG, "disconnect current device: Failed to write command channel rx descriptor");
            clearBleGatt();
            if (mCallback != null) {
                mCallback.onError("Failed to write command channel rx descriptor", 393216);
            }
        }
    }

    /**
     * NFC 快速绑定
     */
    public long quickBindRequest(final String nodeid, final String qrcode) {

        LogUtil.v(TAG, "----------------------NFC  Request Bind ----------------------");
        return 0;
    }


    /**
     * 请求绑定 并登录
     */
    public long bindLogin(final String userId, final String token) {
        LogUtil.v(TAG, "---------------------- Request Login ----------------------");
        final int sid = BleCommand.getNewSid(JRDCommand.CMDEnum.LOGIN);
        final byte[] data = BleCommand.makeLoginCommand(userId, token);
        synchronized (mCmdContextLock) {
            mCmdContext = new CmdContext(sid, data);
            mCmdQueue.put(BleCommand.getSeqCountBySid(sid), mCmdContext);
            sendDataToTarget(mCmdContext.getNextPktSeg());
            return mCmdContext.getTime();
        }
    }

    /**
     * 发送该蓝牙系列的指定命令
     */
    public long sendCommand(final CommandKeyEnum commandEnum,
                            final byte[] parameter) {
        // Same as the three-argument form with no listener, so failures are only logged.
        return sendCommand(commandEnum, parameter, null);
    }

    /**
     * 发送该蓝牙系列的指定命令
     */
    public synchronized long sendCommand(final CommandKeyEnum commandEnum,
                                         final byte[] parameter, final BlueToothCommonListener listener) {

        final BluetoothState mBluetoothState = BluetoothState.getInstance();

        LogUtil.d(TAG, "sendDataToTarget BluetoothState :" + mBluetoothState.getBleState() + ",name is same :" +
                (!"SET_TIME".equals(commandEnum.name())));

        int mCmdId = 0;
        if (listener == null) {
            mCmdId = 0;
        } else {
            mCmdId = listener.hashCode();
        }
        try {
            LogUtil.d(TAG, "ready to sendDataToTarget sendCommand Event ID:" + commandEnum.name()
                    + " length = " + ((parameter == null) ? 0 : parameter.length));
            if (parameter != null && parameter.length > BleCommand.getValueMaxLength()) {
                LogUtil.w(TAG, "Send failure  ,length = " + parameter.length + ">" + BleCommand.getValueMaxLength());
                if (listener != null) {
                    listener.onFailure(0L, BlueToothCommonListener.ERROR_LENGTH);
                }
                return mCmdId;
            }

            if (mCallback == null) {
                if (listener != null) {
                    listener.onFailure(0L, BlueToothCommonListener.ERROR_DISCONNECT);
                }
                LogUtil.w(TAG, "Send failure  mCallback is null");
                return mCmdId;
            }

            // A command that needs login also triggers a login request, so the caller can retry
            // after it succeeds.
            if (commandEnum.isNeedLogin() && !mCallback.isLogin()) {
                if (listener != null) {
                    listener.onFailure(0L, BlueToothCommonListener.ERROR_NOT_LOGIN);
                }
                mCallback.requestLogin();
                LogUtil.w(TAG, "sendCommand: " + commandEnum.name() + " need login");
                return mCmdId;
            }


            if (Constants.OTA_IS_RUNING) {
                LogUtil.w(TAG, "OTA_IS_RUNING is going ota, moduleId=" + String.format("0x%x", commandEnum.mModuleId) + "eventId=" + String.format("0x%x", commandEnum.mKey));
                LogUtil.w(TAG, "OTA_IS_RUNING is going ota");
                // While OTA runs, only module ids 0x21 and 0x56 pass; every other command fails
                // with ERROR_WRITE_FAILURE.
                if (commandEnum.mModuleId != 0x21 && commandEnum.mModuleId != 0x56) {
                    LogUtil.w(TAG, "OTA_IS_RUNING is going ota deny other modul");
                    if (listener != null) {
                        listener.onFailure(0L, BlueToothCommonListener.ERROR_WRITE_FAILURE);
                    }
                    return mCmdId;
                } else {
                    LogUtil.w(TAG, "OTA_IS_RUNING is going ota allow some module go");
                }
            }
            if (commandEnum.isNeedHighSpeed()) {
                // Raised before queuing, so the callback can switch modes before this command's
                // runnable runs.
                mCallback.setHighSpeed();
            }
            mCallback.appendCommand(new Runnable() {

                //防止变量没来得及赋值，为null
                CommandKeyEnum Key = commandEnum;
                byte[] value = parameter;
                BlueToothCommonListener commandListener = listener;
                Handler handler = null;

                @Override
                public void run() {
                    try {
                        // The sid is created when the runnable runs, not when sendCommand is
                        // called, so sids follow the order in which the callback executes
                        // commands.
                        final long now = System.currentTimeMillis();

                        final String prefix = String.format(Locale.getDefault(),
                                "[ %d , %3d ] ", now / 1000, now % 1000);
                        final int sid = BleCommand
                                .getNewSid(Key.mModuleId, Key.mKey);
                        LogUtil.v(TAG, String.format(prefix + "sendCommand sid : 0x%x", sid));
                        byte[] data = BleCommand.createCommondPacket(Key, value);
                        // The limit covers the whole framed packet, header included, and is
                        // checked after framing.
                        if (data.length > 512) {
                            if (commandListener != null) {
                                commandListener.onFailure(sid,
                                        BlueToothCommonListener.ERROR_LENGTH);
                            }
                            LogUtil.w(TAG, "Send failure  ,length = "
                                    + data.length + ">512");
                            return;
                        }
                        synchronized (mCmdContextLock) {
                            // Setting both fields lets an ack find this packet even after
                            // WriteHandler clears mCmdContext.
                            mLastCmdContext = mCmdContext = new CmdContext(sid,
                                    data, commandListener);

                            // Before the first connection the queue is null, and the packet is
                            // sent without being tracked for an ack.
                            if (mCmdQueue != null) {
                                mCmdQueue.put(BleCommand.getSeqCountBySid(sid), mCmdContext);
                                LogUtil.v(TAG, "mCmdQueue.put sid = " + String.format("sid = 0x%x", sid));
                            }

                            final byte[] pkt = mCmdContext.getNextPktSeg();

                            LogUtil.d(TAG, "sendDataToTarget Event ID:" + Key.name() + " Model ID:" + Key.mModuleId);

                            boolean isSuc = sendDataToTarget(pkt);
                            if (isSuc) {
                                if (mCallback != null) {
                                    mCallback.showToast(String.format(
                                            "Send(0x%x):(0x%x) " + Key.name() + " len = %d ", mCmdContext.getSid(),
                                            Key.mKey,
                                            (value != null) ? value.length : 0));
                                }
                            } else {
                                if (mCallback != null) {
                                    mCallback.showToast(String.format(
                                            "Fail send(0x%x):(0x%x) " + Key.name() + " len = %d ", mCmdContext.getSid(),
                                            Key.mKey,
                                            (value != null) ? value.length : 0));
                                }
                                // A refused first write fails the packet at once and frees the
                                // channel.
                                mCmdContext.onFailure(BlueToothCommonListener.ERROR_WRITE_FAILURE);
                                mCmdContext = null;
                            }
                        }
                    } catch (final Exception ex) {
                        LogUtil.e(TAG,
                                "sendCommand:" + ex.toString(), ex);
                    }
                }

            }, commandEnum.getPriority(), 0);
        } catch (Exception ex) {
            LogUtil.e(TAG, "", ex);
        }

        return mCmdId;
    }

    /**
     * Result callback for one command. sessionId is the packet's sid for results after sending and
     * 0L for rejections in sendCommand before a sid exists.
     */
    public interface BlueToothCommonListener {

        int ERROR_WRITE_FAILURE = 1;

        int ERROR_TIMEOUT = 2;

        int ERROR_LENGTH = 3;

        int ERROR_NOT_LOGIN = 4;

        int ERROR_DISCONNECT = 5;

        int SUCCESS = 0;

        /**
         * data is the sent packet, not the reply.
         */
        void onSuccess(long sessionId, byte[] data);

        /**
         * @param errorCode 0 ,success;1:write failure;
         */
        void onFailure(long sessionId, int errorCode);
    }

    /**
     * Reassembles one incoming packet. The first segment's 8-byte header gives the magic, ack
     * flag, total length and sid, and later segments are appended until the length is reached. A 5
     * s timer restarts on each segment; when it fires, clear drops the partial data so the next
     * segment starts a new packet.
     */
    private class NtfContext {

        private final int TIMEOUT = 5000;

        private boolean mAck;

        private byte[] mAckPkt;

        private byte[] mPkt;

        private Timer mTimer;

        private TimerTask mTimerTask;

        private int mLen, mOffset, mSid;

        private long mTimeStart, mTimeComplete, mSpeed;

        /**
         * Leaves mPkt null when the magic is wrong, the data is shorter than the 8-byte header, or
         * the declared length is below 8; the caller discards such a context. Example: a 20-byte
         * first segment declaring 50 copies 20 bytes, then two more 20-byte segments bring the
         * offset to 40 and then 50.
         */
        public NtfContext(final byte[] data) {
            final int m = BleCommand.getMagic(data);
            if (m != 43962) {
                LogUtil.w(TAG, "magic is not match at new NtfContext()");
                return;
            }
            if (data.length < 8) {
                LogUtil.w(TAG, "pkt length is less than HEARD_TOTAL_LEN at new NtfContext() " + data.length);
                return;
            }
            mAck = BleCommand.getAck(data);
            mLen = BleCommand.getLen(data);

            /*
             * 根据消息的序列号设置Sid
             */
            mSid = getSeqIdFromQueue(BleCommand.getSidByPktInfo(data));

            LogUtil.w(TAG, "pkt length=" + data.length + " mAck=" + mAck + " mLe= " + mLen + String.format(" mSid = 0x%x", mSid));

            if (mLen < 8) {
                return;
            }
            // The payload after the header is kept separately only when the whole packet fits in
            // this first notification.
            if (mLen - 8 > 0 && mLen == data.length) {
                mAckPkt = new byte[mLen - 8];
                System.arraycopy(data, 8, mAckPkt, 0,
                        mAckPkt.length);
            }
            mPkt = new byte[mLen];

            int len = 0;

            // A first segment longer than the declared length is cut to fit.
            if (data.length > mPkt.length) {
                len = mPkt.length;
            } else {
                len = data.length;
            }

            System.arraycopy(data, 0, mPkt, 0, len);

            String message = TAG_SPEED_TRACE + BleCommand.getTimeString() + " NtfContext sid : " + String.format(" sid = 0x%x", mSid) + "\r\n";

            // Counts every received byte, so a first segment at least as long as mLen completes
            // the packet at once.
            mOffset = data.length;
            mTimeStart = System.currentTimeMillis();
            mTimeComplete = 0;
            setNtfContextTimer();
            LogUtil.v(TAG, message);
        }

        /**
         * Called from the timer task and from isComplete; it does the same work as stopTimer.
         */
        public synchronized void onNtfContextCancelTimer() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
                mTimerTask = null;
            }
        }

        public synchronized void stopTimer() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimerTask = null;
                mTimer = null;
            }
        }

        /**
         * Restarts the 5 s wait, so the timeout measures silence between segments, not the age of
         * the packet.
         */
        public void resetTimer() {
            stopTimer();
            setNtfContextTimer();
        }

        /**
         * Arms a one-shot 5 s timer unless one is already set; the task clears the partial packet
         * and forgets the timer.
         */
        public synchronized void setNtfContextTimer() {
            if (mTimer == null) {
                mTimer = new Timer("NtfContextTimer " + getSeqId());
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        clear();//超时，清除未收完的数据
                        onNtfContextCancelTimer();
                    }
                };
                mTimer.schedule(mTimerTask, TIMEOUT);
            }
        }

        /**
         * A null packet, whether rejected or cleared by the timeout, counts as complete so the
         * next segment starts fresh. Completing also cancels the timeout.
         */
        public boolean isComplete() {
            if (mPkt == null) {
                return true;
            }
            boolean complete = mOffset < mLen ? false : true;
            if (complete) {
                onNtfContextCancelTimer();
            }
            return complete;
        }

        /**
         * 超时时清掉数据
         */
        public void clear() {
            // Runs on the timer thread. Afterwards mPkt is null and isComplete returns true.
            LogUtil.w(TAG, "time out clear NtfContext sid = " + String.format(" sid = 0x%x", mSid) + " ,mOffset=" + mOffset);
            if (DUMP) {
                LogUtil.dumpHexWrite(TAG, mPkt);
            }
            mPkt = null;
            mOffset = 0;
            mAck = false;
            mLen = 0;
            mSid = 0;
            mTimeStart = System.currentTimeMillis();
            mTimeComplete = 0;
            mSpeed = 0;
        }

        public boolean isAckPkt() {
            return mAck;
        }


        /**
         * Restarts the timeout, then copies as much as fits in the remaining space and drops the
         * rest. Example: offset 40 in a 50-byte packet with a 20-byte segment copies 10 bytes.
         */
        public void addPktSeg(final byte[] data) {
            resetTimer();
            if (mPkt == null || data == null) {
                return;
            }
            int writeLen = data.length;
            if (data.length + mOffset > mPkt.length) {
                writeLen = mPkt.length - mOffset;
            }
            System.arraycopy(data, 0, mPkt, mOffset, writeLen);
            mOffset += writeLen;
            mTimeComplete = System.currentTimeMillis();
        }

        /**
         * Bytes received per second between the first and latest segment; the previous value is
         * returned if no later segment has arrived.
         */
        public long getSpeed() {
            if (mTimeComplete > mTimeStart) {
                if (mTimeComplete == mTimeStart) {
                    mSpeed = 0;
                } else {
                    mSpeed = mOffset * 1000 / (mTimeComplete - mTimeStart);
                }
            }
            return mSpeed;
        }

        public byte[] getPkt() {
            return mPkt;
        }

        public int getSeqId() {
            return mSid;
        }

        @Override
        public String toString() {
            return "mAck=" + mAck + ", mLen=" + mLen + ", " + String.format("sid = 0x%x", mSid);
        }
    }

    public boolean getCheckVersionResult() {
        return mCheckVersionResult;
    }

    public void setCheckVersionResult(final boolean isChecked) {
        mCheckVersionResult = isChecked;
    }

    /**
     * Called on each connection and by WriteHandler once a window passes 60 s.
     */
    public void resetCalcSpeedTime() {
        mTotalPktByteCount = 0;
        mPktByteBeginTime = System.currentTimeMillis();
    }

    private void removeMessages(final int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
        } else {
            LogUtil.w(TAG, "removeMessages mHandler is null " + what);
        }
    }

    /**
     * Messages go to BleHandler; with a null handler they are only logged.
     */
    private void sendEmptyMessageDelayed(final int what, final long delay) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = null;
            mHandler.sendMessageDelayed(msg, delay);
        } else {
            LogUtil.w(TAG, "sendEmptyMessageDelayed mHandler is null " + what);
        }
    }

    /**
     * 判断需不需要重发包
     */
    public boolean isNeedResend() {
        boolean isNeed = false;

        /*
         * mCmdQueue应该是当作应答包的缓存
         */
        if (mCmdQueue != null && mCmdQueue.size() > 0) {
            LogUtil.v(TAG, "[resend]isNeedResend mCmdQueue:" + mCmdQueue.size());
            if (mCmdQueueTimer == null) {
                mCmdQueueTimer = new Timer("mCmdQueueTimer");
                mCmdQueueTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (mCmdContextLock) {
                            if (mCmdQueue != null) {
                                mCmdQueue.clear();
                                LogUtil.i(TAG, "mCmdQueue.clear() at isNeedResend");
                            }
                        }

                        if (mCmdQueueTimer != null) {
                            mCmdQueueTimer.cancel();
                            mCmdQueueTimer.purge();
                            mCmdQueueTimer = null;
                        }

                        LogUtil.d(TAG, "mCmdQueueTimer reset mCmdQueue");
                    }
                };
                mCmdQueueTimer.schedule(mCmdQueueTimerTask, 24000);

            }
            final int curseq = BleCommand.getCurrentSeqCount(); // (FFFF+1) & FFFF =0

            /*
             * 获取到当前消息的序列号 curseq - SEQ_NUM (SEQ_NUM 一直是0)
             */
            //如果上次或更之前的应答包丢了，则非空；
            if (mCmdQueue.get((curseq - SEQ_NUM) & 0xffff) != null) {
                // WriteHandler then keeps mToStartNextPktTime unchanged.
                isNeed = true;
            }
        }
        return isNeed;
    }

    /**
     * Prefers the system's name for the device and uses the GAP-read name when that is null or
     * empty. Returns null when no device is set.
     */
    public String getDeviceName() {
        if (mDevice != null) {
            String name = mDevice.getName();
            if (name == null || "".equals(name)) {
                name = mDeviceName;
            }
            return name;
        }
        return null;
    }


    /**
     * Timeout for each repeated discovery in foundServices; the first discovery after connecting
     * uses 10 s.
     */
    private static final int CMD_SEND_TIMEOUT = 6000;

    /**
     * GAP service and its Device Name characteristic, read by readDeviceName.
     */
    private static final UUID UUID_GAP_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
}
