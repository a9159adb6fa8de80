/*
 * Runs as a started service that scans repeatedly for one Bluetooth device, whose address arrives
 * in a start intent, and hands it off for connection once it is seen. Commands arrive through
 * onStartCommand; everything else runs on one Handler, where four runnables schedule each other.
 * StartAllRunnable opens a three-minute session, StartRunnable and StopRunnable alternate
 * 20-second scans with 2-second gaps, and StopAllRunnable ends the session and may queue a retry.
 * A scan hit calls startConnectBle, which stops scanning and broadcasts a connect command.
 */
package com.cyrero.movebond.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SystemUtil;
import com.cyrero.movebond.util.TextUtil;

public class BleScannerManager extends Service {

    private final String TAG = "BleScannerManager";
    /**
     * Prefix for the action and extra names below, so each is the class name, a dot and a suffix.
     */
    private static final String action = BleScannerManager.class.getName() + ".";

    private static final boolean V = false;

    public static String ACTION_TO_START_SCAN_DEVICE = action + "ACTION_TO_START_SCAN_DEVICE";
    public static String ACTION_TO_STOP_SCAN_DEVICE = action + "ACTION_TO_STOP_SCAN_DEVICE";

    public static String EVENT_TARGET_DEVICE_ADDRESS = action + "EVENT_TARGET_DEVICE_ADDRESS";

    /**
     * Gap in milliseconds before the next scan window after StopRunnable, and also how long
     * classic discovery runs in startBtScan.
     */
    private final int SCAN_DELAY = 2 * 1000;
    /**
     * Length of a whole scan session; StopAllRunnable is posted this far ahead.
     */
    private final int TIME_OUT = 3 * 60 * 1000;
    /**
     * Length of one LE scan window, so with SCAN_DELAY a window repeats about every 22 seconds.
     */
    private final int SCAN_INTERVAL = 20 * 1000;
    /**
     * Static, so every instance sees the same value; onStartCommand queues a new session only
     * while it is false.
     */
    public static boolean isScanning = false;
    private final int CONNECT_TIME = 90 * 1000;
    private static int scannerTimes = 0;

    private BluetoothAdapter.LeScanCallback mLEScanCallback;
    private Handler mHandle;
    private String mDeviceAddress = null;
    private String mDeviceName = null;

    /**
     * Backoff for retries while the app is not resumed. It is reset to 120000 on every start
     * command and doubled before each use, so retries come after 240 s, then 480 s, then 960 s.
     */
    private int BACKGROUND_RETRY_TIME_OUT = 2 * 60 * 1000;
    /**
     * Set by the first match so later scan hits are ignored and StopAllRunnable queues no retry;
     * cleared by each command that passes the early checks.
     */
    private boolean mHaveConnecting = false;

