/*
 * Lets the user find a nearby band over Bluetooth, pick it from a list, connect to it and bind it
 * to the account. A scan loop on a background HandlerThread feeds results from an LE callback and
 * from onScan into a shared device list guarded by mLock, and a main-thread ViewHandler throttles
 * how often that list is sorted by signal strength and redrawn. Tapping a row stops scanning and
 * sends connect commands as broadcasts. Status broadcasts come back to an inner receiver, which
 * retries, fails, runs a server ownership check, or stores the device and binds it on the server.
 * Paired devices are kept in preferences as a semicolon-separated string and are filtered out of
 * scan results. onStart starts the scan, onStop stops it, and onDestroy tears down the thread,
 * handler and receiver.
 */
package com.cyrero.movebond.models.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdServiceManager;
import com.cyrero.movebond.ble.BleScannerManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.CoreService;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.me.DailyGoalActivity;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its state is shared by the main thread, the Connect_Thread handler and the scan callbacks. The
 * scan lists are copied and changed under mLock, while the connect flags are plain fields.
 */
public class PairActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PairActivity.class.getSimpleName();

    private TextView mTitleText;
    private TextView mTitleRight;
    private ImageView mBackImg;

    private ListView mDeviceListView;
    private List<HashMap<String, String>> mDeviceList;
    private Device mCurrentDevice;

    /**
     * Keys name the map entries of each row and TextViewId the row views they fill, pair by pair.
     * NameIndex and AddressIndex pick the entry read when a row is tapped.
     */
    private final String Keys[] = {"Name", "Address"};
    private final int AddressIndex = 1;
    private final int NameIndex = 0;
    private final int TextViewId[] = {R.id.add_device_name, R.id.add_device_address};
    private static final int LISTVIEW_CHANGE = 1;
    private static final int UPDATE_LISTVIEW = 2;
    /**
     * Index of the row whose status text replaces its address. -1 means no row is selected, and
     * every list rebuild, scan restart or Bluetooth switch-off resets it.
     */
    private int mPosition = -1;

    /**
     * mWaveDeviceList is the master list written by the scan paths. TmpUI and TmpHeap are
     * snapshots copied under mLock, so the main thread and the LE callback can iterate without
     * holding the lock.
     */
    private List<WaveDevice> mWaveDeviceList = null;
    private List<WaveDevice> mWaveDeviceListTmpUI = null;
    private List<WaveDevice> mWaveDeviceListTmpHeap = null;
    private Object mLock = new Object();

    /**
     * Static counters that only feed log lines.
     */
    private static int deviceAddCount = 0;
    private static int scanCount = 0;
    /**
     * Both scan paths drop results weaker than this. For example, -95 is ignored while -85 is
     * kept.
     */
    private int MINI_RSSI = -90;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLEScanCallback;
    private ViewHandler viewhandler = null;
    private HandlerThread mHandleThread;
    private Handler mHandle;
    /**
     * Timings in milliseconds: DELAY postpones the connect request and a switch resync. SCAN_DELAY
     * separates stopping and starting an LE scan, SCAN_INTERVAL is the length of a scan round,
     * TIME_OUT ends the whole loop after three minutes, and CONNECT_TIME is sent as the connect
     * scan time.
     */
    private final int DELAY = 2000;
    private final int SCAN_DELAY = 2000;
    private final int SCAN_INTERVAL = 10000;
    private final int TIME_OUT = 180000;
    private final int CONNECT_TIME = 90000;
    /**
     * Number of resends made for status 1 in the current attempt. goConnectBle resets it, and a
     * RETRY_MAX of 2 allows two resends before the attempt fails.
     */
    private int mConnectCount = 0;
    private final int RETRY_MAX = 2;
    /**
     * True from goConnectBle until the attempt ends. It blocks list rebuilds and further row taps,
     * and gates every status branch of the receiver.
     */
    private boolean mHaveConnecting = false;

    private CustomDialog mAlertDialog;
    private Switch mBluetoothSwitch;
    /**
     * Cleared when BluetoothState reports -2. updateSwitch ANDs it into the checked state, so the
     * switch then stays unchecked.
     */
    private boolean enable = true;

    /**
     * Connect request built by goConnectBle and resent on retries. Nulling it cancels the pending
     * delayed send and any further retry.
     */
    private Intent mScanIntent;
    private BluetoothDevice mBluetoothDevice;
    private Receiver mReceiver;
    private TextView mDeviceStateTextView;
    /**
     * Kept so getView can redraw the selected row's status after the adapter rebinds views.
     */
    private String mDeviceStateText;
    private boolean mHaveBleConnected = false;
    private boolean mHaveReceiveScanResult = false;
    /**
     * Set by reload before relaunching the intent. While it is set, onStart skips the scan and
     * onResume keeps the remembered name and address; onResume then clears it.
     */
    private boolean isBackFromBlueSet = false;
    private String mDeviceAddress = null;
    private String mDeviceName = null;

    /**
     * Posted on mHandle to drive the scan loop: start and stop queue each other, and stopAll
     * cancels both.
     */
    private startRunnable mStartRunnable = new startRunnable();
    private stopRunnable mStopRunnable = new stopRunnable();
    private stopAllRunnable mStopAllRunnable = new stopAllRunnable();
    private SyncSettingsDataPreference mPreference;
    private boolean isSignUpInterface = false;
    private boolean isFirstInstall = false;// if first install go to mainactivity
    /**
     * Stays true until a row is tapped. onBackPressed sends the cancel command only after that.
     */
    private boolean isDoNothing = true;
    public boolean mComeFromLoginSuccess = false;
    /**
     * Time of the last scheduled list redraw, used to limit LISTVIEW_CHANGE to one redraw per
     * second.
     */
    private long lastUpdateListTime = 0;
    private long currentUpdateListTime = 0;
    private ProgressBar mProgressBar;

    /**
     * Created in initDatas on the main thread, so it runs there and turns change notifications
     * into list redraws.
     */
    class ViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after finish are dropped, so no view of a closing activity is
            // touched.
            if (isDestroyed() || isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case LISTVIEW_CHANGE:
                    // Pending change messages are merged, and a redraw is scheduled one second
                    // later only if more than a second has passed since the last one. For example,
                    // changes at 0 ms and 400 ms give one redraw at 1000 ms, and a change at 1500
                    // ms schedules another at 2500 ms.
                    removeMessages(LISTVIEW_CHANGE);
                    currentUpdateListTime = System.currentTimeMillis();
                    if (currentUpdateListTime - lastUpdateListTime > 1000) {
                        sendEmptyMessageDelayed(UPDATE_LISTVIEW, 1000);
                        lastUpdateListTime = currentUpdateListTime;
                    }
                    break;
                case UPDATE_LISTVIEW:
                    // Each redraw queues another change message ten seconds later. The list
                    // therefore keeps refreshing and hides silent devices even when no new results
                    // arrive.
                    updateListview();
                    sendEmptyMessageDelayed(LISTVIEW_CHANGE, 10000);
                    break;
            }
        }
    }

    /**
     * Shows the failure text, sends command 7, clears the bind flag and broadcasts status 0. This
     * activity's own receiver also gets that status 0, so callers clear mHaveConnecting right
     * after calling. The broadcast is delivered later on the main thread, finds the flag false and
     * does nothing.
     */
    private void connectFail() {
        LogUtil.i(TAG, "==>connectFail");
        mDeviceStateText = PairActivity.this.getString(R.string.bt_connection_fail);
        mDeviceStateTextView.setText(mDeviceStateText);
        Intent stopIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        stopIntent.putExtra("extra.connect.command", 7);
        sendBroadcast(stopIntent);
        SyncSettingsDataPreference.getInstance(this).setDeviceBind(false);
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        intent.putExtra("extra.connect.status", 0);
        sendBroadcast(intent);
    }

    /**
     * A broadcast receiver that handles connect status, adapter state and ACTION_FOUND. Any other
     * registered action falls through every branch and is only logged.
     */
    class Receiver extends BroadcastReceiver {
        Context mContext;

        public Receiver(Context context) {
            mContext = context;
        }

        /**
         * Each call registers this same receiver with a filter holding one action.
         */
        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            mContext.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "[waveAddDevice]onReceive:" + intent);
            try {
                if (intent.getAction().equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                    // A missing extra reads as -1, which is handled the same as status 0.
                    int status = intent.getIntExtra("extra.connect.status", -1);
                    LogUtil.i(TAG, "status:" + status);
                    // Statuses other than 17, 12, 1, 0 and -1 are ignored.
                    switch (status) {
                        // Status 17 starts the server check in checkDeviceInfo, which may start a
                        // second connect with auto-bind.
                        case 17:
                            mDeviceStateText = PairActivity.this.getString(R.string.str_bluetooth_connecting);
                            mDeviceStateTextView.setText(mDeviceStateText);
                            checkDeviceInfo(mCurrentDevice);
                            break;
                        case 12: // connected
                            LogUtil.i(TAG, "yxy BluetoothState.CONNECT_STATE_CONNECTED mCurrentDevice=" + mCurrentDevice);
                            // The device is stored before the mHaveConnecting check. If its id is
                            // already stored, saveToSharePreference keeps the older entry and
                            // drops this one.
                            if (mCurrentDevice != null && !TextUtil.isEmpty(mCurrentDevice.getDevice_id())) {
                                List<Device> mPairedDeviceList = getDevicesFromSharePreference();
                                mPairedDeviceList.add(mCurrentDevice);
                                saveToSharePreference(mPairedDeviceList);
                            }

                            LogUtil.i(TAG, "device:" + mPreference.getPairedDeviceList());
                            // The rest runs once per attempt. Clearing mHaveConnecting and
                            // mScanIntent stops retries, so later status 12 broadcasts only update
                            // storage.
                            if (mHaveConnecting) {
                                runOnUiThread(() -> {
                                    if (mDeviceStateTextView != null) {
                                        mHaveBleConnected = true;
                                        mDeviceStateText = getString(R.string.smartband_pair_connect_guide_tip1);
                                        mDeviceStateTextView.setText(mDeviceStateText);
                                    }

                                });
                                mHaveConnecting = false;
                                mScanIntent = null;
                                if (mCurrentDevice != null) {
                                    // The server bind runs only with a network, while the badge
                                    // broadcast and navigation in goToNewComer happen either way.
                                    if (NetworkUtil.checkNetworkConnection(PairActivity.this)) {
                                        goBindDevice(mCurrentDevice);
                                    }
                                    goToNewComer();
                                } else {
                                    if (isFirstInstall) {
                                        Intent intent1 = new Intent(PairActivity.this, MainActivity.class);
                                        startActivity(intent1);
                                    }

                                    finish();
                                }
                            }
                            break;
                        case 1:
                            // retry the scan-and-connect request a limited number of times
                            if (mHaveConnecting) {
                                // The first and second status 1 resend mScanIntent, moving the
                                // count from 0 to 1 and then to 2. The third fails because the
                                // count has reached RETRY_MAX. Since goConnectBle nulls
                                // mBluetoothDevice, a null mScanIntent makes the next status 1
                                // fail at once.
                                if (mConnectCount < RETRY_MAX && (mScanIntent != null || mBluetoothDevice != null)) {
                                    mConnectCount++;
                                    if (mScanIntent != null) {
                                        sendBroadcast(mScanIntent);
                                    }
                                } else {
                                    connectFail();
                                    mHaveConnecting = false;
                                    mScanIntent = null;
                                    mBluetoothDevice = null;
                                }
                            }
                            break;
                        case -1:
                        case 0:
                            if (mHaveConnecting) {
                                connectFail();
                                mHaveConnecting = false;
                                mScanIntent = null;
                            }
                            break;
                    }

                } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    LogUtil.i(TAG, "yxy action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)");
                    // Only settled on and off states are handled; transitional states wait for the
                    // next broadcast.
                    if ((BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF || BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON)) {

                        int delayTime = 0;
                        // The switch resync is always posted. It waits DELAY only when the switch
                        // is out of step and the adapter has turned off.
                        if ((BluetoothAdapter.getDefaultAdapter().isEnabled() != mBluetoothSwitch.isChecked())) {
                            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                                delayTime = DELAY;
                            }
                            viewhandler.postDelayed(() -> updateSwitch(), delayTime);
                        } else {
                            viewhandler.post(() -> updateSwitch());
                        }

                        // Once the adapter is on, scanning restarts after SCAN_DELAY. A null
                        // mHandle means onDestroy has run, so nothing starts.
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            viewhandler.postDelayed(() -> {
                                if (mHandle != null) {
                                    startScan();
                                }
                            }, SCAN_DELAY);

                        }

                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A missing RSSI extra reads as 0, which passes the -90 threshold in onScan.
                    int rssi = intent.getIntExtra(BluetoothDevice.EXTRA_RSSI, 0);
                    onScan(device, rssi, null);
                    LogUtil.i(TAG, "ACTION_FOUND " + device + " " + device.getType());
                }
            } catch (NullPointerException e) {
                LogUtil.w(TAG, "", e);
            }
        }
    }

    /**
     * One scanned device with its latest name, RSSI and sighting time. compareTo decides the list
     * order.
     */
    private class WaveDevice implements Comparable<WaveDevice> {
        private BluetoothDevice mDevice = null;
        final String mDeviceAddress;
        String mDeviceName;
        int mRssi;
        long updateTime;
        /**
         * A device not seen for more than 60 s counts as gone.
         */
        final int GONE_TIME = 60 * 1000;

        WaveDevice(BluetoothDevice device, String name, String address, int rssi) {
            mDevice = device;
            mDeviceAddress = address;
            mDeviceName = name;
            mRssi = rssi;
            updateTime = System.currentTimeMillis();
        }

        public BluetoothDevice getDevice() {
            return mDevice;
        }

        /**
         * With update false the sighting time becomes now. With true it becomes 0, which makes
         * isGone true at once because far more than 60 s have passed since the epoch.
         */
        public void update(String name, int rssi, boolean update) {
            mDeviceName = name;
            mRssi = rssi;
            if (!update) {
                updateTime = System.currentTimeMillis();
            } else {
                updateTime = 0;
            }
        }

        public boolean isGone() {
            boolean gone = (GONE_TIME < (System.currentTimeMillis() - updateTime));

            return gone;
        }

        /**
         * Orders by descending RSSI. For -50 against -80 the result is -80 - (-50) = -30, so the
         * stronger -50 sorts first.
         */
        @Override
        public int compareTo(WaveDevice another) {
            return another.mRssi - mRssi;
        }
    }

    /**
     * Binds rows from mDeviceList through Keys and TextViewId, and adds the tap-to-connect handler
     * and the status display for the selected row.
     */
    @SuppressWarnings("rawtypes")
    class DeviceSimpleAdapter extends SimpleAdapter {
        private boolean isPairList = false;
        private RelativeLayout mLinearLayoutInfo;

        @SuppressWarnings("unchecked")
        public DeviceSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            mLinearLayoutInfo = view.findViewById(R.id.device_info_layout);
            // The listener is reattached on every getView and captures the row's position at bind
            // time. The status view is looked up inside the tapped layout and kept for later
            // status updates.
            mLinearLayoutInfo.setOnClickListener(v -> {
                LogUtil.d(TAG, "onclick to connect device----->");
                if (mHaveConnecting) {
                    return;
                }
                mPosition = position;
                mDeviceStateText = PairActivity.this.getString(R.string.str_bluetooth_connecting);
                mDeviceStateTextView = v.findViewById(R.id.add_device_status);
                mDeviceStateTextView.setText(mDeviceStateText);
                // Name and address come from the map at that position, and updateListview rebuilds
                // that list only while no connection is in progress.
                startConnectClick(v, mDeviceList.get(position).get(Keys[AddressIndex]), mDeviceList.get(position).get(Keys[NameIndex]));
                isDoNothing = false;
            });
            TextView statusTextView = (TextView) view.findViewById(R.id.add_device_status);
            TextView addressTextView = (TextView) view.findViewById(R.id.add_device_address);
            // Only the selected row shows status instead of its address. Other rows are reset the
            // other way, so a recycled view never keeps a stale status.
            if (mPosition == position) {
                statusTextView.setVisibility(View.VISIBLE);
                addressTextView.setVisibility(View.GONE);
                statusTextView.setText(mDeviceStateText);
            } else {
                addressTextView.setVisibility(View.VISIBLE);
                statusTextView.setVisibility(View.GONE);
            }
            // When isPairList is set, the settings area is shown with a click listener that does
            // nothing.
            if (isPairList) {
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.device_setting_layout);
                linearLayout.setOnClickListener(v -> {
                });
                linearLayout.setVisibility(View.VISIBLE);
            }
            return view;
        }

    }

    /**
     * Merges LE scan results into mWaveDeviceList. Paired addresses and weak signals are dropped,
     * known addresses get a refreshed RSSI and time, and new ones are added only when
     * BleCmdServiceManager.isMovebond accepts the name.
     */
    class LeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // The paired list is re-read from preferences for every result and compared by exact,
            // case-sensitive address.
            List<Device> mPairedDeviceList = getDevicesFromSharePreference();
            if (device != null && mPairedDeviceList.size() > 0) {
                for (Device dev : mPairedDeviceList) {
                    if (dev.getDevice_id().equals(device.getAddress())) {
                        return;

                    }
                }
            }
            try {
                if (rssi < MINI_RSSI) {
                    return;
                }

                // Searching a copy in TmpHeap means the lock is held only while copying, not
                // during the loop.
                if (0 != mWaveDeviceList.size()) {
                    LogUtil.v(TAG, "yxy ++++");

                    synchronized (mLock) {
                        mWaveDeviceListTmpHeap.clear();
                        mWaveDeviceListTmpHeap.addAll(mWaveDeviceList);
                    }

                    boolean isSame = false;
                    for (WaveDevice waveDevice : mWaveDeviceListTmpHeap) {
                        LogUtil.v(TAG, "yxy ------");
                        if (waveDevice.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                            // ignore small signal changes to keep the list order stable
                            if (Math.abs(waveDevice.mRssi - rssi) < 10) {
                                // For example, a stored -60 and a new -65 differ by 5, so -60 is
                                // kept. A new -72 differs by 12 and replaces it.
                                rssi = waveDevice.mRssi;
                            }
                            synchronized (mLock) {
                                // The name is read again from the device object, and the sighting
                                // time is refreshed so isGone stays false.
                                waveDevice.update(waveDevice.getDevice().getName(), rssi, false);
                            }

                            isSame = true;
                            break;
                        }

                    }
                    if (!isSame) {
                        // An unknown device joins the list only if isMovebond accepts its name,
                        // and each addition requests a throttled redraw.
                        if (BleCmdServiceManager.isMovebond(device.getName())) {
                            LogUtil.v(TAG, "yxy i = " + deviceAddCount++);
                            synchronized (mLock) {
                                mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                            }
                            viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                        }

                    }

                } else {
                    // An empty list skips the search and goes straight to the same add rule.
                    if (BleCmdServiceManager.isMovebond(device.getName())) {
                        LogUtil.v(TAG, "len = 0 yxy i = " + deviceAddCount++);
                        synchronized (mLock) {
                            mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                        }
                        viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                    }

                }
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }

    }

    /**
     * A scan counts as running while a callback object exists. startLeScan creates it before the
     * delayed start, and stopLeScan nulls it.
     */
    private boolean isScaning() {
        return (mLEScanCallback != null);
    }

    /**
     * Ends a scan round and queues the next start one second later. A null mHandle after onDestroy
     * ends the loop.
     */
    private class stopRunnable implements Runnable {

        @Override
        public void run() {
            if (mHandle == null) {
                return;
            }
            LogUtil.v(TAG, "yxy this is stopRunnable");
            stopLeScan();
            mHandle.postDelayed(mStartRunnable, 1000);
        }
    }

    /**
     * Starts a round and queues its stop SCAN_INTERVAL later. For example, a start at 0 s scans
     * from 2 s to 10 s and starts again at 11 s. With the adapter off it returns without queuing
     * anything, which ends the loop until startScan runs again.
     */
    private class startRunnable implements Runnable {

        @Override
        public void run() {
            if (mHandle == null) {
                return;
            }
            LogUtil.d(TAG, "yxy this is startRunnable");
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                return;
            }
            startLeScan();
            mHandle.postDelayed(mStopRunnable, SCAN_INTERVAL);
        }

    }

    /**
     * Sends BleScannerManager its stop-scan action through AndroidOServiceCatch.startService.
     * startScan calls it before each new loop.
     */
    private void startStopScanService() {
        LogUtil.i(TAG, "startStopScanService start");
        Intent intent = new Intent(this, BleScannerManager.class);
        intent.setAction(BleScannerManager.ACTION_TO_STOP_SCAN_DEVICE);
        AndroidOServiceCatch.startService(this, intent);
    }

    /**
     * Sends connect command 7 and stops any running scan, then starts a new LE scan SCAN_DELAY
     * later on mHandle. The callback is created before the delay, so isScaning already reports
     * true during that gap.
     */
    private void startLeScan() {
        LogUtil.d(TAG, "[MSG] reLEScan");
        Intent commandIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        commandIntent.putExtra("extra.connect.command", 7);
        sendBroadcast(commandIntent);
        try {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                stopLeScan();
                if (mLEScanCallback == null) {
                    mLEScanCallback = new LeScanCallback();
                }
                mHandle.postDelayed(() -> {
                    LogUtil.d(TAG, "go to scan ble------------->");
                    BluetoothAdapter.getDefaultAdapter().startLeScan(mLEScanCallback);
                }, SCAN_DELAY);
            }
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * Ends the whole loop by removing queued start and stop rounds and then stopping the scan.
     * onStop runs it directly, and startScan queues it after TIME_OUT.
     */
    private class stopAllRunnable implements Runnable {

        @Override
        public void run() {
            if (mHandle != null) {
                mHandle.removeCallbacks(mStartRunnable);
                mHandle.removeCallbacks(mStopRunnable);
            }
            stopLeScan();
            LogUtil.i(TAG, "yxy this is StopAllRunnable");
        }

    }

    /**
     * checkBluetooth runs before the views and data are set up. mPreference is assigned before any
     * scan result can read it, because scanning starts only from onStart or from the receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair);
        mComeFromLoginSuccess = getIntent().getBooleanExtra("comefromloginSuccess", false);

        // Clears a stored first-time flag. The caller's own first-install extra is read separately
        // below.
        if (SyncSettingsDataPreference.getInstance(this).getSettingsFirstGoConnect()) {
            SyncSettingsDataPreference.getInstance(this).setSettingsFirstGoConnect(false);

        }

        Intent intent = getIntent();
        isFirstInstall = intent.getBooleanExtra("key_setting_first_go_connect_value", false);
        isSignUpInterface = intent.getBooleanExtra(ProfileActivity.signInterface, false);

        LogUtil.d(TAG, "onCreate");
        checkBluetooth();
        initViews();
        initDatas();

        mPreference = SyncSettingsDataPreference.getInstance(this);

        // The status bar colour is set only on API 21 and later, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT > 20) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.primary));

        }
        if (mReceiver == null) {
            mReceiver = new Receiver(this);
        }
        // onDestroy unregisters the receiver once, covering these registrations.
        mReceiver.registerAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_SCAN_RESULT);
        mReceiver.registerAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mReceiver.registerAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mReceiver.registerAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The switch is synced first because startScan scans only when the switch is checked.
        updateSwitch();
        // A scan starts whenever isBackFromBlueSet is false and no connection is in progress, for
        // visitors and signed-in accounts alike.
        if (!isBackFromBlueSet && !mHaveConnecting && !AccountModel.getInstance().isVisitor()) {
            startScan();
        } else if (!isBackFromBlueSet && !mHaveConnecting && AccountModel.getInstance().isVisitor()) {
            startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the location dialog returns after a visit to settings if
        // location is still off.
        checkGPSisON();
        // Unless the activity is returning through reload, the remembered name and address are
        // cleared. The flag is consumed here so the next resume behaves normally.
        if (!isBackFromBlueSet) {
            mDeviceAddress = null;
            mDeviceName = null;
        } else {
            isBackFromBlueSet = false;
        }
        updateSwitch();
    }

    @Override
    protected void onStop() {
        // Stops the scan loop synchronously before the activity is hidden.
        mStopAllRunnable.run();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unless BluetoothState reports 12, the current cloud device id is reset by passing a
        // Device with an empty id.
        if (BluetoothState.getInstance().getBleState() != 12) {
            Device device = new Device();
            device.setDevice_id("");
            CloudURL.changeCurrentDeviceID(this, device, true);
        }
        stopLeScan();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // mHandle is nulled before the thread quits, so runnables and posts that check it do
        // nothing. Nulling viewhandler turns list-change requests into no-ops.
        mHandle = null;
        mHandleThread.quit();
        mHandleThread = null;
        viewhandler = null;
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * On API 23 and later, if coarse location is granted but neither GPS nor network location is
     * on, shows a dialog that leads to location settings. A dialog already showing is cancelled
     * first, so repeated resumes don't stack them. Without the permission nothing is shown.
     */
    public void checkGPSisON() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.cancel();
                mAlertDialog = null;
            }

            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!isLocationProviderEnabled(this)) {
                    showAlertAndroid6Dialog();
                }

            }

        }
    }

    private void showAlertAndroid6Dialog() {
        // Cancel leaves the screen, going to MainActivity on first install and back otherwise. OK
        // opens location settings, and the next onResume checks again.
        mAlertDialog = new CustomDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.bt_scan_gps_prompt).setNegativeButton(R.string.ep_friend_request_cancel, (dialog, which) -> {
            if (isFirstInstall) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                onBackPressed();
            }
        }).setPositiveButton(R.string.str_set_bluetooth_open, (dialog, which) -> {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }).createIsBind();
        mAlertDialog.show();

    }

    /**
     * Either provider being on counts as enabled, and any exception from the location service
     * yields false.
     */
    public boolean isLocationProviderEnabled(Context context) {
        boolean result = false;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks once a permission answer arrives, because the dialog depends on that
        // permission.
        checkGPSisON();
    }

    private void initViews() {
        LogUtil.d(TAG, "initViews");
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = findViewById(R.id.title_text);
        mTitleRight = findViewById(R.id.title_right);
        mDeviceListView = (ListView) findViewById(R.id.device_info_list_view);
        mBluetoothSwitch = findViewById(R.id.bluetooth_switch);
        mProgressBar = findViewById(R.id.add_device_connect_progressbar);

        mBackImg.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);

        // Back and skip get click listeners but start invisible, and invisible views receive no
        // taps until made visible.
        mBackImg.setVisibility(View.INVISIBLE);
        mTitleText.setText(getResources().getString(R.string.add_moveband));
        mTitleRight.setText(getResources().getString(R.string.skip));

        mTitleRight.setVisibility(View.INVISIBLE);

    }

    /**
     * Creates the Connect_Thread looper for the scan loop and connect delays, the three scan
     * lists, the main-thread ViewHandler and the adapter. All of these must exist before onStart
     * calls startScan.
     */
    private void initDatas() {
        LogUtil.d(TAG, "initDatas");
        mHandleThread = new HandlerThread("Connect_Thread");
        mHandleThread.start();
        mHandle = new Handler(mHandleThread.getLooper());

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        synchronized (mLock) {
            mWaveDeviceList = new ArrayList<PairActivity.WaveDevice>();
            mWaveDeviceListTmpUI = new ArrayList<PairActivity.WaveDevice>();
            mWaveDeviceListTmpHeap = new ArrayList<PairActivity.WaveDevice>();
        }
        viewhandler = new ViewHandler();


        mDeviceList = new ArrayList<HashMap<String, String>>();

        // The adapter holds mDeviceList itself, so rows change by editing that list and calling
        // notifyDataSetChanged.
        mDeviceListView.setAdapter(new DeviceSimpleAdapter(this, mDeviceList, R.layout.add_device_guid_activity_list_view, Keys, TextViewId));

    }

    private void checkBluetooth() {
        // When BluetoothState reports -2, enable is cleared for the activity's lifetime and a
        // dialog whose OK goes back is shown.
        if (BluetoothState.getInstance().getBleState() == -2) {
            enable = false;
            showAlertDialog();
        }
    }

    private void showAlertDialog() {
        CustomDialog alertDialog = new CustomDialog.Builder(this).setMessage(R.string.string_ble_not_support).setPositiveButton(android.R.string.ok, (dialog, which) -> onBackPressed()).createIsBind();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                if (isFirstInstall) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    finish();
                }
                break;
            case R.id.title_right:
                Intent skip = new Intent(this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
                // removes the activities above it.
                skip.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(skip);
                finish();
                break;
        }
    }

    /**
     * Synchronized on the activity. Also cancels classic discovery and drops the callback so
     * isScaning reports false; any failure is only logged.
     */
    private synchronized void stopLeScan() {
        LogUtil.d(TAG, "[MSG] stopLeScan");
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
                LogUtil.d(TAG, "cancelDiscovery");
            }
            if (mLEScanCallback != null) {
                adapter.stopLeScan(mLEScanCallback);
                LogUtil.d(TAG, "stopLeScan");
                mLEScanCallback = null;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);

        }
    }

    /**
     * Syncs the switch with the adapter only in settled on or off states, and otherwise retries in
     * 3 s. The listener handles one toggle: it disables clicks and detaches itself so setChecked
     * calls during the transition don't fire it again. It then turns Bluetooth on or off and
     * schedules a resync, which reattaches it.
     */
    private void updateSwitch() {
        LogUtil.d(TAG, "updateSwitch");

        if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF
                || BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
            // The switch is checked only when enable is still set and the adapter is on.
            mBluetoothSwitch.setChecked(enable && BluetoothAdapter.getDefaultAdapter().isEnabled());
            if (!mBluetoothSwitch.isChecked()) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            mBluetoothSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mBluetoothSwitch.setClickable(false);
                mBluetoothSwitch.setOnCheckedChangeListener(null);
                if (isChecked) {
                    turnOn();
                } else {
                    turnOFF();
                }
                updateSwitchDelay();

            });
            mBluetoothSwitch.setClickable(true);
        } else {
            updateSwitchDelay();
        }

    }

    /**
     * Stops scanning, disables the adapter, empties both lists under mLock and redraws the empty
     * list.
     */
    private void turnOFF() {
        LogUtil.d(TAG, "turnOFF");
        stopLeScan();
        BluetoothAdapter.getDefaultAdapter().disable();
        mProgressBar.setVisibility(View.INVISIBLE);
        mDeviceListView.setVisibility(View.INVISIBLE);
        mHaveReceiveScanResult = false;
        synchronized (mLock) {
            mDeviceList.clear();
            mPosition = -1;
            mWaveDeviceList.clear();
        }
        ((SimpleAdapter) mDeviceListView.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Only requests enabling. Scanning restarts when the receiver sees the adapter reach STATE_ON.
     */
    private void turnOn() {
        LogUtil.v(TAG, "turnOn");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        mDeviceListView.setVisibility(View.VISIBLE);
    }

    private void updateSwitchDelay() {
        // Returns once onDestroy has nulled mHandle. The resync is posted on the main-thread
        // handler because updateSwitch touches views.
        if (null == mHandle) {
            return;
        }
        viewhandler.postDelayed(() -> updateSwitch(), 3000);
    }

    /**
     * Rebuilds the rows from a snapshot, sorted by descending RSSI, hiding devices silent for over
     * 60 s while a scan is running. Nothing changes while connecting, so the tapped row keeps its
     * position and status.
     */
    private void updateListview() {
        synchronized (mLock) {
            mWaveDeviceListTmpUI.clear();
            mWaveDeviceListTmpUI.addAll(mWaveDeviceList);
        }
        LogUtil.d(TAG, "updateListview " + mHaveConnecting);
        if (mHaveConnecting) {
            return;
        }

        Collections.sort(mWaveDeviceListTmpUI);

        mDeviceList.clear();

        // After a rebuild no row shows status until another tap.
        mPosition = -1;
        for (WaveDevice temp : mWaveDeviceListTmpUI) {
            boolean show = true;
            // Gone devices are hidden only while a scan is running; after stopLeScan they stay
            // listed.
            if (temp.isGone() && isScaning()) {
                show = false;
            }
            if (show) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Keys[0], temp.mDeviceName);
                map.put(Keys[1], temp.mDeviceAddress);
                LogUtil.v(TAG, "name:" + temp.mDeviceName + " address:" + temp.mDeviceAddress + " rssi:" + temp.mRssi + " type:" + temp.getDevice().getType());
                mDeviceList.add(map);
            } else {
                LogUtil.i(TAG, "name:" + temp.mDeviceName + " address:" + temp.mDeviceAddress + " rssi:" + temp.mRssi + " type:" + temp.getDevice().getType() + " is not show ;" + isScaning() + " " + temp.isGone());
            }
        }

        ((SimpleAdapter) mDeviceListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Marks the band as bound in preferences and sends connect command 3.
     */
    public void doBind() {
        SyncSettingsDataPreference.getInstance(this).setDeviceBind(true);
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 3);
        sendBroadcast(intent);
    }

    /**
     * Drops the request once onDestroy has nulled the handler. It can be called from scan
     * callbacks because sending to a Handler is thread-safe.
     */
    private void viewHandlerSendMessageUpdateListView(int what) {
        if (null != viewhandler) {
            LogUtil.d(TAG, "go to update listView");
            viewhandler.sendEmptyMessage(what);
        }
    }

    /**
     * Starts a fresh discovery by clearing all results and connect flags, including
     * mHaveConnecting. Only when the switch is checked does it show progress, arm the three-minute
     * stop, stop BleScannerManager's scan and run the first round.
     */
    private void startScan() {
        LogUtil.v(TAG, "[waveAddDevice] ==>startScan");

        LogUtil.i(TAG, "yxy clear()+++");
        synchronized (mLock) {
            mDeviceList.clear();
            mPosition = -1;
            mWaveDeviceList.clear();
        }

        mHaveBleConnected = false;
        mHaveReceiveScanResult = false;
        mHaveConnecting = false;
        if (mBluetoothSwitch.isChecked()) {
            runOnUiThread(() -> {
                ((SimpleAdapter) mDeviceListView.getAdapter()).notifyDataSetChanged();
                mProgressBar.setVisibility(View.VISIBLE);
            });

            // Removing before posting keeps a single pending timeout and restarts the three-minute
            // window.
            mHandle.removeCallbacks(mStopAllRunnable);
            mHandle.postDelayed(mStopAllRunnable, TIME_OUT);

            startStopScanService();
            // Runs on the caller's thread, so the first round starts without waiting for the
            // handler.
            mStartRunnable.run();
        } else {
            LogUtil.v(TAG, "[waveAddDevice] mBluetoothSwitch.isChecked() is false");
        }
    }

    /**
     * Merges a discovery result with the same paired-address and -90 filters as the LE callback,
     * but without RSSI damping. A new device is accepted when isMovebond accepts its name or when
     * its reported type is anything other than DEVICE_TYPE_LE.
     */
    private synchronized void onScan(BluetoothDevice device, int mRssi, byte[] scanRecord) {

        List<Device> mPairedDeviceList = getDevicesFromSharePreference();
        if (device != null && mPairedDeviceList.size() > 0) {
            for (Device dev : mPairedDeviceList) {
                if (dev.getDevice_id().equals(device.getAddress())) {
                    return;

                }
            }
        }
        try {
            LogUtil.i(TAG, "onScan yxy j = " + scanCount++);

            if (mRssi < MINI_RSSI) {
                LogUtil.i(TAG, "yxy MINI_RSSI++++");
                return;
            }

            if (0 != mWaveDeviceList.size()) {
                LogUtil.v(TAG, "yxy ++++");
                boolean isSame = false;
                synchronized (mLock) {
                    mWaveDeviceListTmpHeap.clear();
                    mWaveDeviceListTmpHeap.addAll(mWaveDeviceList);
                }

                for (WaveDevice waveDevice : mWaveDeviceList) {
                    LogUtil.v(TAG, "yxy ------");
                    if (waveDevice.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                        LogUtil.i(TAG, "yxy isSame true Name = " + waveDevice.getDevice().getName());
                        synchronized (mLock) {
                            waveDevice.update(waveDevice.getDevice().getName(), mRssi, false);
                        }

                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {

                    if (BleCmdServiceManager.isMovebond(device.getName()) || device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                        LogUtil.v(TAG, "yxy i = " + deviceAddCount++);
                        synchronized (mLock) {
                            mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), mRssi));
                        }

                        viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                    }

                }

            } else {
                if (BleCmdServiceManager.isMovebond(device.getName()) || device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                    LogUtil.v(TAG, "len = 0 yxy i = " + deviceAddCount++);
                    synchronized (mLock) {
                        mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), mRssi));
                    }
                    viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                }


            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }

    }

    /**
     * Sets isBackFromBlueSet and restarts this activity's own intent without a transition
     * animation.
     */
    public void reload() {
        isBackFromBlueSet = true;
        Intent intent = getIntent();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // A launch after login opens MainActivity first. A connect is cancelled only if a row was
        // tapped, and the scan is stopped before the default back handling.
        if (mComeFromLoginSuccess) {
            Intent i = new Intent(PairActivity.this, MainActivity.class);
            startActivity(i);
        }
        if (!isDoNothing) {
            handleCancel();
        }
        stopLeScan();
        super.onBackPressed();
        LogUtil.d(TAG, "onBackPressed");
    }

    private void handleCancel() {
        // Nulling mScanIntent stops the pending delayed send and any retry before command 1 is
        // broadcast.
        mScanIntent = null;
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 1);
        sendBroadcast(intent);
    }

    /**
     * Marks the device active and registers it on the server. Each result switches the current
     * cloud device id and, when error_id is 0, sends a write-token broadcast. On completion the
     * device is fetched again, and once that completes both sync services start their login
     * action; errors are only logged.
     */
    private void goBindDevice(final Device device) {
        device.setActive(true);

        DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus netStatus) {
                super.onNext(netStatus);
                CloudURL.changeCurrentDeviceID(PairActivity.this, device, false);
                LogUtil.d(TAG, netStatus.toString());
                if (netStatus.getError_id() == 0) {
                    Intent intent = new Intent(Constants.INTENT_ACTION_WRITE_TOKEN);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.d(TAG, e.getMessage());
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                DeviceModel.getInstance().getDevice(device, new DefaultSubscriber<Device>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        ServiceDataSyncService.startActionLogin(PairActivity.this);
                        CloudDataSyncService.startActionLogin(PairActivity.this);
                    }
                });
            }
        });
    }

    /**
     * Sends the newcomer badge broadcast and then leaves. A sign-up flow goes to DailyGoalActivity
     * and clears that flag; otherwise a first install opens MainActivity. Both paths finish this
     * activity.
     */
    private void goToNewComer() {
        Intent intent = new Intent("achievement_badg_command");
        intent.putExtra(Statics.BADGE_NAME, "action_new_commer");
        LogUtil.d(TAG, "BADGE_NAME=action_new_commer");
        sendBroadcast(intent);

        if (isSignUpInterface) {
            Intent intent2 = new Intent(this, DailyGoalActivity.class);
            intent2.putExtra(ProfileActivity.signInterface, true);
            isSignUpInterface = false;
            startActivity(intent2);
            finish();
        } else {
            if (isFirstInstall) {
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);

            }

            finish();
        }
    }

    /**
     * Asks the server whether the address is registered. If another account owns it, the attempt
     * fails with a toast. If it is unregistered or owned by this account, it becomes current, the
     * cloud device id points at it and it reconnects with auto-bind, resetting the retry count and
     * connect request. A request error fails the attempt with a toast.
     */
    private void checkDeviceInfo(final Device device) {
        DeviceModel.getInstance().checkDeviceIsExist(device.getDevice_id(), new DefaultSubscriber<HaveRegisterEntity>() {
            @Override
            public void onNext(HaveRegisterEntity deviceIsRegistered) {
                super.onNext(deviceIsRegistered);
                if (deviceIsRegistered.isRegistered() && !deviceIsRegistered.isme()) {
                    connectFail();
                    mHaveConnecting = false;
                    mScanIntent = null;
                    Toast.makeText(PairActivity.this, getString(R.string.this_band_is_already_binded), Toast.LENGTH_SHORT).show();
                    LogUtil.d(TAG, "isRegistered-------!!isme");
                } else if (!deviceIsRegistered.isRegistered()) {
                    mCurrentDevice = device;
                    goConnectBle(device, true);
                    CloudURL.changeCurrentDeviceID(PairActivity.this, device, false);
                    LogUtil.d(TAG, "!!isRegistered-------!!isme");
                } else if (deviceIsRegistered.isRegistered() && deviceIsRegistered.isme()) {
                    mCurrentDevice = device;
                    CloudURL.changeCurrentDeviceID(PairActivity.this, device, false);
                    goConnectBle(device, true);
                    LogUtil.d(TAG, "isRegistered-------isme");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                connectFail();
                mHaveConnecting = false;
                mScanIntent = null;
                Toast.makeText(PairActivity.this, getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Builds a Device with the address as both id and Bluetooth address and the shown name as
     * model, then stops scanning and switches the row to connecting. Signed-in users connect
     * without auto-bind, while visitors get a toast and no connect is sent.
     */
    private void startConnectClick(View itemView, String address, String name) {
        final Device device = new Device();
        device.setDevice_id(address);
        device.setBluetooth_address(address);
        device.setDevice_model(name);
        mCurrentDevice = device;
        LogUtil.d(TAG, "startConnectClick:" + itemView.getId());
        mProgressBar.setVisibility(View.INVISIBLE);
        if (mHaveConnecting) {
            return;
        }
        initConnecting(itemView, device);

        if (!AccountModel.getInstance().isVisitor()) {

            goConnectBle(device, false);
        } else {
            Toast.makeText(PairActivity.this, getString(R.string.please_login_to_connect), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Halts the scan loop, the timeout and pending list redraws so the list stays fixed while
     * connecting, then shows the status text in place of the address. It needs
     * mDeviceStateTextView to have been set by the row tap first.
     */
    private void initConnecting(View itemView, final Device device) {
        mHandle.removeCallbacks(mStartRunnable);
        mHandle.removeCallbacks(mStopRunnable);
        mHandle.removeCallbacks(mStopAllRunnable);
        stopLeScan();
        viewhandler.removeMessages(LISTVIEW_CHANGE);
        mProgressBar.setVisibility(View.INVISIBLE);
        TextView AddressTextView = (TextView) itemView.findViewById(R.id.add_device_address);

        String address = AddressTextView.getText().toString();
        AddressTextView.setVisibility(View.GONE);
        mDeviceStateTextView.setVisibility(View.VISIBLE);
        mDeviceStateText = PairActivity.this.getString(R.string.str_bluetooth_connecting);
        mDeviceStateTextView.setText(mDeviceStateText);
        mProgressBar.setVisibility(View.INVISIBLE);
        String strName = ((TextView) itemView.findViewById(R.id.add_device_name)).getText().toString();
        LogUtil.i(TAG, "yxy strName = " + strName);
        // Read back from the row's name view. onResume clears it unless the activity is returning
        // through reload.
        mDeviceName = strName;

    }

    /**
     * Saves the band address, name and bind flag, sends command 7, starts the ST service after 1 s
     * and sends the connect request after DELAY. The request carries the address, a CONNECT_TIME
     * of 90000 ms and the auto-bind flag, and is kept in mScanIntent for retries. The connect
     * flags are set at once, so taps and list rebuilds are blocked before the delayed steps run.
     */
    private void goConnectBle(final Device device, boolean isAutoBind) {
        LogUtil.d(TAG, "goConnectBle");
        SyncSettingsDataPreference.getInstance(this).setDeviceBandMac(device.getDevice_id());
        SyncSettingsDataPreference.getInstance(this).setDeviceBandName(device.getDevice_model());
        SyncSettingsDataPreference.getInstance(this).setDeviceBind(true);

        mBluetoothDevice = null;

        LogUtil.v(TAG, "yxy ST");
        Intent startSTintent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        startSTintent.putExtra("extra.connect.command", 7);
        sendBroadcast(startSTintent);

        mHandle.postDelayed(() -> CoreService.startSTService(getBaseContext()), 1000);

        mScanIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        mScanIntent.putExtra("extra.connect.command", 2);
        mScanIntent.putExtra("extra.connect.command.device.address", device.getDevice_id());
        mScanIntent.putExtra("extra.connect.command.scan.time", CONNECT_TIME);
        mScanIntent.putExtra("extra.connect.command.auto.bind", isAutoBind);
        // Checking mScanIntent at send time lets a cancel or failure during the next 2 s suppress
        // the request.
        mHandle.postDelayed(() -> {
            if (mScanIntent != null) {
                sendBroadcast(mScanIntent);
            }
        }, DELAY);

        mHaveConnecting = true;
        mHaveBleConnected = false;
        mConnectCount = 0;
    }

    /**
     * Appends the device as an "id,model,active;" entry unless its id is already stored. paired
     * becomes true only when no earlier entry matched and the last entry is a three-field
     * non-match; an empty store also appends. For example, a store holding one A entry gains a B
     * entry for device B but is unchanged for device A.
     */
    public void addDeviceToSharePreference(Device device) {
        String mPairedDeviceList = mPreference.getPairedDeviceList();
        String[] deviceGroup = mPairedDeviceList.split(";");
        boolean paired = false;
        for (int index = 0; index < deviceGroup.length; index++) {
            String[] device_model = deviceGroup[index].split(",");
            if (device_model.length == 3) {
                if (device_model[0].equals(device.getDevice_id())) {
                    paired = false;
                    break;
                } else {
                    if (index >= deviceGroup.length - 1) {
                        paired = true;
                    }
                }

            }

        }
        if (paired || (deviceGroup.length == 1 && deviceGroup[0].split(",").length != 3)) {
            if (device.getDevice_model() == null) {
                device.setDevice_model("");
            }
            // Commas and semicolons are removed from the model, so the entry splits back into
            // exactly three fields.
            mPairedDeviceList += device.getDevice_id() + "," + device.getDevice_model().replace(",", "").replace(";", "") + "," + device.isActive() + ";";
            mPreference.savePairedDeviceList(mPairedDeviceList);
        }

        LogUtil.d(TAG, "mPreference.getPairedDeviceList()=" + mPairedDeviceList);

    }

    public void deleteDeviceBeforeUser(Device device) {
        // Asks the server to delete the binding and passes the result to a default subscriber.
        DeviceModel.getInstance().deleteDeviceBinded(device, new DefaultSubscriber<>());
    }

    /**
     * Parses the stored string back into Devices, and an empty store gives an empty list. An entry
     * with exactly three comma fields fills id, model and active, where only the text "true"
     * counts as active. Any other entry still adds a Device with no fields set.
     */
    private List<Device> getDevicesFromSharePreference() {
        String mPairedDeviceList = mPreference.getPairedDeviceList();
        List<Device> stringPairedList = new ArrayList<>();
        if (TextUtil.isEmpty(mPairedDeviceList)) {
            return stringPairedList;
        }
        String[] deviceGroup = mPairedDeviceList.split(";");
        for (String anADeviceGroup : deviceGroup) {
            Device device = new Device();
            String[] device_model = anADeviceGroup.split(",");
            if (device_model.length == 3) {
                device.setDevice_id(device_model[0]);
                device.setDevice_model(device_model[1]);
                device.setActive(device_model[2].equals("true"));
            }
            stringPairedList.add(device);
        }
        return stringPairedList;

    }

    /**
     * Removes duplicate ids, keeping the first occurrence and the order, so A, B, A becomes A, B.
     * It then rewrites the whole stored string, storing a null model as empty and stripping commas
     * and semicolons as addDeviceToSharePreference does.
     */
    private void saveToSharePreference(List<Device> stringPairedList) {
        boolean needAdd = true;
        List<Device> mList = new ArrayList<>();

        for (int i = 0; i < stringPairedList.size(); i++) {
            needAdd = true;
            if (i == 0) {
                mList.add(stringPairedList.get(i));
                continue;
            }
            for (int j = 0; j < mList.size(); j++) {
                if (stringPairedList.get(i).getDevice_id().equals(mList.get(j).getDevice_id())) {
                    needAdd = false;
                    break;
                }
            }
            if (needAdd) {
                mList.add(stringPairedList.get(i));
            }
        }
        String mPairedDeviceList = "";
        for (Device device : mList) {
            if (device.getDevice_model() == null) {
                device.setDevice_model("");
            }
            String string = device.getDevice_id() + "," + device.getDevice_model().replace(",", "").replace(";", "") + "," + device.isActive() + ";";
            mPairedDeviceList += string;

        }
        mPreference.savePairedDeviceList(mPairedDeviceList);

    }
}