    private StopRunnable mStopRunnable = new StopRunnable();
    private StartRunnable mStartRunnable = new StartRunnable();
    private StopAllRunnable mStopAllRunnable = new StopAllRunnable();
    /**
     * Connect broadcast waiting to be sent; nulling it turns the delayed send in startConnectBle
     * into a no-op.
     */
    private Intent mScanIntent;
    private StartAllRunnable startAllRunnable = new StartAllRunnable();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The scan counter and the backoff are reset before any check, even when the intent is null.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand");
        scannerTimes = 0;
        BACKGROUND_RETRY_TIME_OUT = 2 * 60 * 1000;
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (mHandle == null) {
            mHandle = new Handler();
        }
        LogUtil.d(TAG, "BluetoothState.getInstance().getBleState() = " + BluetoothState.getInstance().getBleState());
        // When the state is 12 or the adapter is off, any session is ended and the command is
        // dropped.
        if (BluetoothState.getInstance().getBleState() == 12
                || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            LogUtil.i(TAG, "CONNECT_STATE_CONNECTED");
            mStopAllRunnable.run();
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        LogUtil.d(TAG, "onStartCommand action=" + action);
        mHaveConnecting = false;
        if (ACTION_TO_START_SCAN_DEVICE.equals(action)) {
            // From Android M on, a broadcast asks for location to be turned on when no provider is
            // enabled; the scan still goes ahead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isLocationProviderEnabled(this)) {
                    LogUtil.d(TAG, "sendBroadcast ACTION_NEED_OPEN_GPS");
                    sendBroadcast(new Intent(BluetoothState.ACTION_NEED_OPEN_GPS));
                }
            }
            if (TextUtil.isBlank(intent.getStringExtra(EVENT_TARGET_DEVICE_ADDRESS))) {
                return START_NOT_STICKY;
            } else {
                mDeviceAddress = intent.getStringExtra(EVENT_TARGET_DEVICE_ADDRESS);
                // Only a 17-character address is accepted. A command with any other length is
                // dropped, but the stored address has already been replaced.
                if (mDeviceAddress.length() != 17) {
                    return START_NOT_STICKY;
                }
                LogUtil.d(TAG, "onStartCommand mDeviceAddress=" + mDeviceAddress + " isScanning=" + isScanning);
                // Removing the runnable first keeps pending session starts from piling up; while a
                // scan runs, a start command only updates the target address.
                mHandle.removeCallbacks(startAllRunnable);
                if (!isScanning) {
                    mHandle.postDelayed(startAllRunnable, 100);
                }
            }

        } else if (ACTION_TO_STOP_SCAN_DEVICE.equals(action)) {
            // The address and the pending intent are cleared before StopAllRunnable runs, so it
            // schedules no retry and a delayed connect broadcast is not sent.
            LogUtil.i(TAG, "ACTION_TO_STOP_SCAN_DEVICE");
            mDeviceAddress = "";
            mScanIntent = null;
            mHandle.removeCallbacks(mStartRunnable);
            mHandle.removeCallbacks(mStopRunnable);
            mHandle.removeCallbacks(startAllRunnable);
            mStopAllRunnable.run();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * True when the GPS or the network provider is on; any exception gives false.
     */
    public boolean isLocationProviderEnabled(final Context context) {
        boolean isOpen = false;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isOpenGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isOpenNetWork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isOpenGps || isOpenNetWork) {
                isOpen = true;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
            isOpen = false;
        }
        return isOpen;
    }

    private void startConnectBle() {
        if (mHaveConnecting) {
            return;
        }
        mHaveConnecting = true;
        int connectDelate = 0;
        scannerTimes = 0;
        Log.d(TAG, "startConnectBle==============>>>>>>mDeviceAddress=" + mDeviceAddress);
        mHandle.removeCallbacks(mStartRunnable);
        mHandle.removeCallbacks(mStopRunnable);
        mHandle.removeCallbacks(mStopAllRunnable);
        LogUtil.i(TAG, "startConnectBle");
        // mHaveConnecting is already true here, so StopAllRunnable stops scanning without queuing
        // a retry.
        mStopAllRunnable.run();
        // When BleCmdService is not running, CoreService is started and the broadcast waits 2000
        // ms; otherwise it goes out on the next handler turn.
        if (!SystemUtil.getRunningService(this).contains(BleCmdService.class.getName())) {
            CoreService.startSTService(getBaseContext());
            connectDelate = 2000;
        }
        mScanIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        mScanIntent.putExtra("extra.connect.command", 2);
        mScanIntent.putExtra("extra.connect.command.device.address", mDeviceAddress);
        mScanIntent.putExtra("extra.connect.command.scan.time", CONNECT_TIME);
        mScanIntent.putExtra("extra.connect.command.auto.reconnect", true);
        // Checked when the broadcast is sent, because a stop command or onDestroy may clear the
        // intent during the delay.
        mHandle.postDelayed(() -> {
            if (mScanIntent != null) {
                sendBroadcast(mScanIntent);
            }
        }, connectDelate);
    }

    /**
     * StopAllRunnable runs while the handler is still set; nulling the handler afterwards makes
     * the handler-bound runnables return at once.
     */
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        mStopAllRunnable.run();
        mScanIntent = null;
        mHandle = null;
        super.onDestroy();
    }

    /**
     * 启动经典蓝牙搜索，SCAN_DELAY 后取消
     */
    private void startBtScan() {
        // The catch covers a device with no Bluetooth adapter, where getDefaultAdapter returns
        // null.
        try {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                            LogUtil.d(TAG, "cancelDiscovery");
                        }
                    }
                }, SCAN_DELAY);
            }
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * Any running scan is stopped first so only one LE callback is registered, then a 2-second
     * classic discovery and a new LE scan start together.
     */
    private void startLeScan() {
        LogUtil.d(TAG, "[MSG] reLEScan");
        try {
            BluetoothAdapter.getDefaultAdapter();
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                stopLeScan();
                isScanning = true;
                startBtScan();
                mLEScanCallback = new LeScanCallback();
                BluetoothAdapter.getDefaultAdapter().startLeScan(mLEScanCallback);
            }
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * Synchronized so that concurrent calls cannot interleave. Clearing the callback lets a second
     * call skip the LE stop, and exceptions, including a null adapter, are only logged.
     */
    private synchronized void stopLeScan() {
        LogUtil.d(TAG, "[MSG] stopLeScan");
        try {
            isScanning = false;
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
                LogUtil.d(TAG, "cancelDiscovery");
            }
            if (mLEScanCallback != null) {
                bluetoothAdapter.stopLeScan(mLEScanCallback);
                LogUtil.d(TAG, "stopLeScan");
                mLEScanCallback = null;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Ends one window. At state 12 the whole session is closed; otherwise the next window is
     * queued after SCAN_DELAY, but only while an address is set and Tracker.hasTracker holds.
     */
    private class StopRunnable implements Runnable {
        public void run() {
            if (mHandle == null) {
                return;
            }
            stopLeScan();
            if (BluetoothState.getInstance().getBleState() == 12) {
                mHandle.removeCallbacks(mStartRunnable);
                mHandle.removeCallbacks(mStopRunnable);
                mHandle.removeCallbacks(mStopAllRunnable);
                LogUtil.i(TAG, "StopRunnable : CONNECT_STATE_CONNECTED");
                mStopAllRunnable.run();
            } else {
                if (!TextUtil.isBlank(mDeviceAddress)) {
                    if (Tracker.hasTracker(BleScannerManager.this)) {
                        mHandle.postDelayed(mStartRunnable, SCAN_DELAY);
                    }
                }
            }
        }
    }

    /**
     * With the adapter off nothing is posted, so the window cycle stops until StopAllRunnable or a
     * new command restarts it.
     */
    private class StartRunnable implements Runnable {
        public void run() {
            if (mHandle == null) {
                return;
            }
            LogUtil.d(TAG, "yxy this is startRunnable");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            boolean adapterEnabled = adapter.isEnabled();
            if (!adapterEnabled) {
                return;
            }
            startLeScan();
            // Example: a window that starts at 0 s stops at 20 s, and the next one starts at 22 s.
            mHandle.postDelayed(mStopRunnable, SCAN_INTERVAL);
        }
    }

    /**
     * 扫描蓝牙Runnable
     */
    private class StartAllRunnable implements Runnable {
        /**
         * Opens a session only while the adapter is not off and the state is 6 or below. Pending
         * runnables are cleared so only one session runs, the end is set 3 minutes ahead and the
         * first window starts at once.
         */
        public void run() {
            if (mHandle == null) {
                return;
            }
            if (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_OFF
                    && BluetoothState.getInstance().getBleState() <= 6) {
                mHandle.removeCallbacks(mStartRunnable);
                mHandle.removeCallbacks(mStopRunnable);
                mHandle.removeCallbacks(mStopAllRunnable);
                LogUtil.i(TAG, "mStopAllRunnable TIME_OUT");
                mHandle.postDelayed(mStopAllRunnable, TIME_OUT);
                mStartRunnable.run();
                LogUtil.i(TAG, "StartAllRunnable =========>>>>>>>");
            }
        }
    }

    /**
     * Called for each device seen; the address is compared to the target without regard to case,
     * and any exception is logged and ignored.
     */
    class LeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                LogUtil.i(TAG, "onScan device = " + device.getAddress() + " name=" + device.getName());
                if (device.getAddress().equalsIgnoreCase(mDeviceAddress)) {
                    startConnectBle();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }
    }

    /**
     * Closes the session and queues a retry only when the state is 6 or below, no connect has
     * started, an address is set and the handler is still present.
     */
    private class StopAllRunnable implements Runnable {
        public void run() {
            isScanning = false;
            if (mHandle != null) {
                mHandle.removeCallbacks(mStartRunnable);
                mHandle.removeCallbacks(mStopRunnable);
            }
            stopLeScan();
            int bleStatus = BluetoothState.getInstance().getBleState();
            LogUtil.i(TAG, "StopAllRunnable bleStatus=" + bleStatus);
            LogUtil.i(TAG, "BluetoothState.CONNECT_STATE_CONNECTING :6");
            LogUtil.i(TAG, "mHaveConnecting = " + mHaveConnecting + " mDeviceAddress =" + mDeviceAddress);
            if (bleStatus <= 6
                    && !mHaveConnecting && !TextUtil.isBlank(mDeviceAddress) && mHandle != null) {
                LogUtil.i(TAG, "StopAllRunnable need scann again");
                // In the foreground a new window starts in 10 s with a fresh 3-minute end; in the
                // background a whole session reruns after the doubled backoff.
                if (com.cyrero.movebond.common.AppManager.isAppInResumeStatus()) {
                    mHandle.postDelayed(mStartRunnable, 10 * 1000);
                    mHandle.postDelayed(mStopAllRunnable, TIME_OUT);
                } else {
                    BACKGROUND_RETRY_TIME_OUT = BACKGROUND_RETRY_TIME_OUT * 2;
                    mHandle.postDelayed(startAllRunnable, BACKGROUND_RETRY_TIME_OUT);
                }
            }
            LogUtil.i(TAG, "StopAllRunnable =========>>>>>>>");
        }
    }
}
