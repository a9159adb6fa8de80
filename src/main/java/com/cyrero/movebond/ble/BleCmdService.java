/*
 * Runs the Android service that drives the watch's Bluetooth LE link through discovery, GATT
 * connection, notification setup, login or binding, and then an ongoing command schedule. Almost
 * every step is a message handled by BleHandler on one background thread under mMutex. Meanwhile
 * BleCmdManager reports progress through the BleCmdManagerCallback methods below, and these mostly
 * post further messages. StateManage holds the link state, and each real change reaches the AIDL
 * clients registered through mBinder and goes out as an ACTION_BLE_CONNECT_STATUS broadcast.
 * Commands wait in mCommandQueue and mCommandReSendQueue, which exist only from
 * onNotificationEnabled until the next teardown, and handleSchedule sends one item at a time when
 * both channel-busy flags are clear. System and app broadcasts such as Bluetooth state, screen
 * on/off and connect commands enter the same loop through the inner Receiver.
 */
package com.cyrero.movebond.ble;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.ble.bleEntity.SettingsBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.SettingsBleModel;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.sync.BleSyncCloudReceiver;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.util.VersionUtil;
import com.android.fota.jni.FotaManager;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BleCmdService extends Service implements BleCmdManagerCallback {
    private static final boolean DEBUG_SAVE_TOAST = false;
    private static final boolean DEBUG_SHOW_TOAST = false;
    private static final boolean DEBUG_VERBOSE = true;

    private static final String TAG = "ST/" + BleCmdService.class.getSimpleName();
    public static final String TAG_CONNECT_TIME = "[connectTime]";
    public static final String TAG_RESEND = "[resend]";
    /**
     * Settings.System key for the connected watch's MAC. broadcastCurrentStatus writes it on login
     * only when it is empty, and handleOnlyDisconnect and clearBindInfo blank it again.
     */
    private final String CONNECTED_WATCH_BT_MAC_ADDRESS = "ConnectedWatchBtMacAddress";

    /**
     * Bundle keys carried in MSG_DO_DISCOVERY messages. doReconnect, startScanDevice and
     * handleConnectCommandIntent fill them, and handleDiscovery reads them back.
     */
    private static final String DISCOVERY_ADDRESS = "address";
    private static final String DISCOVERY_NAME = "user_name";
    private static final String DISCOVERY_BIND = "bind";
    private static final String DISCOVERY_NFC_BIND = "NFC_bind";
    private static final String DISCOVERY_AUTO = "auto";
    private static final String DISCOVERY_RSSI = "rssi";
    private static final String DISCOVERY_TIMEOUT = "timeout";
    private static final String DISCOVERY_AUTO_CONNECT = "auto connect";

    /**
     * Delays and timeouts in milliseconds for posted messages. For example, DO_CONNECTING_TIMEOUT
     * gives a GATT connect 20 s before a check forces a retry, and DO_DISCOVERY_TIMEOUT is the
     * floor for any scan timeout handleDiscovery computes.
     */
    private static final int DO_BT_ENABLE_DELAY = 3000;
    private static final int DO_BT_OFF_DELAY = 1000;
    private static final int DO_BT_TURN_OFF_DELAY = 100;
    private static final int DO_BT_TURN_ON_DELAY = 3000;
    private static final int DO_CHAR_TASK_INTERVAL = 3000;
    private static final int DO_CONNECTING_TIMEOUT = 20000;
    private static final int DO_CONNECT_DELAY = 200;
    private static final int DO_CONNECT_TIMEOUT = 50000;
    private static final int DO_DISCOVERY_DELAY = 100;
    private static final int DO_DISCOVERY_INTERVAL = 8000;
    private static final int DO_DISCOVERY_TIMEOUT = 90000;
    private static final int DO_IDLE_DELAY = 500;
    private static final int DO_LOGIN_DELAY = 10;
    private static final int DO_LOGIN_TIMEOUT = 20000;
    private static final int DO_NFC_PAIR_DELAY = 3000;
    private static final int DO_RECONNECT_DELAY = 2000;
    private static final int DO_TASK_INTERVAL = 5000;
    /**
     * Message id that BleHandler handles before its BLE check. readToken posts it 5 s ahead as a
     * fallback for a token reply that never comes, and onGetTokenCallback removes it.
     */
    private static final int HANDLER_WHAT_CONTINUE_CONNECTBIND = 5000;
    private static final int INVALID = -1;

    /**
     * Message ids dispatched by BleHandler.handleMessage. Each one runs the helper of the same
     * step, under mMutex, on the ble-Hand thread.
     */
    private static final int MSG_DO_DISCOVERY = 0;
    private static final int MSG_DO_RE_DISCOVERY = 1;
    private static final int MSG_DO_STOP_DISCOVERY = 2;
    private static final int MSG_DO_CONNECT = 3;
    private static final int MSG_DO_RECONNECT = 4;
    private static final int MSG_DO_LOGIN = 5;
    private static final int MSG_DO_BINDING = 6;
    private static final int MSG_DO_ENABLE_NTF = 7;
    private static final int MSG_DO_IDLE = 8;
    private static final int MSG_DO_SCHEDULE = 9;
    private static final int MSG_CHAR_TASK_TIMEOUT = 10;
    private static final int MSG_COMMAND_QUEUE_TIMEOUT = 11;
    private static final int MSG_DO_QUICK_BINDING = 12;
    private static final int MSG_DO_LOGIN_ERROR = 13;
    private static final int MSG_CHAR_CHANNEL_IDLE = 14;
    private static final int MSG_COMMAND_CHANNEL_IDLE = 15;
    private static final int MSG_RESTART_BT_SWITCH = 16;
    private static final int MSG_TURN_OFF_BT_SWITCH = 17;
    private static final int MSG_CHANGE_SPEED_NORMAL = 18;
    private static final int MSG_UPDATE_TASK = 19;
    private static final int MSG_DO_CONNECTING_TIMEOUT = 20;
    private static final int MSG_DO_DISCOVERY_PAUSE_SCAN = 21;
    private static final int MSG_DO_CHECK_BLE_SPEED_MODE = 22;
    private static final int MSG_DO_CHANGE_SPEED_TIMEOUT = 23;
    private static final int MSG_DO_SPEED_MODE_IDLE = 24;
    private static final int MSG_DO_REMOVE_BOUND = 25;
    private static final int MSG_DO_UNBIND = 26;
    private static final int MSG_SET_TIME = 27;
    private static final int MSG_CHECK_SCHEDULE = 28;
    private static final int MSG_POWER_AWAKE_RELEASE = 29;
    private static final int MSG_CHANGE_SPEED_HIGH = 30;
    private static final int MSG_BIND_SERVICE = 31;
    private static final int MSG_CHECK_CONNECTING = 32;
    private static final int MSG_DO_CONNECT_FAIL = 33;
    private static final int MSG_DO_AUTO_SYSTEM_BOND = 34;
    private static final int MSG_DO_RECONNECT_HFP_FOR_PAIRING = 35;
    private static final int MSG_DO_RECONNECT_NOW = 36;
    private static final int MSG_DO_ONLY_DISCONNECT = 37;
    private static final int MSG_DO_REMOVE_BIND_INFO = 38;
    /**
     * Despite the MSG_ prefix, these three are delays in milliseconds. 180000 is the 3-minute wait
     * before MSG_CHECK_SCHEDULE resets a stalled command context.
     */
    private static final int MSG_DO_CHECK_SCHEDULE_INTERVAL = 180000;
    private static final int MSG_DO_IDLE_DELAY = 1000;
    private static final int MSG_DO_SCHEDULE_INTERVAL = 5000;

    /**
     * Values stored in mScreenState by the screen-off and screen-on broadcasts.
     */
    public static final int OFF = 0;
    public static final int ON = 1;
    private static final boolean RESEND_ENABLE = true;

    /**
     * Values of mCurrentBleSpeed. MSG_DO_CHECK_BLE_SPEED_MODE branches on them to decide whether
     * and when to post MSG_CHANGE_SPEED_NORMAL.
     */
    private static final int NORMAL_SPEED = 0;
    private static final int HIGH_SPEED = 1;
    private static final int LOW_SPEED = 2;

    /**
     * Stays -1 until the first screen broadcast. Because -1 is not OFF, checkShouldGoToNormalSpeed
     * then decides by the app's foreground status alone.
     */
    public static int mScreenState = -1;
    /**
     * Checked in onNotificationEnabled. While true, each new link goes through MSG_DO_LOGIN
     * instead of reporting an immediate login through onBindLoginCallback.
     */
    private static boolean mNEED_LOGIN = true;
    /**
     * isCreate is set at the end of onCreate and cleared first in onDestroy. mNeedStop is what
     * stopMySelf checks before stopping the service, and both startService and connect command 2
     * clear it.
     */
    private static boolean isCreate = false;
    private static boolean mNeedStop = false;

    /**
     * mMutex wraps every BleHandler message. mMutexCommand is taken around mCommandQueue,
     * mMutexReSend around mCommandReSendQueue, and mMutexCallback around the broadcast loops over
     * mCmdCallbacks.
     */
    final Object mMutex = new Object();
    final Object mMutexCommand = new Object();
    final Object mMutexReSend = new Object();
    final Object mMutexCallback = new Object();
    /**
     * RETRY_MAX bounds reconnects once a login-error restart is pending. LoginTryMax bounds login
     * retries in handleLoginError, and RESEND_MAX bounds packet resends in handleSchedule before
     * onError is raised.
     */
    private final int RETRY_MAX = 10;
    private final int LoginTryMax = 2;
    private final int RESEND_MAX = 30;
    private final boolean NEED_LOGIN = false;
    /**
     * mConnectedReason holds the literals 0, 1 and 2 that match these. UNKNOWN is also the state
     * value that StateManage.setState refuses to leave.
     */
    private final int LOGIN_OK = 0;
    private final int BIND_OK = 1;
    private final int NFC_BIND_OK = 2;
    private final int UNKNOWN = -1;
    /**
     * AIDL clients registered through mBinder. The broadcast loops over them hold mMutexCallback,
     * so beginBroadcast and finishBroadcast pairs from different threads do not overlap.
     */
    private final RemoteCallbackList<ICmdCallback> mCmdCallbacks = new RemoteCallbackList<ICmdCallback>();
    private String mToastMsg = "";
    private Object mLock = new Object();
    private Toast mToast;

    // watch disconnected time
    private long mDisconnectedTime = System.currentTimeMillis();
    /**
     * Comes from the discovery bundle. When true, a failed login leads to MSG_DO_QUICK_BINDING
     * instead of an ordinary bind.
     */
    private boolean mQuickNfcBind = false;
    /**
     * Decides in handleIdle whether a lost link is followed by a reconnect. handleDiscovery forces
     * it true whenever a tracker is stored. doReset, doDisconnect, a failed login and handleIdle's
     * target 7 turn it off.
     */
    private boolean mShouldAutoReconnect = false;
    private boolean mAutoConnect = false;
    /**
     * Devices known from scanning or from a connect command. handleConnect picks the entry
     * matching mDeviceAddress, else the first one. Access goes through mLockBleCandidateList.
     */
    private ArrayList<WearableDevice> mBleCandidateList = new ArrayList<WearableDevice>();
    private Object mLockBleCandidateList = new Object();
    private BluetoothHeadset mBluetoothHeadset = null;
    /**
     * Current link state. Every read goes through getState, which reports 0 whenever the adapter
     * is off.
     */
    private StateManage mStatus = new StateManage();
    // bluetooth
    private BluetoothManager mBluetoothManager = null;
    /**
     * Singleton GATT command layer. getBluetoothAdapter registers this service as its callback
     * target, which is how the callback methods below are driven.
     */
    private BleCmdManager mBleCmdManager;
    /**
     * mTargetDevice is the device discovery chose to reach directly. mDevice is the one
     * handleConnect actually connects to. handleConnect treats mDevice == mTargetDevice as an
     * existing link.
     */
    private BluetoothDevice mTargetDevice;
    /**
     * Both flags start busy, so handleSchedule sends nothing until onNotificationEnabled clears
     * them. handleIdle marks both busy again on every teardown path.
     */
    private boolean mCommandChannelBusy = true;
    private boolean mCharChannelBusy = true;

    /**
     * mHandlerThread runs BleHandler, where the connection state machine executes.
     * mHandlerTaskThread backs mTaskHandler.
     */
    private HandlerThread mHandlerThread;
    private HandlerThread mHandlerTaskThread;
    private Handler mTaskHandler;
    private Handler mHandler;
    private Receiver mReceiver;

    private BluetoothDevice mDevice;

    /**
     * Partial wake lock created in onCreate. The release points are MSG_POWER_AWAKE_RELEASE and
     * onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Cleared in onCreate when the device lacks the BLE feature or adapter setup throws. While it
     * is false, onStartCommand returns START_NOT_STICKY and both handlers ignore the state-machine
     * messages.
     */
    private boolean mBleSupported = true;

    private boolean mFactoryMode = false;
    /**
     * Notification ids passed to removeNotification.
     */
    private int FOREGROUND_NOTIFICATION = 1;
    private int INFORMATION_NOTIFICATION = 2;
    /**
     * Address and login name of the watch being sought. handleDiscovery copies them from its
     * bundle, and on login handleIdle replaces the address with the connected device's.
     */
    private String mDeviceAddress;
    private String mUserName;
    private BluetoothDevice mHfpDevice;
    /**
     * Incremented by each MSG_DO_RECONNECT or MSG_DO_CONNECTING_TIMEOUT. Reset by
     * onDeviceConnected and when the app returns to the foreground.
     */
    private int mConnectingCount;
    private Thread mHandlerHFPStateCheckThread;
    // watch user id
    private String userId;
    /**
     * Minimum RSSI derived in handleDiscovery. It is never above -51 and defaults to -100.
     */
    private int mScanMiniRssi;
    /**
     * mResendCount counts every resend, for logging. mTryResendCount is the one compared with
     * RESEND_MAX, and it is reset on connection, by setBtOk, or when the limit trips.
     */
    private int mResendCount = 0;
    private int mTryResendCount = 0;
    /**
     * Only advanced in handleIdle while mNeedRestartBTCaseByLoginError is set, because the &&
     * short-circuits before the increment.
     */
    private int mReconnectCount = 0;
    private int mRescanCount = 0;
    /**
     * Reset in onNotificationEnabled for each new link, then counted up by handleLoginError.
     */
    private int mLoginTryCount = 0;
    /**
     * Reset to NORMAL_SPEED in onDeviceConnected, then changed by doSetHighSpeed and setLowSpeed.
     */
    private int mCurrentBleSpeed;
    /**
     * While true, onSendSuccess broadcasts the measured speed.
     */
    private boolean mSpeedTest = false;
    /**
     * Computed in onCreate from the API level and the device lists. handleDiscovery reuses a
     * stored tracker device as the target only while this is false.
     */
    private boolean mBoundEnable = false;
    /**
     * The resend flag is set when resends pass RESEND_MAX. The login flag is set when logins run
     * out, and it makes handleIdle count reconnects toward a Bluetooth restart. setBtOk and
     * onLoginSuccess clear them.
     */
    private boolean mNeedRestartBTCaseByReTrySend = false;
    private boolean mNeedRestartBTCaseByLoginError = false;
    // command queue
    private List<CommandRunnable> mCommandQueue;
    /**
     * Sequence ids waiting to be resent. addReSendQueue appends, and handleSchedule takes the
     * oldest first. It is null outside a live link, so additions made then are dropped.
     */
    private ArrayDeque<Integer> mCommandReSendQueue;
    private int mStartId = 0;
    private int mSendApkVersionCount;
    private int mNeedRemoveBoundCount = 0;
    private int mConnectedReason = -1;    /*-1 UNKOWN 0 LOGIN_OK   1 BINDED_OK  2 NFC_BINDED_OK*/
    /**
     * Asks for binding after a failed login. onBindLoginCallback clears it after a reply on every
     * path except the NFC early return, so it normally covers one login reply.
     */
    private boolean mAutoBind;
    /**
     * Set by connect command 2. mNeedScan forces a scan even when the device is already a
     * candidate. mNeedReconnect decides whether the tracker is rewritten and whether the 90 s
     * failure timeout is posted.
     */
    private boolean mNeedScan;
    private boolean mNeedReconnect;
    private boolean mNeedScanConnect = false;
    /**
     * elapsedRealtime of the last connect that MSG_DO_CONNECT let through. Starting at 0 lets the
     * first one pass once the device has been up more than 5 s.
     */
    private long mConnectTimestamp = 0;
    /**
     * Set by the NFC connect command so the unbind it triggers does not end the service in
     * stopMySelf. onLoginSuccess clears it.
     */
    private boolean mDoNfcBind = false;
    /**
     * mConnectionFail counts disconnects with status 133, and mConnectionError counts onError
     * calls. Both reset when a logged-in link drops. With mDisconnectedTime they slow reconnects
     * in handleIdle and feed isBtIssue.
     */
    private int mConnectionFail = 0;
    private int mConnectionError = 0;
    private long mDoConnectingTime;
    /**
     * Alarm from sendAlarmManager, kept so cancelAlarmManager can cancel it. Each new alarm
     * replaces it.
     */
    private PendingIntent mAlarmManagerPendIntent = null;

    /**
     * Binder returned by onBind. Its methods run on binder threads and read shared state without
     * taking mMutex.
     */
    private final IBleCmdService.Stub mBinder = new IBleCmdService.Stub() {
        @Override
        public int getStatus() throws RemoteException {
            return mStatus.getState();
        }

        @Override
        public void registerCmdCallback(ICmdCallback cb) throws RemoteException {
            if (cb == null) {
                return;
            }
            synchronized (mMutexCallback) {
                mCmdCallbacks.register(cb);
                // The new client gets the current state at once. setState only broadcasts when the
                // state changes, so otherwise it could wait indefinitely for a first value.
                cb.onCurrentState(mStatus.getState());
            }
        }

        @Override
        public void unregisterCmdCallback(ICmdCallback cb) throws RemoteException {
            if (cb == null) {
                return;
            }
            synchronized (mMutexCallback) {
                mCmdCallbacks.unregister(cb);
            }
        }

        @Override
        public void resetCalcSpeedTime() throws RemoteException {
            mBleCmdManager.resetCalcSpeedTime();
        }

        @Override
        public boolean isOtaRuning() throws RemoteException {
            return getOtaRunState();
        }

        @Override
        public boolean hasBtIssues() throws RemoteException {
            return isBtIssue();
        }
    };

    private boolean flagToastShow = false;

    /**
     * Stage timestamps in milliseconds for the [connectTime] logs. showConnectTime prints their
     * differences once and zeroes them.
     */
    private long mScanStartTime;
    private long mScanFoundTime;
    private long mConnectingTime;
    private long mConnectedTime;
    private long mConnectFoundServicesTime;
    private long mConnectLoginTime;
    /**
     * Address whose system bond MSG_DO_REMOVE_BOUND removes. The unbind paths set it, and it is
     * cleared after use, so a repeated message does nothing.
     */
    private String mRemoveDevice = null;

    private Runnable mToastRunnable = new Runnable() {
        @Override
        public void run() {
            // toast display is disabled
        }

        private void checkToastPending() {
            synchronized (mLock) {
                if (!mToastMsg.equals("")) {
                    mTaskHandler.postDelayed(mToastRunnable, DO_CHAR_TASK_INTERVAL);
                } else {
                    flagToastShow = false;
                }
            }
        }

    };

    /**
     * Reads the created flag under the class lock that startService also takes.
     */
    public static boolean isMainServiceActive() {
        synchronized (BleCmdService.class) {
            return BleCmdService.isCreate;
        }
    }

    /**
     * Clears mNeedStop before asking for a start. The returned flag is read before this start is
     * processed, and onCreate runs later on the main thread, so a first start can report false.
     */
    public static boolean startService(Context c) {
        synchronized (BleCmdService.class) {
            mNeedStop = false;
            AndroidOServiceCatch.startService(c, new Intent(c, BleCmdService.class));
            return BleCmdService.isCreate;
        }
    }

    /**
     * Names message ids for logs. Ids outside the listed cases come back as "unknown message" plus
     * the number, so 1 gives "unknown message 1".
     */
    private static String msgIdToString(int msg) {
        switch (msg) {
            case MSG_DO_DISCOVERY:
                return "MSG_DO_DISCOVERY";
            case MSG_DO_STOP_DISCOVERY:
                return "MSG_DO_STOP_DISCOVERY";
            case MSG_DO_CONNECT:
                return "MSG_DO_CONNECT";
            case MSG_DO_RECONNECT:
                return "MSG_DO_RECONNECT";
            case MSG_DO_LOGIN:
                return "MSG_DO_LOGIN";
            case MSG_DO_BINDING:
                return "MSG_DO_BINDING";
            case MSG_DO_ENABLE_NTF:
                return "MSG_DO_ENABLE_NTF";
            case MSG_DO_LOGIN_ERROR:
                return "MSG_DO_LOGIN_ERROR";
            case MSG_DO_IDLE:
                return "MSG_DO_IDLE";
            case MSG_DO_SCHEDULE:
                return "MSG_DO_SCHEDULE";
            case MSG_CHAR_TASK_TIMEOUT:
                return "MSG_CHAR_TASK_TIMEOUT";
            case MSG_COMMAND_QUEUE_TIMEOUT:
                return "MSG_COMMAND_QUEUE_TIMEOUT";

            default:
                return "unknown message " + msg;
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();
        LogUtil.i(TAG, "BleCmdService onCreate()  " + "ApkVersion:" + VersionUtil.getApkVersionName(this) + " myPid:" + android.os.Process.myPid() + " ,SDK_INT:" + Build.VERSION.SDK_INT);
        // The BLE feature check only runs above API 17. On older releases mBleSupported stays true
        // at this point.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if ( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                LogUtil.w(TAG, "ble_not_supported," + "hasSystemFeature=" + getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
                mBleSupported = false;
            }
        }

        // Devices whose build name contains either string get a packet length of 400 in
        // BleCommand.
        if (Build.DEVICE.contains("hw") || Build.DEVICE.contains("t0ltetmo")) {
            BleCommand.setPktLength(400);

        }
        initDeviceConnectType();

        // mBoundEnable starts true from API 21. A NEED_BOUND_SP_NAMES match sets it and a
        // NOT_BOUND_SP_NAMES match clears it. The second loop runs last, so a device in both lists
        // ends up false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBoundEnable = true;
        }
        for (String device : BleCmdServiceManager.NEED_BOUND_SP_NAMES) {
            if (Build.DEVICE.contains(device)) {
                mBoundEnable = true;
            }
        }
        for (String device : BleCmdServiceManager.NOT_BOUND_SP_NAMES) {
            if (Build.DEVICE.contains(device)) {
                mBoundEnable = false;
            }
        }
        // The partial wake lock is only created here. MSG_POWER_AWAKE_RELEASE and onDestroy
        // release it when it is held.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        // Each thread is started before its looper is read, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        mHandlerThread = new HandlerThread("ble-Hand");
        mHandlerThread.start();
        mHandlerTaskThread = new HandlerThread("taskHand");
        mHandlerTaskThread.start();
        mHandler = new BleHandler(mHandlerThread.getLooper());
        mTaskHandler = new BleTaskHandler(mHandlerTaskThread.getLooper());
        mStatus.setState(BleCmdServiceManager.STATE_INVALID);

        if (mBleSupported) {
            try {
                // Binds the singleton BleCmdManager to this service. Any exception here marks BLE
                // as unsupported.
                getBluetoothAdapter();
                // When a watch is already tracked, TASK_CREATE goes out at startup rather than
                // waiting for a login.
                if (Tracker.hasTracker(this)) {
                    sendBroadcast(new Intent(CoreService.TASK_CREATE));
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e.toString(), e);
                mBleSupported = false;
            }
        }
        if (!mBleSupported) {
            // StateManage.setState ignores every change while the state is -1, so this value stays
            // for the rest of the service's life.
            mStatus.setState(-1);
        }
        // The receiver is registered only after both handlers exist, because its branches post to
        // mHandler.
        initReceiver();

        sendBroadcast(new Intent(BluetoothState.ACTION_ST_SERVICE_ONCREATE));

        // Set last, so isMainServiceActive reports true only once the handlers and receiver are in
        // place.
        isCreate = true;
    }

    /**
     * True when the build's device name contains any SCAN_SP_NAMES entry. handleDiscovery later
     * sets the flag true on every run, and MSG_DO_RECONNECT_NOW does so below API 23.
     */
    private void initDeviceConnectType(){
        LogUtil.d(TAG,"Build.DEVICE="+Build.DEVICE);

        for (String device : BleCmdServiceManager.SCAN_SP_NAMES) {
            if (Build.DEVICE.contains(device)) {
                mNeedScanConnect = true;
                return;
            }
        }
        //default
        mNeedScanConnect = false;
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "BleCmdService onDestroy");

        // Cleared first so isMainServiceActive stops reporting the service while teardown runs.
        isCreate = false;
        cancelAlarmManager();
        stopForeground(true);
        removeNotification(FOREGROUND_NOTIFICATION);
        sendBroadcast(new Intent(CoreService.TASK_DESTROY));
        mStatus.setState(BleCmdServiceManager.STATE_INVALID);
        // The receiver goes before the threads quit, so no broadcast posts into a dying looper.
        // quit discards queued messages, including pending wake-lock releases, which is why the
        // lock is released explicitly below.
        unregisterReceiver(mReceiver);
        mHandlerThread.quit();
        mHandlerTaskThread.quit();
        if (null != mBleCmdManager) {
            mBleCmdManager.destroy(this);
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            LogUtil.i(TAG, "mWakeLock.release()");
        }
        sendBroadcast(new Intent(BluetoothState.ACTION_ST_SERVICE_ONDESTORY));

        FotaManager.getInstance().stopDownload();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "====> on start cmd: " + intent + " flags:" + flags + " startId:" + startId);
        // A null intent means the system restarted the sticky service. It keeps running but makes
        // no reconnect attempt.
        mStartId = startId;
        if (!mBleSupported) {
            return START_NOT_STICKY;
        }
        if (intent == null) {
            return START_STICKY;
        }
        // reason defaults to 0, so a start intent without the extra also schedules the check. The
        // check runs 5 s later and reconnects only if the state is still STATE_INVALID, leaving
        // alone any link made meanwhile.
        int reason = intent.getIntExtra("reason", 0);
        LogUtil.i(TAG, "onStartCommand reason:" + reason);
        if (reason == 0 ||
                reason == 1 ||
                reason == 3) {
            mHandler.postDelayed(() -> {
                if (mStatus.getState() == BleCmdServiceManager.STATE_INVALID) {
                    doReconnect(0);
                } else {
                    LogUtil.i(TAG, "onStartCommand not doReconnect because mStatus=" + mStatus.toString());
                }
            }, 5000);

        }
        return START_STICKY;
    }

    /**
     * Called from onCreate, doReset, handleIdle's target 2 and handleDiscovery when
     * mBluetoothManager was cleared. Each call re-registers this service as BleCmdManager's
     * callback, and clearBluetoothAdapter does not undo that.
     */
    private void getBluetoothAdapter() {
        mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);

        mBleCmdManager = BleCmdManager.getBleCmdManager();

        mBleCmdManager.setGattCallbacks(this);
    }

    private void clearBluetoothAdapter() {
        mBluetoothManager = null;
    }

    @Override
    public IBinder onBind(Intent paramIntent) {

        return mBinder;
    }

    /**
     * Receives the actions added in initReceiver. onReceive runs on the main thread and either
     * posts to mHandler or calls the handle and do helpers directly.
     */
    class Receiver extends BroadcastReceiver {
        Context mContext;

        public Receiver(Context c) {
            mContext = c;
        }

        public void registerAction(String action) {
            // Each action gets its own IntentFilter, so the receiver is registered once per
            // action.
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction(action);
            // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from sending these
            // actions here; below API 33 the app's signature permission does the same.
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(this, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, localIntentFilter, ApkConfig.BROADCAST_PERMISSION, null);
            }
        }

        /**
         * Values outside the four adapter states print as their number.
         */
        private String getStateString(int n) {
            switch (n) {
                case BluetoothAdapter.STATE_OFF:
                    return "STATE_OFF";
                case BluetoothAdapter.STATE_ON:
                    return "STATE_ON";
                case BluetoothAdapter.STATE_TURNING_OFF:
                    return "STATE_TURNING_OFF";
                case BluetoothAdapter.STATE_TURNING_ON:
                    return "STATE_TURNING_ON";

                default:
                    return String.valueOf(n);
            }
        }

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            try {
                final String action = paramIntent.getAction();
                LogUtil.i(TAG, "[BLECommand]onReceive action:" + action);
                // The state is read from the adapter rather than from the intent. ON schedules a
                // reconnect 500 ms later, OFF drops the GATT and stops scanning, and TURNING_OFF
                // disconnects before the adapter is down.
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = BluetoothAdapter.getDefaultAdapter().getState();
                    LogUtil.i(TAG, "BluetoothAdapter getState:" + getStateString(state));
                    if (state == BluetoothAdapter.STATE_ON) {
                        doReconnect(500);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        disconnectAndClearGatt();
                    } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                        mBleCmdManager.disconnect();
                    }

                } else if (action.equals(BluetoothState.ACTION_BLE_CONNECT_COMMAND)) {
                    handleConnectCommandIntent(paramIntent);
                } else if (BluetoothState.ACTION_BLE_CONNECT_READ_RSSI.equals(action)) {
                    mBleCmdManager.readRssi();
                } else if (BluetoothState.ACTION_ACTIVITY_BACKGROUND.equals(action) || Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    if (AppManager.isAppInResumeStatus()) {
                        AppManager.setAppInResumeStatus(false);
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (AppManager.isAppInResumeStatus()) {
                        AppManager.setAppInResumeStatus(false);
                    }
                    // Screen off rechecks the speed at once. If the link is up at a non-normal
                    // speed, the wake-lock release is pushed to 900 s during an OTA, or 120 s
                    // otherwise.
                    mScreenState = OFF;
                    mHandler.removeMessages(MSG_DO_CHECK_BLE_SPEED_MODE);
                    sendEmptyMessage(MSG_DO_CHECK_BLE_SPEED_MODE);
                    if (BleCmdServiceManager.isConnect(mStatus.getState()) && mCurrentBleSpeed != NORMAL_SPEED) {
                        if (getOtaRunState()) {
                            powerWakeLockAcquire(900);
                        } else {
                            powerWakeLockAcquire(120);
                        }

                    } else {
                        LogUtil.i(TAG, "[SpeedMode] ," + "BT mStatus=" + mStatus.toString());
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action) || BluetoothState.ACTION_ALARM_TIMER.equals(action)) {
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        mScreenState = ON;
                    } else if (BluetoothState.ACTION_ALARM_TIMER.equals(action)) {
                        powerWakeLockAcquire(10);
                    }
                    if (mStatus.getState() == BleCmdServiceManager.STATE_LOGIN) {
                        if (!checkShouldGoToNormalSpeed()) {
                            mHandler.removeMessages(MSG_CHANGE_SPEED_NORMAL);
                            sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, 30000);
                        }
                    } else if (mStatus.getState() == BleCmdServiceManager.STATE_CONNECTING) {
                        mHandler.removeMessages(MSG_DO_RECONNECT_NOW);
                        mHandler.sendEmptyMessageDelayed(MSG_DO_RECONNECT_NOW, DO_DISCOVERY_INTERVAL);
                    } else if (mStatus.getState() < BleCmdServiceManager.STATE_CONNECTING) {
                        mHandler.removeMessages(MSG_DO_RECONNECT_NOW);
                        mHandler.sendEmptyMessageDelayed(MSG_DO_RECONNECT_NOW, DO_IDLE_DELAY);
                    }
                } else if (BluetoothState.ACTION_BLE_HIGH_SPEED.equals(action)) {
                    mHandler.removeMessages(MSG_CHANGE_SPEED_NORMAL);
                    sendEmptyMessage(MSG_CHANGE_SPEED_HIGH);
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) || BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                } else if ("com.cyrero.movebond.smartings.data.app.run.status.CHANGE".equals(action)) {
                    // Returning to the foreground resets the connecting count and makes the same
                    // state-based choice as screen on, except that a logged-in link rechecks speed
                    // at once. Going to the background rechecks speed after 5 s.
                    boolean isAppResume = AppManager.isAppInResumeStatus();
                    LogUtil.d(TAG, "ACTION_APP_RUN_STATUS_CHANGE isAppResume=" + isAppResume);
                    if (isAppResume) {
                        int status = mStatus.getState();
                        mConnectingCount = 0;
                        LogUtil.d(TAG, "ACTION_APP_RUN_STATUS_CHANGE status=" + status);
                        if (mStatus.getState() == BleCmdServiceManager.STATE_LOGIN) {
                            mHandler.removeMessages(MSG_DO_CHECK_BLE_SPEED_MODE);
                            sendEmptyMessage(MSG_DO_CHECK_BLE_SPEED_MODE);
                        } else if (mStatus.getState() == BleCmdServiceManager.STATE_CONNECTING) {
                            mHandler.removeMessages(MSG_DO_RECONNECT_NOW);
                            mHandler.sendEmptyMessageDelayed(MSG_DO_RECONNECT_NOW, DO_DISCOVERY_INTERVAL);
                        } else if (mStatus.getState() < BleCmdServiceManager.STATE_CONNECTING) {
                            mHandler.removeMessages(MSG_DO_RECONNECT_NOW);
                            mHandler.sendEmptyMessageDelayed(MSG_DO_RECONNECT_NOW, DO_IDLE_DELAY);
                        }
                    } else {
                        mHandler.removeMessages(MSG_DO_CHECK_BLE_SPEED_MODE);
                        sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, DO_TASK_INTERVAL);
                    }
                } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                    LogUtil.d(TAG, "ACTION_SHUTDOWN go to disconnect gatt==============>");
                    disconnectAndClearGatt();
                } else if (action.equals(Constants.INTENT_ACTION_WRITE_TOKEN)) {
                    writeToken();
                } else if (action.equals(Constants.INTENT_ACTION_DEBUG_TEST)) {
                }
            } catch (Exception e) {
                // Every exception in onReceive is logged and swallowed, so one failing broadcast
                // does not propagate out of the receiver.
                LogUtil.e(TAG, "", e);
            }
        }
    }

    /**
     * The connect.status extra is 5 for a valid result and 4 otherwise. With no device, scan.state
     * is -1 and no client callback is made. With a device, AIDL clients are also told through
     * onScanDeviceFound.
     */
    private void sendBroadcastScanResult(WearableDevice d, boolean valid) {
        Intent intent = new Intent(BluetoothState.ACTION_BLE_SCAN_RESULT);
        if (valid) {
            intent.putExtra("extra.connect.status", 5);
        } else {
            intent.putExtra("extra.connect.status", 4);
        }
        if (d != null) {
            intent.putExtra("extra.scan.state", 0);
            intent.putExtra("extra.scan.state.device.address", d.getDevice().getAddress());
            intent.putExtra("extra.scan.state.device.name", d.getName());
            intent.putExtra("extra.scan.state.device.rssi", d.getRssi());
            intent.putExtra("extra.device.state.gone", d.isGone());
            onScanDeviceFound(d.getName(), d.getDevice().getAddress(), d.getRssi());

            LogUtil.d(TAG, String.format("ACTION_BLE_SCAN_RESULT (%d) SUCCESS " + d.getDevice().getAddress() + ", " + d.getName() + ", rssi=%d", valid ? 1 : 0, d.getRssi()) + " isGone:" + d.isGone());
        } else {
            intent.putExtra("extra.scan.state", -1);
            LogUtil.d(TAG, String.format("ACTION_BLE_SCAN_RESULT (%d) INVALID", valid ? 1 : 0));
        }
        sendBroadcast(intent);
    }

    private void onScanDeviceFound(String name, String address, int rssi) {
        synchronized (mMutexCallback) {
            // A RemoteException from one client is printed and the loop moves on to the rest.
            final int N = mCmdCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCmdCallbacks.getBroadcastItem(i).onScanDeviceFound(name, address, rssi);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    LogUtil.w(TAG, "", e);
                }
            }
            mCmdCallbacks.finishBroadcast();
        }
    }

    private void clearBleCandidateList() {
        synchronized (mLockBleCandidateList) {
            mBleCandidateList.clear();
        }
    }

    /**
     * @param d
     * @return if is new device or rssi exceeds 10
     */
    private boolean addBleCandidateList(WearableDevice d) {
        // Example: a stored reading of -60 and a new one of -65 differ by 5, so the result is
        // false. A new one of -72 differs by 12, so it is true. Either way the old entry is
        // removed and the new one goes to the end.
        boolean addNew = true;

        synchronized (mLockBleCandidateList) {

            for (int i = 0; i < mBleCandidateList.size(); i++) {
                WearableDevice d1 = mBleCandidateList.get(i);
                if (d1.getDevice().getAddress().equals(d.getDevice().getAddress())) {
                    mBleCandidateList.remove(d1);
                    if (Math.abs(d1.getRssi() - d.getRssi()) < 10) {
                        addNew = false;
                    }
                }
            }
            mBleCandidateList.add(d);
        }
        return addNew;
    }

    /**
     * Only runs with a stored tracker, passing mDeviceAddress so the scanner can look for that
     * watch. Without a tracker nothing happens, and the STATE_DISCOVERY set by handleDiscovery
     * stays until another event changes it.
     */
    private void startScanService() {
        if (Tracker.hasTracker(this)) {
            LogUtil.d(TAG, "startScanService start to scan mDeviceAddress=" + mDeviceAddress);
            Intent scanIntent = new Intent(this, BleScannerManager.class);
            scanIntent.setAction(BleScannerManager.ACTION_TO_START_SCAN_DEVICE);
            scanIntent.putExtra(BleScannerManager.EVENT_TARGET_DEVICE_ADDRESS, mDeviceAddress);
            AndroidOServiceCatch.startService(this, scanIntent);
        }
    }

    /**
     * Sent regardless of the tracker, unlike startScanService, so scanning can still be stopped
     * after clearBindInfo has cleared the tracker.
     */
    private void startStopScanService() {
        LogUtil.i(TAG, "startStopScanService start");
        Intent scanIntent = new Intent(this, BleScannerManager.class);
        scanIntent.setAction(BleScannerManager.ACTION_TO_STOP_SCAN_DEVICE);
        AndroidOServiceCatch.startService(this, scanIntent);
    }

    /**
     * Called only from StateManage.broadcast, so it runs with the state lock held and only on a
     * real change. Clients get the raw state first. Then states in the switch send one
     * ACTION_BLE_CONNECT_STATUS, except STATE_IDLE_DISCOVERY, which sends a scan result instead.
     */
    private void broadcastCurrentStatus(int status) {
        try {
            try {
                synchronized (mMutexCallback) {
                    final int N = mCmdCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            mCmdCallbacks.getBroadcastItem(i).onCurrentState(status);
                        } catch (RemoteException e) {
                            LogUtil.w(TAG, "", e);
                        } catch (Exception e) {
                            LogUtil.w(TAG, "", e);
                        }
                    }
                    mCmdCallbacks.finishBroadcast();
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "", e);
                mCmdCallbacks.finishBroadcast();
            }


            switch (status) {
                // Every idle-type state, including a lost login, reports the same status 1.
                case BleCmdServiceManager.STATE_IDLE:
                case BleCmdServiceManager.STATE_IDLE_CONNECT:
                case BleCmdServiceManager.STATE_IDLE_SCHEDULE:
                case BleCmdServiceManager.STATE_IDLE_DISCONNECT:
                case BleCmdServiceManager.STATE_IDLE_BINDING:
                case BleCmdServiceManager.STATE_IDLE_REQ_BINDING:
                case BleCmdServiceManager.STATE_LOGIN_IDLE: {
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", 1);
                    sendBroadcast(intent);
                }
                break;

                case BleCmdServiceManager.STATE_IDLE_DISCOVERY: {
                    // Reports the first candidate, or none, in which case sendBroadcastScanResult
                    // sends scan.state -1.
                    WearableDevice device = null;
                    synchronized (mLockBleCandidateList) {
                        if (mBleCandidateList.size() > 0) {
                            device = mBleCandidateList.get(0);
                        }
                    }
                    sendBroadcastScanResult(device, true);
                }
                break;

                case BleCmdServiceManager.STATE_IDLE_ERROR: {
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", -1);
                    sendBroadcast(intent);
                }
                break;
                case BleCmdServiceManager.STATE_IDLE_SETUP: {
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", 2);
                    sendBroadcast(intent);
                }
                break;
                case BleCmdServiceManager.STATE_IDLE_LOGIN_FAILED: {
                    LogUtil.i(TAG, "STATE_IDLE_LOGIN_FAILED");
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", 17);
                    sendBroadcast(intent);
                }
                break;
                case BleCmdServiceManager.STATE_CONNECTING: {
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", 6);
                    sendBroadcast(intent);
                }
                break;
                case BleCmdServiceManager.STATE_NTF_SUCCESS: {
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", 7);
                    sendBroadcast(intent);
                }
                break;
                case BleCmdServiceManager.STATE_REQ_LOGIN: {
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", 8);
                    sendBroadcast(intent);
                }
                break;
                case BleCmdServiceManager.STATE_NEED_BIND: {
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", 9);
                    sendBroadcast(intent);
                }
                break;
                case BleCmdServiceManager.STATE_BINDSENDED: {
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", 10);
                    sendBroadcast(intent);
                }
                break;
                // mDevice is not checked here. When it is null, the outer catch logs the exception
                // and nothing is broadcast for this state.
                case BleCmdServiceManager.STATE_LOGIN_SETUP: {
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", 11);
                    intent.putExtra("extra.connect.status.device.address", mDevice.getAddress());
                    sendBroadcast(intent);
                }
                break;
                case BleCmdServiceManager.STATE_LOGIN: {
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    intent.putExtra("extra.connect.status", 12);
                    // mConnectedReason was set by the callback that led to login:
                    // onBindBindCallback, the login path or onBindQuickBindCallback. Each value
                    // maps to its own reason extra.
                    if (mConnectedReason == 1) {
                        intent.putExtra("extra.connect.reason", 13);
                    } else if (mConnectedReason == 0) {
                        intent.putExtra("extra.connect.reason", 14);
                    } else if (mConnectedReason == 2) {
                        intent.putExtra("extra.connect.reason", 15);
                    } else {
                        intent.putExtra("extra.connect.reason", 16);
                    }
                    if (mDevice != null) {
                        try {
                            intent.putExtra("extra.connect.status.device.address", mDevice.getAddress());
                            Log.i("nfctest","mDevice.getAddress() = " + mDevice.getAddress());

                            // The MAC is written to Settings.System only when the key is missing
                            // or empty, so an existing value stays until an unbind blanks it. A
                            // refused write is logged and the broadcast still goes out.
                            String mBtAddress = Settings.System.getString(getContentResolver(),CONNECTED_WATCH_BT_MAC_ADDRESS);
                            Log.i("nfctest","mBtAddress = "+mBtAddress);
                            if (mBtAddress == null || mBtAddress.equals("")){
                                Settings.System.putString(getContentResolver(),CONNECTED_WATCH_BT_MAC_ADDRESS,mDevice.getAddress());
                            }
                        } catch (Exception e) {
                            LogUtil.w(TAG, "Settings.System.putString Exception", e);
                        }

                    }
                    sendBroadcast(intent);
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "broadcastCurrentStatus ", e);
        }

        // Logs the state as four hex digits, so 18 prints as 0012.
        LogUtil.d(TAG, "broadcastCurrentStatus " + String.format("%04X", status));
    }

    private void handleDiscovery(Bundle bundle) {
        LogUtil.i(TAG, "====> handle discovery");
        // A new discovery replaces any queued one and cancels a pending connect-fail report.
        mHandler.removeMessages(MSG_DO_DISCOVERY);
        mHandler.removeMessages(MSG_DO_CONNECT_FAIL);
        // Does nothing once a BLE link exists at STATE_BLE_CONNECTED or beyond.
        if (mStatus.getState() >= BleCmdServiceManager.STATE_BLE_CONNECTED) {
            LogUtil.v(TAG, "====> current state(" + mStatus.toString() + ") is not idle, abort");
            return;
        }
        if (null == mBluetoothManager) {
            getBluetoothAdapter();
        }

        // Before the bundle is read, a non-empty stored address turns auto connect on. The
        // bundle's own flag then overrides it.
        if (mDeviceAddress != null) {
            mAutoConnect = !mDeviceAddress.equals("");
        }

        int scanTimeout = 0;
        if (null != bundle) {
            userId = CloudURL.USER_ID();
            mDeviceAddress = bundle.getString(DISCOVERY_ADDRESS);
            mUserName = bundle.getString(DISCOVERY_NAME);
            mAutoBind = bundle.getBoolean(DISCOVERY_BIND);
            mQuickNfcBind = bundle.getBoolean(DISCOVERY_NFC_BIND);

            mShouldAutoReconnect = bundle.getBoolean(DISCOVERY_AUTO);
            mAutoConnect = bundle.getBoolean(DISCOVERY_AUTO_CONNECT);

            int miniRssi = bundle.getInt(DISCOVERY_RSSI);
            // A value of 0 means unset and becomes -100, and anything above -51 is capped at -51.
            // So -40 gives -51, while -80 stays -80.
            mScanMiniRssi = miniRssi == 0 ? -100 : (miniRssi > -51 ? -51 : miniRssi);
            scanTimeout = bundle.getInt(DISCOVERY_TIMEOUT);
        }

        // Raises the timeout to at least DO_DISCOVERY_TIMEOUT: 30000 becomes 90000, while 120000
        // is kept.
        scanTimeout = scanTimeout < DO_DISCOVERY_TIMEOUT ? DO_DISCOVERY_TIMEOUT : scanTimeout;
        // A stored tracker turns auto reconnect on whatever the bundle said.
        if (Tracker.hasTracker(this)) {
            mShouldAutoReconnect = true;
        }
        LogUtil.i(TAG, "handleDiscovery:" +
                ",Address = " + mDeviceAddress +
                ",UserName =" + mUserName +
                ",AutoBind = " + mAutoBind +
                ",mQuickNfcBind = " + mQuickNfcBind +
                ",ShouldAutoReconnect = " + mShouldAutoReconnect +
                ",AutoConnect = " + mAutoConnect +
                ",ScanMiniRssi  = " + mScanMiniRssi +
                ",Scan Timeout  = " + scanTimeout);

        mStatus.setState(BleCmdServiceManager.STATE_DISCOVERY);

        // Drops any existing GATT link before searching. The connected-device lists below are only
        // logged.
        mBleCmdManager.disconnect();
        for (BluetoothDevice connectDevice : mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT)) {
            LogUtil.w(TAG, "GATT getConnectedDevices:" + connectDevice.getName() + " " + connectDevice.getAddress());
        }
        for (BluetoothDevice connectDevice : mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER)) {
            LogUtil.w(TAG, "GATT_SERVER getConnectedDevices:" + connectDevice.getName() + " " + connectDevice.getAddress());
        }


        mTargetDevice = null;
        mDevice = null;
        // With a known address, a system-bonded device of that address becomes the target, and its
        // scan is logged as taking no time.
        if (!"".equals(mDeviceAddress)) {
            Set<BluetoothDevice> set = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice targetDevice : set) {
                LogUtil.d(TAG, "seaching result------------>" +
                        targetDevice.getName() + " " + targetDevice.getAddress() + " targetDevice :" + mDeviceAddress);
                if (mDeviceAddress.equals(targetDevice.getAddress())) {
                    mTargetDevice = targetDevice;
                    LogUtil.i(TAG, "[MSG]" + "BondedDevices Connecting ...");
                    mScanFoundTime = mScanStartTime = System.currentTimeMillis();
                    break;
                }
            }
        }
        // Without such a bond, a saved tracker device is reused only when its address matches the
        // tracker and mBoundEnable is false.
        if (Tracker.hasTracker(this) && mTargetDevice == null) {
            BluetoothDevice boundDevice = Tracker.loadDevice(this);
            if (boundDevice != null) {
                if (boundDevice.getAddress().equals(Tracker.getTrackerAddress(this))) {
                    if (!mBoundEnable) {
                        mTargetDevice = boundDevice;
                    }
                    LogUtil.i(TAG, "[MSG]" + "Tracker.loadDevice:" + boundDevice.getAddress() + " mBoundEnable:" + mBoundEnable);
                } else {
                    LogUtil.i(TAG, "[MSG]" + "Tracker.loadDevice:" + boundDevice.getAddress() + "," + Tracker.getTrackerAddress(this));
                }
            }
        }
        // mNeedScanConnect is set true here, which clears any target chosen above, so discovery
        // goes on through startScanService.
        mNeedScanConnect = true;
        if (mNeedScanConnect) {
            LogUtil.i(TAG, "mNeedScanConnect is " + mNeedScanConnect + ", SDK_INT=" + Build.VERSION.SDK_INT + " , Build.DEVICE=" + Build.DEVICE + " mTargetDevice==null:" + (mTargetDevice == null));
            mTargetDevice = null;
        }
        // A chosen target is added as a candidate with RSSI 0 and connected after DO_LOGIN_DELAY *
        // 50, which is 500 ms.
        if (mTargetDevice != null) {
            LogUtil.i(TAG, "mTargetDevice is not be null ,will go to connect...----------->");
            addBleCandidateList(new WearableDevice(mTargetDevice, 0));
            mHandler.sendEmptyMessageDelayed(MSG_DO_CONNECT, DO_LOGIN_DELAY * 50);
        } else {
            LogUtil.i(TAG,"[connectTime]"+"Disconnect to scan time "+(System.currentTimeMillis()-mDisconnectedTime));
            mScanStartTime = System.currentTimeMillis();
            startScanService();
        }
    }

    private void handleConnect() {
        mHandler.removeMessages(MSG_DO_CONNECT);
        mHandler.removeMessages(MSG_DO_RECONNECT);
        mHandler.removeMessages(MSG_DO_CONNECTING_TIMEOUT);
        mHandler.removeMessages(MSG_CHECK_CONNECTING);
        mHandler.removeMessages(MSG_DO_IDLE);
        LogUtil.v(TAG, "====> handle connect");
        // Skips while a connect is in flight, once notifications are up (STATE_NTF_SUCCESS or
        // later), or at or below STATE_INVALID.
        if (mStatus.getState() == BleCmdServiceManager.STATE_CONNECTING ||
                mStatus.getState() >= BleCmdServiceManager.STATE_NTF_SUCCESS ||
                mStatus.getState() <= BleCmdServiceManager.STATE_INVALID) {
            LogUtil.v(TAG, "Handle connecting ( " + mStatus.toString() + " )");
            return;
        }

        //validate device and candidate list, then call system api
        if (mDevice != null) {
            // A previous device that differs from the target is disconnected before a new one is
            // chosen.
            if (mTargetDevice != mDevice) {
                mBleCmdManager.disconnect();
            }
        }
        // If the target is already mDevice, this goes idle with STATE_LOGIN_IDLE. With no
        // candidates at all, it goes idle with STATE_IDLE_CONNECT.
        if (mDevice != null && mDevice == mTargetDevice) {
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_LOGIN_IDLE);
            mHandler.sendMessage(msg);
        } else if (mBleCandidateList.size() == 0) {
            Message message = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_IDLE_CONNECT);
            mHandler.sendMessage(message);
        } else {
            // Takes the first candidate, but prefers one whose address equals mDeviceAddress.
            synchronized (mLockBleCandidateList) {
                mDevice = mBleCandidateList.get(0).getDevice();
                for (WearableDevice device : mBleCandidateList) {
                    if (device.getDevice().getAddress().equals(mDeviceAddress)) {
                        mDevice = device.getDevice();
                        break;
                    }
                }
            }
            if (null != mDevice) {
                mStatus.setState(BleCmdServiceManager.STATE_CONNECTING);
                LogUtil.i(TAG, "====> Connecting: " + mDevice.getAddress());
                startStopScanService();
                // autoConnect stays false unless scan-connect is off and a tracker exists. Even
                // then it is true only for the target device or for a device with any system bond,
                // because && binds tighter than ||.
                boolean autoConnect = false;
                if (!mNeedScanConnect && Tracker.hasTracker(this)) {
                    if (mTargetDevice != null && mDevice.equals(mTargetDevice) || mDevice.getBondState() != BluetoothDevice.BOND_NONE) {
                        autoConnect = true;
                    }
                }

                boolean status = mBleCmdManager.connect(getApplicationContext(), mDevice, autoConnect);
                mConnectingTime = System.currentTimeMillis();
                LogUtil.i(TAG, "[connectTime]" + "Found->Connecting:" + (mConnectingTime - mScanFoundTime));
                mHandler.removeMessages(MSG_DO_RECONNECT);
                mHandler.removeMessages(MSG_DO_CONNECTING_TIMEOUT);
                mHandler.removeMessages(MSG_POWER_AWAKE_RELEASE);
                mDoConnectingTime =  SystemClock.elapsedRealtime();
                // If connect started, MSG_CHECK_CONNECTING and an alarm both come due after 20 s.
                // The alarm, timed on elapsed real time, still comes due when the device has
                // slept. If connect failed outright, MSG_DO_CONNECTING_TIMEOUT retries after 20 s.
                // Either way the wake-lock release is set 60 s out.
                if(status) {
                    sendEmptyMessageDelayed(MSG_CHECK_CONNECTING, DO_CONNECTING_TIMEOUT);
                    sendAlarmManager(DO_CONNECTING_TIMEOUT);
                    LogUtil.i(TAG, "It will do MSG_CHECK_CONNECTING after " + DO_CONNECTING_TIMEOUT+" mConnectingCount="+mConnectingCount);
                    sendEmptyMessageDelayed(MSG_POWER_AWAKE_RELEASE, 60000);
                }else {
                    LogUtil.i(TAG, "It will do MSG_DO_CONNECTING_TIMEOUT after " + DO_CONNECTING_TIMEOUT);
                    sendEmptyMessageDelayed(MSG_DO_CONNECTING_TIMEOUT, DO_CONNECTING_TIMEOUT);
                    sendEmptyMessageDelayed(MSG_POWER_AWAKE_RELEASE, 60000);
                }

            } else {
                Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_IDLE_CONNECT);
                mHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Runs after onDeviceFound. BleCmdManager reports completion through onNotificationEnabled.
     */
    private void handleEnableNotification() {
        LogUtil.v(TAG, "====> handle enable notification");
        mHandler.removeMessages(MSG_DO_CONNECT);
        mStatus.setState(BleCmdServiceManager.STATE_ENABLE_NTF);

        mBleCmdManager.enableNotification();

    }

    private void handleLogin() {
        LogUtil.v(TAG, "====> handle login ,Status = " + mStatus.toString());

        // Refuses before notifications are up, or while a login or bind is already requested or
        // done, so duplicate MSG_DO_LOGIN messages are ignored.
        if (mStatus.getState() < BleCmdServiceManager.STATE_NTF_SUCCESS ||
                mStatus.getState() == BleCmdServiceManager.STATE_LOGIN ||
                mStatus.getState() == BleCmdServiceManager.STATE_REQ_LOGIN ||
                mStatus.getState() == BleCmdServiceManager.STATE_BINDING ||
                mStatus.getState() == BleCmdServiceManager.STATE_NEED_BIND
                ) {
            LogUtil.i(TAG, "handle login wrong state " + mStatus.getState());
            return;
        }
        userId = CloudURL.USER_ID();

        // The protocol version goes out before the login request. onCheckProtocolVersionCallback
        // stores the answer, and broadcastProtocolVersion reports it once login completes.
        sendAPKVersion();

        mBleCmdManager.setCheckVersionResult(true);
        // Without a tracker, a device that BleCmdServiceManager.isMovebond accepts also gets
        // TASK_CREATE here.
        if (!Tracker.hasTracker(this) && BleCmdServiceManager.isMovebond(mBleCmdManager.getDeviceName()) ) {
            sendBroadcast(new Intent(CoreService.TASK_CREATE));
        }
        mStatus.setState(BleCmdServiceManager.STATE_REQ_LOGIN);
        LogUtil.d(TAG, "mUserName :" + this.mUserName + " userId=" + userId + " Build.DEVICE=" + Build.DEVICE);
        // The login request is queued at priority 0 rather than sent directly, so it waits for
        // both channels to be free. MSG_DO_LOGIN_ERROR follows 20 s later unless a successful
        // reply removes it, and handleLoginError ignores it once the state has left
        // STATE_REQ_LOGIN.
        Runnable login = () -> {
            mBleCmdManager.bindLogin(userId, Build.DEVICE);
            showToast("request Login");
        };

        synchronized (mMutexCommand) {
            if (mCommandQueue != null) {
                mCommandQueue.add(new CommandRunnable(login, 0));
            }
        }

        sendEmptyMessage(MSG_DO_SCHEDULE);

        sendEmptyMessageDelayed(MSG_DO_LOGIN_ERROR, DO_LOGIN_TIMEOUT);
    }

    /**
     * Queues the NFC quick-bind request in the same way. Its answer arrives in
     * onBindQuickBindCallback, and no timeout is posted here.
     */
    private void handleQuickBinding() {
        LogUtil.v(TAG, "====> handle quick binding");
        if (mStatus.getState() < BleCmdServiceManager.STATE_NTF_SUCCESS) {
            LogUtil.v(TAG, "wrong state");
            return;
        }
        mStatus.setState(BleCmdServiceManager.STATE_BINDING);
        Runnable nfcBind = () -> {
            mBleCmdManager.quickBindRequest(userId, BluetoothAdapter.getDefaultAdapter().getName());
            showToast("request NFC Bind");
        };

        synchronized (mMutexCommand) {
            if (mCommandQueue != null) {
                mCommandQueue.add(new CommandRunnable(nfcBind, 0));
            }
        }
        sendEmptyMessage(MSG_DO_SCHEDULE);

    }

    private void handleOnlyDisconnect() {
        // Forgets the watch locally without telling it. The address goes into mRemoveDevice, but
        // no MSG_DO_REMOVE_BOUND is posted here, so the system bond remains and the service keeps
        // running. Without a tracker it only resets.
        LogUtil.i(TAG,"disconnect current device: ====> handle Only Disconnect");
        if(!Tracker.hasTracker(this)) {
            mNeedStop = true;
            doReset(0);
            return;
        }

        mRemoveDevice = Tracker.getTrackerAddress(this);

        doDisconnect(0);
        Tracker.setTracker(getApplicationContext(), "", "");
        SyncSettingsDataPreference.getInstance(getApplicationContext()).setRomVersion("");
        VersionUtil.setRomNeedUpdate(false);
        mNeedStop = true;
        startStopScanService();
        Log.i("nfctest","watch do unbind");
        try {
            Settings.System.putString(getContentResolver(),CONNECTED_WATCH_BT_MAC_ADDRESS,"");
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
    }

        /*
        Unbind, remove track info and unbond from system
        */

    private void handleUnbinding() {
        // Without a tracker, this stops the service or, failing that, resets. When logged in,
        // UNBIND goes to the watch, and either reply removes the system bond and clears the
        // binding. The 8 s MSG_DO_REMOVE_BIND_INFO covers a reply that never arrives, and
        // clearBindInfo cancels whichever copy is still pending.
        LogUtil.i(TAG,"disconnect current device: ====> handle unbinding go to remove track");
        if (!Tracker.hasTracker(this)) {
            mNeedStop = true;
            if (!stopMySelf()) {
                doReset(0);
            }
            return;
        }

        mRemoveDevice = Tracker.getTrackerAddress(this);
        // enable() is evaluated as part of the test. When not logged in, the bond removal and
        // local clearing happen at once without contacting the watch.
        if (mStatus.getState() == BleCmdServiceManager.STATE_LOGIN && BluetoothAdapter.getDefaultAdapter().enable()) {
            //remove track info
            JRDCommandManager.getInstance().sendCommandToTarget(JRDCommand.CMDEnum.UNBIND, BleCommand.makeUnBindCommandBytes(userId, BluetoothAdapter.getDefaultAdapter().getName()), new JRDCommandManager.BlueToothCommonListener() {

                @Override
                public void onSuccess(long requestId, byte[] result) {
                    LogUtil.i(TAG, "UNBIND onSuccess");
                    sendEmptyMessage(MSG_DO_REMOVE_BOUND);
                    // The thread check covers a reply that arrives after the handler thread has
                    // ended, when a posted message would never run. In that case the binding is
                    // cleared on the listener's thread instead.
                    if (mHandler != null && mHandler.getLooper() != null && mHandler.getLooper().getThread()!= null &&
                            mHandler.getLooper().getThread().getState() != Thread.State.TERMINATED) {
                        mHandler.removeMessages(MSG_DO_REMOVE_BIND_INFO);
                        mHandler.sendEmptyMessage(MSG_DO_REMOVE_BIND_INFO);
                    } else {
                        clearBindInfo();
                    }

                }

                @Override
                public void onFailure(long requestId, int errCode) {
                    LogUtil.i(TAG, "UNBIND onFailure:" + errCode);
                    sendEmptyMessage(MSG_DO_REMOVE_BOUND);
                    if (mHandler != null && mHandler.getLooper() != null && mHandler.getLooper().getThread()!= null &&
                            mHandler.getLooper().getThread().getState() != Thread.State.TERMINATED) {
                        mHandler.removeMessages(MSG_DO_REMOVE_BIND_INFO);
                        mHandler.sendEmptyMessage(MSG_DO_REMOVE_BIND_INFO);
                    } else {
                        clearBindInfo();
                    }
                }
            });
            mHandler.sendEmptyMessageDelayed(MSG_DO_REMOVE_BIND_INFO, DO_DISCOVERY_INTERVAL);

        } else {
            LogUtil.v(TAG, "wrong state");
            sendEmptyMessageDelayed(MSG_DO_REMOVE_BOUND, 0);
            doDisconnect(0);
            clearBindInfo();
        }
    }

    private void clearBindInfo() {
        // Cancels the pending fallback first, so each unbind clears the binding once. Then it
        // forgets the tracker, disconnects, removes the system bond 500 ms later, announces
        // delete_success, and after 1 s stops scanning and tries to stop the service.
        mHandler.removeMessages(MSG_DO_REMOVE_BIND_INFO);
        Tracker.setTracker(getApplicationContext(), "", "");
        SyncSettingsDataPreference.getInstance(getApplicationContext()).setRomVersion("");
        VersionUtil.setRomNeedUpdate(false);
        doDisconnect(0);
        sendEmptyMessageDelayed(MSG_DO_REMOVE_BOUND, 500);
        mNeedStop = true;
        sendBroadcast(new Intent("com.cyrero.movebond.models.moveband.renameactivity.delete_success"));
        mHandler.postDelayed(() -> {
            startStopScanService();
            stopMySelf();
        }, 1000);
        Log.i("nfctest","watch do unbind");
        try {
            Settings.System.putString(getContentResolver(),CONNECTED_WATCH_BT_MAC_ADDRESS,"");
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * Sent straight through BleCmdManager.sendCommand rather than the queue. A delivered command
     * moves to STATE_BINDSENDED unless login already happened. A failed one sets
     * STATE_IDLE_BINDING directly, without handleIdle's teardown. The bind result itself arrives
     * in onBindBindCallback.
     */
    private void handleBinding() {
        LogUtil.i(BleCmdService.TAG, "====> handle binding");
        if (mStatus.getState() < BleCmdServiceManager.STATE_NTF_SUCCESS ||
                mStatus.getState() == BleCmdServiceManager.STATE_BINDING ||
                mStatus.getState() == BleCmdServiceManager.STATE_LOGIN) {
            LogUtil.v(TAG, "wrong state");
            return;
        }
        mStatus.setState(BleCmdServiceManager.STATE_BINDING);
        LogUtil.d(TAG, "handleBinding mUserName:" + mUserName);
        mBleCmdManager.sendCommand(
                CommandKeyEnum.valueOf("BIND"),
                BleCommand.makeBindCommandValue(
                        this.userId
                        , BluetoothAdapter.getDefaultAdapter().
                                getName()),
                new BleCmdManager.BlueToothCommonListener() {

                    @Override
                    public void onSuccess(long requestId, byte[] result) {
                        if (mStatus.getState() != BleCmdServiceManager.STATE_LOGIN) {
                            mStatus.setState(BleCmdServiceManager.STATE_BINDSENDED);
                        }
                    }

                    @Override
                    public void onFailure(long requestId, int errCode) {
                        mStatus.setState(BleCmdServiceManager.STATE_IDLE_BINDING);
                    }
                });
        showToast("request Bind");
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    /**
     * Checks every bonded device against the address. An address with no bond does nothing.
     */
    private void removeBond(String address) {
        final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

        for (BluetoothDevice device : bondedDevices) {
            if (address.equals(device.getAddress())) {
                Log.d(TAG, "BluetoothBond: remove " + device.getName() + " " + device.getAddress());
                removeBond(device);
            }
        }
    }

    /**
     * removeBond is not public API on BluetoothDevice, so it is reached by reflection. Any failure
     * is only printed.
     */
    private void removeBond(BluetoothDevice device) {
        try {
            LogUtil.i(TAG, "removeBond " + device.getAddress());
            Method m = device.getClass().getMethod("removeBond");
            m.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central transition for both success and loss. A target of STATE_LOGIN completes a
     * connection, while any other target tears the link down and picks a follow-up. Asking for the
     * current state again returns at once without side effects.
     */
    private void handleIdle(int target) {
        mHandler.removeMessages(MSG_DO_IDLE);
        if (!mBleSupported) {
            return;
        }
        LogUtil.i(TAG, "========================> handle idle reason: " + BleCmdServiceManager.stateToString(target));
        if (mStatus.getState() == target) {
            return;
        }

        // Login reports the protocol version, clears the reconnect counter, runs onLoginSuccess,
        // and adopts the connected device as the target and address. The bond check below only
        // logs which way it went.
        if (target == BleCmdServiceManager.STATE_LOGIN) {
            broadcastProtocolVersion();
            mReconnectCount = 0;
            onLoginSuccess();

            mDevice = mBleCmdManager.getDevice();
            if (mDevice != null) {
                mDeviceAddress = mDevice.getAddress();
                mTargetDevice = mDevice;

                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && mBoundEnable && mDevice.getBondState() == BluetoothDevice.BOND_NONE &&
                            BleCmdServiceManager.isMovebond(mBleCmdManager.getDeviceName())) {
                        LogUtil.i(TAG, "BluetoothBond createBond");
                    } else {
                        LogUtil.i(TAG, "BluetoothBond createBond not run ,because "
                                + "mBoundEnable=" + mBoundEnable + ","
                                + mDevice.getBondState()
                                + ", SDK_INT=" + Build.VERSION.SDK_INT
                                + " , Build.DEVICE=" + Build.DEVICE);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "", e);
                }
            }


        } else {

            // Teardown marks both channels busy, so handleSchedule holds off until the next
            // onNotificationEnabled. Then stopAll drops the GATT link.
            setCommandChannelBusy("handleIdle");
            // reset channel busy flag
            mCharChannelBusy = true;

            stopAll();

            mHandler.removeMessages(MSG_DO_RECONNECT);
            mHandler.removeMessages(MSG_DO_CONNECT);
            // The remaining commands run off the handler thread. clearQueue then nulls both
            // queues, so nothing can be queued until the next link.
            new Thread() {
                public void run() {
                    try {
                        runAllCommandRunnable();
                        clearQueue();
                    } catch (Exception e) {
                        LogUtil.w(TAG, "", e);
                    }
                }
            }.start();

            mTargetDevice = null;

            // When a logged-in link is lost, this logs how long it lasted, restarts the disconnect
            // clock and clears both failure counters.
            if (mStatus.getState() == BleCmdServiceManager.STATE_LOGIN) {
                long disconnectTime = System.currentTimeMillis();
                LogUtil.i(TAG, "[connectTime]" + "Disconnected, keep connected :" + (disconnectTime - mConnectLoginTime));
                showConnectTime();
                mDisconnectedTime = disconnectTime;
                mConnectionFail = 0;
                mConnectionError = 0;
            }

            // A lost login with auto reconnect sets STATE_IDLE instead of the target and posts
            // MSG_DO_RECONNECT after 2 s. The early return skips the final setState.
            if (target == BleCmdServiceManager.STATE_LOGIN_IDLE) {
                if (mShouldAutoReconnect) {
                    mStatus.setState(BleCmdServiceManager.STATE_IDLE);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DO_RECONNECT), DO_RECONNECT_DELAY);
                    return;
                } else {
                    LogUtil.i(TAG, "mShouldAutoReconnect is " + mShouldAutoReconnect);
                }
            } else {
                LogUtil.i(TAG, "handleIdle:" + target + " " + mShouldAutoReconnect);
                // For target 5, auto reconnect is forced on. With the login-error flag set, the
                // 12th pass (count above 10 before its increment) turns Bluetooth off. A link
                // stuck between connecting and login with over 10 failures or errors, and over 3
                // minutes since the last drop, retries after 5 s. Otherwise the retry comes after
                // 1 s.
                if (5 == target) {
                    LogUtil.i(TAG, "[connectTime]" + "Disconnected by " + mStatus.toString() + " " + (System.currentTimeMillis() - mConnectingTime) + " " + "mShouldAutoReconnect=" + mShouldAutoReconnect);
                    mShouldAutoReconnect = true;
                    if (mShouldAutoReconnect) {
                        if (mNeedRestartBTCaseByLoginError && mReconnectCount++ > RETRY_MAX) {
                            mNeedRestartBTCaseByLoginError = false;
                            LogUtil.i(TAG, "do BT disable reconnect > RETRY_MAX");
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TURN_OFF_BT_SWITCH), DO_BT_OFF_DELAY);
                            mReconnectCount = 0;
                        } else if (mStatus.getState() >= BleCmdServiceManager.STATE_CONNECTING && mStatus.getState() < BleCmdServiceManager.STATE_LOGIN && (mConnectionFail > 10 || mConnectionError > 10) &&
                                System.currentTimeMillis() - mDisconnectedTime > 180000L) {
                            //long-lasting connection failures, reconnect less often
                            doReconnect(5000);
                        } else {
                            doReconnect(1000);
                        }
                    }
                } else if (7 == target) {
                    mShouldAutoReconnect = false;
                } else if (2 == target) {
                    getBluetoothAdapter();
                    mShouldAutoReconnect = true;
                }

                // With no auto reconnect and no tracker, mNeedStop lets a later stopMySelf end the
                // service.
                if (!mShouldAutoReconnect) {
                    if (!Tracker.hasTracker(this)) {
                        mNeedStop = true;
                    }
                }
            }
        }
        mStatus.setState(target);
    }

    /**
     * Logs once per connection, since it needs a scan start time and zeroes every stage
     * afterwards. Example: connecting at 1000, connected at 1800 and logged in at 2600 give a
     * connect wait of 800 and a total connect time of 1600.
     */
    private void showConnectTime() {
        if (mScanStartTime > 0) {
            String message = String.format(TimeUtil.getDateTime(mScanStartTime) + " %d  %d  %d  %d  %d  %d  %d  %d ",
                    (mScanStartTime - mDisconnectedTime),//Disconnect time
                    (mScanFoundTime - mScanStartTime),//Scan time
                    (mConnectingTime - mScanFoundTime),//Call gatt.connect()
                    (mConnectedTime - mConnectingTime),//Wait connected
                    (mConnectFoundServicesTime - mConnectedTime),//Wait Found Services(uuid)
                    (mConnectLoginTime - mConnectFoundServicesTime),//Wait Login
                    (mConnectLoginTime - mConnectingTime), // Connect time
                    (System.currentTimeMillis() - mConnectLoginTime));//Working time
            mScanStartTime = 0;
            mScanFoundTime = 0;
            mConnectingTime = 0;
            mConnectedTime = 0;
            mConnectFoundServicesTime = 0;
            mConnectLoginTime = 0;
            LogUtil.v(TAG, "[connectTime]" + message);
        }
    }

    private void stopAll() {
        // With the adapter already off, this skips the disconnect and keeps mDevice.
        if (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_OFF) {
            mBleCmdManager.disconnect();
            if (mDevice != null) {
                mDevice = null;
            }
        }
    }

    /**
     * Marks the command channel as taken. commandChannelIdle, or the 5 s
     * MSG_COMMAND_QUEUE_TIMEOUT, frees it.
     */
    @Override
    public void setCommandChannelBusy(String tag) {
        mCommandChannelBusy = true;
        LogUtil.v(TAG, tag + " setCommandChannelBusy");
    }

    /**
     * Sends at most one item per call, in this order: a pending resend, then acks only while the
     * manager awaits resends, else the top-priority command. Sending needs a connected state, both
     * channels free and BleCmdManager.isCanSend(). Otherwise a later attempt is arranged.
     */
    private void handleSchedule() {
        boolean ok = true;
        if (!BleCmdServiceManager.isConnect(mStatus.getState())) {
            LogUtil.v(TAG, "handleScheduleLocked:" + mStatus.toString());
            ok = false;
        }

        // While a channel is busy, one retry after 5 s and that channel's own timeout are posted,
        // each only once. A lost idle callback therefore cannot stall the queue indefinitely.
        if (mCommandChannelBusy || mCharChannelBusy) {
            if (!mHandler.hasMessages(MSG_DO_SCHEDULE)) {
                sendEmptyMessageDelayed(MSG_DO_SCHEDULE, DO_TASK_INTERVAL);
            }

            if (mCommandChannelBusy && !mHandler.hasMessages(MSG_COMMAND_QUEUE_TIMEOUT)) {
                sendEmptyMessageDelayed(MSG_COMMAND_QUEUE_TIMEOUT, DO_TASK_INTERVAL);
            }

            if (mCharChannelBusy && !mHandler.hasMessages(MSG_CHAR_TASK_TIMEOUT)) {
                sendEmptyMessageDelayed(MSG_CHAR_TASK_TIMEOUT, DO_CHAR_TASK_INTERVAL);
            }
            LogUtil.v(TAG, "ChannelBusy " + mCommandChannelBusy + "," + mCharChannelBusy);
            ok = false;
        }


        ok = mBleCmdManager.isCanSend() && ok;

        if (ok) {
            // Once sending is possible, the 3-minute stalled-schedule check is cancelled.
            if (mHandler.hasMessages(MSG_CHECK_SCHEDULE)) {
                mHandler.removeMessages(MSG_CHECK_SCHEDULE);
            }
            try {
                LogUtil.v(TAG, "handleSchedule RESEND_ENABLE :" + RESEND_ENABLE);

                CommandRunnable runnable = null;
                //send back one in the queue if exists
                Integer resendSid = null;
                synchronized (mMutexReSend) {
                    if(mCommandReSendQueue != null && !mCommandReSendQueue.isEmpty()) {
                        resendSid = mCommandReSendQueue.pollFirst();
                    }
                }

                // A resend counts only when doResendPkt accepts it. The comparison uses the value
                // before the increment, so onError fires on the 32nd resend since the last reset
                // and sets the restart flag.
                if(resendSid != null && mBleCmdManager.doResendPkt(resendSid)) {
                    sendEmptyMessageDelayed(MSG_COMMAND_QUEUE_TIMEOUT, DO_TASK_INTERVAL);

                    mResendCount++;
                    if ( mTryResendCount++ > RESEND_MAX) {
                        onError("retry send > RESEND_MAX "+RESEND_MAX, mStatus.getState());
                        mNeedRestartBTCaseByReTrySend = true;
                        mTryResendCount = 0;
                        return;
                    }
                    LogUtil.i(TAG,"[SpeedTrace]"+"[resend]"+"------------------------------------------------>>>" +
                            "do ResendPkt "+String.format("sid = 0x%x",resendSid)+" ,mResendCount="+ mResendCount
                            +" ,mTryResendCount="+mTryResendCount+",mCommandReSendQueue.size() :"+mCommandReSendQueue.size());
                    showToast("[resend]"+String.format("resend Pkt: sid = 0x%x", resendSid));
                    mBleCmdManager.resetCalcSpeedTime();
                    return;
                }

                // if isNeedResend, only acks may be sent
                if(mBleCmdManager.isNeedResend()) {
                    LogUtil.v(TAG, "[resend]isNeedResend!");
                    if (mBleCmdManager.isCanSend()) {
                        LogUtil.v(TAG, "check ack!");
                        synchronized (mMutexCommand) {
                            if (mCommandQueue != null && !mCommandQueue.isEmpty()) {
                                LogUtil.v(TAG, "poll ack mCommandQueue");
                                runnable = pollAckFirst();
                                LogUtil.v(TAG, "mCommandQueue remain Items: " + mCommandQueue.size());
                            }
                        }
                        if(runnable != null) {
                            sendEmptyMessageDelayed(MSG_COMMAND_QUEUE_TIMEOUT, DO_TASK_INTERVAL);
                            setCommandChannelBusy("do mCommandQueue " + runnable.getType());
                            runnable.run();
                            LogUtil.v(TAG, "do ack  mCommandQueue priority:" + runnable.priority + "," + runnable.getType());
                        }
                    }
                    return;
                }

                LogUtil.v(TAG, "send command handleSchedule RESEND_ENABLE :" + RESEND_ENABLE);

                // Normal path: the highest-priority entry runs after the channel is marked busy
                // and a 5 s timeout is set. The idle callback that follows clears both.
                synchronized (mMutexCommand) {
                    if (mCommandQueue != null && !mCommandQueue.isEmpty()) {
                        LogUtil.v(TAG, "poll mCommandQueue");
                        runnable = pollFirst();
                        LogUtil.v(TAG, "mCommandQueue remain Items: " + mCommandQueue.size());
                    }
                }
                if(runnable != null) {
                    sendEmptyMessageDelayed(MSG_COMMAND_QUEUE_TIMEOUT, DO_TASK_INTERVAL);
                    setCommandChannelBusy("do mCommandQueue " + runnable.mType);
                    runnable.run();
                    LogUtil.v(TAG, "do mCommandQueue priority:" + runnable.priority + "," + runnable.getType());
                }

            } catch (Exception e) {
                // On an exception the schedule is posted again at once.
                LogUtil.w(TAG, "handleScheduleLocked Exception:", e);
                sendEmptyMessage(MSG_DO_SCHEDULE);
            }
        } else {
            // If the schedule stays blocked for 3 minutes, MSG_CHECK_SCHEDULE resets the command
            // context and frees the channel.
            if (!mHandler.hasMessages(MSG_CHECK_SCHEDULE)) {
                sendEmptyMessageDelayed(MSG_CHECK_SCHEDULE, MSG_DO_CHECK_SCHEDULE_INTERVAL);
            }
        }
    }

    private CommandRunnable pollAckFirst() {
        return pollFirstByType(CommandRunnable.TYPE_ACK);
    }

    private CommandRunnable pollFirst() {
        return pollFirstByType(CommandRunnable.TYPE_ALL);
    }

    /**
     * Linear scan for the highest priority. The strict < keeps the earliest of equal entries, so
     * ties leave in arrival order, and priorities [0, 2, 2] return index 1. With TYPE_ACK, only
     * ack entries count. Because the search starts at -1, an entry at -1 or lower is never
     * returned.
     */
    private CommandRunnable pollFirstByType(int type) {
        if(mCommandQueue == null) {
            return null;
        }

        int priority = -1;
        int runnableIdx = -1;
        CommandRunnable runnable = null;
        int idx = 0;
        for(CommandRunnable a : mCommandQueue) {
            if(type != CommandRunnable.TYPE_ACK || a.getType() == CommandRunnable.TYPE_ACK) {
                if (priority < a.priority) {
                    priority = a.priority;
                    runnableIdx = idx;
                }
            }
            idx++;
        }

        if(runnableIdx >= 0) {
            runnable = mCommandQueue.get(runnableIdx);
            mCommandQueue.remove(runnableIdx);
        }

        return runnable;
    }

    private void doReconnect(int delay) {
        // Sets STATE_DISCOVERY first. With a tracker, delays above a minute only set an alarm.
        // Shorter delays reset at half the delay and queue discovery at delay plus 100 ms. For
        // example, a delay of 1000 gives a release in 61 s, a reset at 500 ms and discovery at
        // 1100 ms. Without a tracker, discovery starts at once, but only with auto reconnect on
        // and an address known.
        LogUtil.i(TAG, "doReconnect ----------------------------------->start delay="+delay);
        mStatus.setState(BleCmdServiceManager.STATE_DISCOVERY);
        if (Tracker.hasTracker(getApplicationContext())) {

            if(delay > 60000) {
                powerWakeLockAcquire(10);
                sendAlarmManager(delay);
                LogUtil.i(TAG, "doReconnect > 1 min ,so use AlarmManager to connect delay="+delay);
            }else {
                powerWakeLockAcquire(delay/1000 + 1*60);
                // The reset is timed before the discovery because doReset ends in handleIdle,
                // which disconnects. Running it after discovery would tear the new attempt down.
                doReset(delay/2);
                mHandler.postDelayed(() -> {
                    Bundle connectBundle = new Bundle();
                    connectBundle.putString(DISCOVERY_ADDRESS, Tracker.getTrackerAddress(getApplicationContext()));
                    connectBundle.putString(DISCOVERY_NAME, Tracker.getLoginName(getApplicationContext()));
                    connectBundle.putBoolean(DISCOVERY_AUTO, true);
                    //With scan
                    connectBundle.putBoolean(DISCOVERY_AUTO_CONNECT, true);

                    Message osmgDis = mHandler.obtainMessage(MSG_DO_DISCOVERY, connectBundle);
                    mHandler.sendMessageDelayed(osmgDis, DO_DISCOVERY_DELAY);
                }, delay);

            }
        } else {
            LogUtil.i(TAG, "hasTracker none " + mShouldAutoReconnect + " " + mDeviceAddress);
            if (mShouldAutoReconnect && !TextUtils.isEmpty(mDeviceAddress)) {
                Bundle connectBundle = new Bundle();
                connectBundle.putString(DISCOVERY_ADDRESS, mDeviceAddress);
                connectBundle.putString(DISCOVERY_NAME, mUserName);
                connectBundle.putBoolean(DISCOVERY_AUTO, true);
                connectBundle.putInt(DISCOVERY_TIMEOUT, DO_DISCOVERY_TIMEOUT);
                //With scan
                connectBundle.putBoolean(DISCOVERY_AUTO_CONNECT, true);
                mHandler.obtainMessage(MSG_DO_DISCOVERY, connectBundle).sendToTarget();

            }
        }
    }

    /**
     * Posted, so it runs on the handler thread. It turns auto reconnect off, re-registers with
     * BleCmdManager and goes idle with STATE_IDLE_RESET.
     */
    private void doReset(int delay) {
        mHandler.postDelayed(() -> {
            //reset reconnect flag
            mShouldAutoReconnect = false;
            getBluetoothAdapter();
            handleIdle(BleCmdServiceManager.STATE_IDLE_RESET);
        }, delay);
    }

    /**
     * Sets STATE_IDLE_DISCONNECT before handleIdle(STATE_IDLE), so the idle call is not skipped as
     * a repeat of the current state. Afterwards it drops mBluetoothManager so the next discovery
     * fetches it again.
     */
    private void doDisconnect(int delay) {
        mHandler.postDelayed(() -> {
            LogUtil.d(TAG, "====>doDisconnect");
            BleCmdManager.getBleCmdManager().disconnect();
            mStatus.setState(BleCmdServiceManager.STATE_IDLE_DISCONNECT);
            mShouldAutoReconnect = false;
            handleIdle(BleCmdServiceManager.STATE_IDLE);
            clearBluetoothAdapter();
        }, delay);

    }

    /**
     * Like doDisconnect, but it runs inline, aims at STATE_LOGIN_IDLE and leaves auto reconnect
     * untouched, so handleIdle may schedule a reconnect.
     */
    private void doDisconnectForReconnect() {
        LogUtil.d(TAG, "====>doDisconnectForReconnect");
        BleCmdManager.getBleCmdManager().disconnect();
        mStatus.setState(BleCmdServiceManager.STATE_IDLE_DISCONNECT);
        handleIdle(BleCmdServiceManager.STATE_LOGIN_IDLE);
        clearBluetoothAdapter();
    }

    public void startScanDevice(int miniRssi, int time, boolean autoConnect) {
        // Both the reset and the discovery are posted at delay 0 on the same looper, so the reset
        // runs first. The candidate list is cleared at once, on the caller's thread.
        doReset(0);
        // clear candidate list
        clearBleCandidateList();

        Bundle bundle = new Bundle();
        bundle.putString(DISCOVERY_ADDRESS, "");
        bundle.putString(DISCOVERY_NAME, "");
        bundle.putBoolean(DISCOVERY_BIND, false);
        bundle.putBoolean(DISCOVERY_AUTO, false);
        bundle.putInt(DISCOVERY_RSSI, miniRssi);
        bundle.putInt(DISCOVERY_TIMEOUT, time);

        bundle.putBoolean(DISCOVERY_AUTO_CONNECT, autoConnect);
        Message msg = mHandler.obtainMessage(MSG_DO_DISCOVERY, bundle);
        mHandler.sendMessageDelayed(msg, 0);
    }

    private void handleLoginError() {
        // Acts only while still in STATE_REQ_LOGIN. The counter allows two retries 1 s apart, at
        // counts 0 and 1. The third timeout sets the restart flag and goes idle with
        // STATE_IDLE_ERROR.
        if (mStatus.getState() == BleCmdServiceManager.STATE_REQ_LOGIN) {
            mStatus.setState(BleCmdServiceManager.STATE_LOGIN_TIMEOUT);
            LogUtil.i(TAG, "====>handleLoginError");
            if (mLoginTryCount++ < LoginTryMax) {
                mHandler.removeMessages(MSG_DO_LOGIN);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DO_LOGIN),
                        1000);
            } else {
                mNeedRestartBTCaseByLoginError = true;
                mHandler.removeMessages(MSG_DO_IDLE);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_IDLE_ERROR),
                        1000);
            }
        }

    }

    /**
     * Quietly does nothing when mHandler is null. sendEmptyMessage below has no such check.
     */
    private void sendEmptyMessageDelayed(int what, long delay) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = null;
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    private boolean isBtIssue() {
        // True only when the link is below STATE_CONNECT_SUCCESS, failures or errors exceed 20,
        // more than 30 minutes (1800000 ms) have passed since the last logged-in drop, and a watch
        // is tracked.
        return mStatus.getState() < BleCmdServiceManager.STATE_CONNECT_SUCCESS &&
                (mConnectionFail > 20 || mConnectionError > 20)
                && (System.currentTimeMillis() - mDisconnectedTime) > 1800000L
                && Tracker.hasTracker(this);
    }

    /**
     * A running OTA keeps the link from slowing in checkShouldGoToNormalSpeed and stretches the
     * screen-off release to 900 s.
     */
    public boolean getOtaRunState() {
        return  Constants.OTA_IS_RUNING;
    }

    /**
     * The link is up. Every connect timeout and the alarm are cleared, and the remaining setup
     * gets 50 s through MSG_DO_RECONNECT, which onNotificationEnabled cancels. Resend counters and
     * speed are reset, and speed is rechecked after 60 s. mDevice must be set by handleConnect
     * before this runs.
     */
    @Override
    public void onDeviceConnected() {
        LogUtil.d(TAG, "---------------------------->>>>>>> Device BLE Connected");
        powerWakeLockAcquire();
        mHandler.removeMessages(MSG_DO_IDLE);
        mHandler.removeMessages(MSG_DO_CONNECTING_TIMEOUT);
        mHandler.removeMessages(MSG_CHECK_CONNECTING);
        mHandler.removeMessages(MSG_DO_CONNECT_FAIL);
        mConnectingCount = 0;
        cancelAlarmManager();
        sendEmptyMessageDelayed(MSG_DO_RECONNECT, DO_CONNECT_TIMEOUT);
        mStatus.setState(BleCmdServiceManager.STATE_BLE_CONNECTED);
        mBleCmdManager.setCheckVersionResult(false);
        mSendApkVersionCount = 0;
        mResendCount = 0;
        mTryResendCount = 0;
        mCurrentBleSpeed = NORMAL_SPEED;
        mHandler.removeMessages(MSG_DO_CHECK_BLE_SPEED_MODE);
        sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, 60000);
        mConnectedTime = System.currentTimeMillis();
        LogUtil.i(TAG, "[connectTime]" + "Connected time:" + (mConnectedTime - mConnectingTime));

        Intent intent = new Intent(BleSyncCloudReceiver.ACTION_BLUETOOTH_CONNECT_STATE_CHANGE);
        intent.putExtra(BleSyncCloudReceiver.LBE_CONNECT_STATE, 2);
        intent.putExtra(BleSyncCloudReceiver.LBE_BLUETOOEH_DEVICE_ADDRESS, mDevice.getAddress());
        intent.putExtra(BleSyncCloudReceiver.LBE_BLUETOOEH_DEVICE_NAME, mDevice.getName());
        // aimed at this app: since API 26 an implicit broadcast doesn't reach its manifest receiver
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Services were found. Enabling notifications is posted rather than run inline, so it happens
     * on the handler thread.
     */
    @Override
    public void onDeviceFound() {
        LogUtil.d(TAG, "---------------------------->>>>>>> Device Services(uuid) Found");
        mStatus.setState(BleCmdServiceManager.STATE_FOUND_SERVICES);
        mHandler.sendEmptyMessage(MSG_DO_ENABLE_NTF);
        mConnectFoundServicesTime = System.currentTimeMillis();
        LogUtil.i(TAG, "[connectTime]" + "FoundServices time:" + (mConnectFoundServicesTime - mConnectedTime));
    }

    /**
     * Fresh queues are created here, so commands appended before this point were dropped. Login is
     * posted 10 ms later. If mNEED_LOGIN were false, a login would instead be reported at once
     * with status -1.
     */
    @Override
    public void onNotificationEnabled() {
        LogUtil.i(TAG, "---------------------------------->>>> onNotificationEnabled");
        mHandler.removeMessages(MSG_DO_CONNECT);
        mHandler.removeMessages(MSG_DO_RECONNECT);
        // ready to send packet
        mCommandChannelBusy = false;
        mCharChannelBusy = false;
        mCommandQueue = new ArrayList<CommandRunnable>();
        mCommandReSendQueue = new ArrayDeque<>();
        mStatus.setState(BleCmdServiceManager.STATE_NTF_SUCCESS);
        // do login
        mLoginTryCount = 0;
        mConnectedReason = -1;
        if (mNEED_LOGIN) {
            mHandler.removeMessages(MSG_DO_LOGIN);
            sendEmptyMessageDelayed(MSG_DO_LOGIN, DO_LOGIN_DELAY);
        } else {
            LogUtil.i(TAG, "NEED_LOGIN flag:" + NEED_LOGIN + "," + mNEED_LOGIN);
            //skip login
            onBindLoginCallback(0, true, -1);
        }
    }

    @Override
    public void onSendCommandChannelIdle() {
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    /**
     * Only logs the message; nothing is shown on screen.
     */
    @Override
    public void showToast(String msg) {
        LogUtil.i(TAG, "[MSG]" + msg);

    }

    /**
     * Acts only after notifications are up, and not during login, a login request or binding. It
     * marks STATE_CONNECT_SUCCESS and asks for a login.
     */
    @Override
    public void onConnected() {
        LogUtil.i(TAG, "[MSG]" + "receive connected message");
        if (mStatus.getState() >= BleCmdServiceManager.STATE_NTF_SUCCESS &&
                mStatus.getState() != BleCmdServiceManager.STATE_LOGIN &&
                mStatus.getState() != BleCmdServiceManager.STATE_REQ_LOGIN &&
                mStatus.getState() != BleCmdServiceManager.STATE_BINDING) {
            mStatus.setState(BleCmdServiceManager.STATE_CONNECT_SUCCESS);
            requestLogin();
        }
    }

    /**
     * Clears the GATT, moves the wake-lock release 600 s out and drains the queues off the thread.
     * Status 133, which the log calls HCI_ERR_CONN_FAILED, is counted; more than 5 turn Bluetooth
     * off after 1 s, and it comes back 3 s later. Status 0 resets the count.
     */
    @Override
    public void onDeviceDisconnected() {
        LogUtil.d(TAG, "---------------------------->>>>>>>   onDeviceDisconnected !!! " + mStatus.toString());
        showToast("==>onDeviceDisconnected");
        BleCmdManager.getBleCmdManager().clearBleGatt();
        powerWakeLockAcquire();
        mHandler.removeMessages(MSG_DO_CONNECT);
        mHandler.removeMessages(MSG_DO_RECONNECT);
        new Thread() {
            public void run() {
                try {
                    runAllCommandRunnable();
                    clearQueue();
                } catch (Exception e) {
                    LogUtil.w(TAG, "", e);
                }
            }
        }.start();
        //Gatt fail to connect, need restart bt ...
        if (mBleCmdManager.getDisconnectState() == 133) {
            mConnectionFail++;
            if (mConnectionFail > 5) {
                LogUtil.e(TAG, "HCI_ERR_CONN_FAILED so will go to restart BT!");
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TURN_OFF_BT_SWITCH), DO_BT_OFF_DELAY);
            }
        } else if (mBleCmdManager.getDisconnectState() == 0) {
            mConnectionFail = 0;
        }
        try {
            // An empty address goes idle with STATE_IDLE_CONNECT after 2 s, a logged-in link with
            // STATE_LOGIN_IDLE after 500 ms, and anything else with STATE_IDLE_ERROR after 2 s. A
            // null address takes the non-empty branch, since "".equals(null) is false.
            if ("".equals(mDeviceAddress)) {
                mHandler.removeMessages(MSG_DO_IDLE);
                Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_IDLE_CONNECT);
                mHandler.sendMessageDelayed(msg, DO_RECONNECT_DELAY);
            } else {
                if (mStatus.getState() == BleCmdServiceManager.STATE_LOGIN) {
                    mHandler.removeMessages(MSG_DO_IDLE);
                    Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_LOGIN_IDLE);
                    mHandler.sendMessageDelayed(msg, 5 * DO_DISCOVERY_DELAY);
                } else {
                    mHandler.removeMessages(MSG_DO_IDLE);
                    Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_IDLE_ERROR);
                    mHandler.sendMessageDelayed(msg, DO_RECONNECT_DELAY);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "onDeviceDisconnected", e);
        }

        removeNotification(INFORMATION_NOTIFICATION);
    }

    private void sendAPKVersion() {
        // Sends the four fixed bytes with no listener, so a failed send is not reported here.
        byte[] version = {1, 0, 0, 0};
        JRDCommandManager.getInstance().sendCommandToTarget(JRDCommand.CMDEnum.BIND_CHECK_PROTOCOL_VERSION, version, null);
    }

    /**
     * Replaces any earlier alarm. ELAPSED_REALTIME counts sleep time but does not wake the device.
     * When due, ACTION_ALARM_TIMER reaches the Receiver, which treats it like screen on. Request
     * code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent.
     */
    private void sendAlarmManager(int delay) {
        cancelAlarmManager();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(BluetoothState.ACTION_ALARM_TIMER);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pendingIntent);
        mAlarmManagerPendIntent = pendingIntent;
    }

    private void cancelAlarmManager() {
        if (mAlarmManagerPendIntent != null) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(mAlarmManagerPendIntent);
            mAlarmManagerPendIntent = null;
        }
    }

    /**
     * Called from handleIdle on the way to STATE_LOGIN. It syncs the watch time, clears the login
     * restart flag and the NFC flag, and moves the wake-lock release 120 s out.
     */
    @Override
    public void onLoginSuccess() {
        sendEmptyMessage(MSG_SET_TIME);
        mNeedRestartBTCaseByLoginError = false;
        mNeedRemoveBoundCount = 0;
        mDoNfcBind = false;
        sendEmptyMessageDelayed(MSG_UPDATE_TASK, 1000);
        mConnectLoginTime = System.currentTimeMillis();
        LogUtil.i(TAG, "[connectTime]" + "Login time:" + (mConnectLoginTime - mConnectFoundServicesTime));
        LogUtil.i(TAG, "[connectTime]" + "All connect time:" + (mConnectLoginTime - mConnectingTime));
        mHandler.removeMessages(MSG_POWER_AWAKE_RELEASE);
        sendEmptyMessageDelayed(MSG_POWER_AWAKE_RELEASE, 120000);
    }

    /**
     * Each error counts toward mConnectionError. From a logged-in state it drops to
     * STATE_LOGIN_IDLE after 500 ms, which permits an auto reconnect; otherwise it goes to
     * STATE_IDLE_ERROR.
     */
    @Override
    public void onError(String errMsg, int status) {
        LogUtil.i(TAG, "====> on error: " + errMsg + "; errorCode:" + status + " " + mConnectionError);
        mConnectionError++;
        if(mStatus.getState() == BleCmdServiceManager.STATE_LOGIN || mStatus.getState() == BleCmdServiceManager.STATE_LOGIN_IDLE) {
            LogUtil.v(TAG, "====> on error: change from " + "STATE_LOGIN to " + "STATE_LOGIN_IDLE");
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_LOGIN_IDLE);
            mHandler.sendMessageDelayed(msg, DO_IDLE_DELAY);
        } else {
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_IDLE_ERROR);
            mHandler.sendMessageDelayed(msg, DO_IDLE_DELAY);
        }

    }

    /**
     * delay is in seconds. The pending release is replaced with one delay × 1000 ms out, or 60 s
     * when delay is 0 or less, so 120 gives 120000 ms. The lock's held state is only logged here.
     */
    private void powerWakeLockAcquire(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_POWER_AWAKE_RELEASE);
        }
        sendEmptyMessageDelayed(MSG_POWER_AWAKE_RELEASE, delay > 0 ? delay * 1000 : 60000L);
        try {
            if (!mWakeLock.isHeld()) {
                LogUtil.i(TAG, "mWakeLock.acquire()");
            } else {
                LogUtil.i(TAG, "mWakeLock.isHeld() = " + mWakeLock.isHeld());
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "powerWakeLockAcquire " + e.toString(), e);
        }
    }

    /**
     * Default of 600 s, so the release comes 10 minutes out.
     */
    private void powerWakeLockAcquire() {
        powerWakeLockAcquire(600);
    }

    @Override
    public void onRssiChange(int rssi) {
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_INFO);
        intent.putExtra("extra.ble.rssi", rssi);
        sendBroadcast(intent);
    }

    /**
     * Speed samples reach other components only while mSpeedTest is on.
     */
    @Override
    public void onSendSuccess(float speed, long total, long delta) {
        if (mSpeedTest) {
            Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_INFO);
            intent.putExtra("extra.ble.speed", speed);
            sendBroadcast(intent);
        }
    }

    @Override
    public void setHighSpeed() {
        sendEmptyMessageDelayed(MSG_CHANGE_SPEED_HIGH, 0);
    }

    /**
     * While logged in, speed is rechecked after 60 s so the link can drop back once allowed.
     */
    public void doSetHighSpeed() {
        mBleCmdManager.OpenHighSpeedModeBluetoothGatt(true);
        mCurrentBleSpeed = HIGH_SPEED;
        Log.v(TAG, "[SpeedMode]==>setHighSpeed :" + mStatus.toString());
        if (mStatus.getState() == BleCmdServiceManager.STATE_LOGIN) {
            sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, 60000);
        }
    }

    /**
     * With the app in front, the high-speed GATT mode stays on but NORMAL_SPEED is recorded;
     * otherwise low-speed mode is chosen. While logged in and not yet allowed to slow, this
     * rechecks in 30 s.
     */
    @Override
    public synchronized void setLowSpeed() {
        if (AppManager.isAppInResumeStatus()) {
            mBleCmdManager.OpenHighSpeedModeBluetoothGatt(true);
            mCurrentBleSpeed = NORMAL_SPEED;
        } else {
            mBleCmdManager.OpenHighSpeedModeBluetoothGatt(false);
            mCurrentBleSpeed = LOW_SPEED;
        }

        Log.v(TAG, "[SpeedMode] ==>setLowSpeedMode " + mStatus.toString());
        if (mStatus.getState() == BleCmdServiceManager.STATE_LOGIN && !checkShouldGoToNormalSpeed()) {
            //check Screen continuously
            sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, 30000);
            return;
        }

    }

    /**
     * Clears the counters and flags that lead to a Bluetooth restart.
     */
    @Override
    public void setBtOk() {
        // reset count
        mReconnectCount = 0;
        mTryResendCount = 0;
        mNeedRestartBTCaseByReTrySend = false;
        mNeedRestartBTCaseByLoginError = false;
    }

    /**
     * A running OTA always returns false. Otherwise screen off returns true, the app in front
     * returns false, and anything else returns true. For example, screen on with the app
     * backgrounded gives true.
     */
    public boolean checkShouldGoToNormalSpeed() {

        if (getOtaRunState()) {
            LogUtil.i(TAG, "checkShouldGoToNormalSpeedMode(false):ota is running");
            return false;
        }

        if (mScreenState == OFF) {
            LogUtil.i(TAG, "checkShouldGoToNormalSpeedMode(true):Screen is OFF");
            return true;
        }
        if (AppManager.isAppInResumeStatus()) {
            LogUtil.i(TAG, "checkShouldGoToNormalSpeedMode(false):Activity is Foreground");
            return false;
        }
        LogUtil.i(TAG, "checkShouldGoToNormalSpeedMode(true)");
        return true;
    }

    @Override
    public synchronized void onSetSpeedRsp(boolean speed) {
    }

    @Override
    public void onCommonCmdCallback(long requestId, int keyId) {
        LogUtil.w(TAG, "onCommonCmdCallback:" + requestId + "," + keyId);
    }

    /**
     * Acknowledges each common notification with the sid derived from its model and key.
     */
    @Override
    public void onCommonAckCallback(long requestId, int model, int key, byte[] data) {
        LogUtil.w(TAG, "onCommonCmdCallback:--" + "modelId:" + model + ",keyId:" + key);
        mBleCmdManager.doAck(BleCommand.getCurrentSid(model, key), 0, 0, model, key);
    }

    /**
     * Byte 0 is skipped. The text is the run of positive bytes from index 1 up to the first zero
     * or negative byte; bytes 0x80 and up are negative in Java. So {9,'A','B',0,'C'} gives "AB".
     * Data of length 0 or 1 changes nothing, and an empty run stores "".
     */
    @Override
    public void onGetCUREFDataCallback(long requestId, byte[] data) {
        LogUtil.dumpHexWrite(TAG + " CUREFData", data);
        if (data != null && data.length > 1) {
            int curefLen = 0;
            for (int i = 1; i < data.length; i++) {
                if (data[i] > 0) {
                    curefLen++;
                } else {
                    break;
                }
            }

            String curef = "";
            if (curefLen > 0) {
                //ascii
                curef = new String(data, 1, curefLen, Charset.forName("US-ASCII"));
            }
            SyncSettingsDataPreference.getInstance(this).setRomCUREFData(curef);
            LogUtil.i(TAG, "CUREFData:" + curef + " ,len = " + curefLen);
        }
    }

    /**
     * Success records reason 2, saves the tracker when the device is known, goes to STATE_LOGIN at
     * once and runs the schedule. Failure goes idle with STATE_IDLE_BINDING after 1 s and clears
     * the tracker.
     */
    @Override
    public void onBindQuickBindCallback(long requestId, boolean success) {
        LogUtil.d(TAG, " Quick Bind Callback:" + success);
        if (success) {
            mConnectedReason = 2;
            mDevice = mBleCmdManager.getDevice();
            if (mDevice != null) {
                resistHandingInfo(this);
                LogUtil.i(TAG, "Quick Bind OK ! " + mBleCmdManager.getDeviceName() + ":" + mDevice.getAddress());
            }
        }
        if (success) {
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_LOGIN);
            mHandler.sendMessage(msg);
            sendEmptyMessage(MSG_DO_SCHEDULE);
        } else {
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_IDLE_BINDING);
            mHandler.sendMessageDelayed(msg, 1000);
            resistHandingInfoNull(this);
        }
    }

    /**
     * Same as the quick-bind reply, but with reason 1, the login timeout cancelled, and
     * STATE_LOGIN reached 100 ms later.
     */
    @Override
    public void onBindBindCallback(long requestId, boolean success) {
        LogUtil.d(TAG, " Bind Callback==================:" + success);
        if(success) {
            mConnectedReason = 1;
            mHandler.removeMessages(MSG_DO_LOGIN_ERROR);
            mDevice = mBleCmdManager.getDevice();
            if(mDevice != null) {
                resistHandingInfo(this);
                LogUtil.i(TAG, "Bind OK ==============! " + mBleCmdManager.getDeviceName() + ":" + mDevice.getAddress());
            }
        }

        if(success) {
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_LOGIN);
            mHandler.sendMessageDelayed(msg, DO_DISCOVERY_DELAY);
            sendEmptyMessage(MSG_DO_SCHEDULE);
        } else {
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_IDLE_BINDING);
            mHandler.sendMessageDelayed(msg, 1000);
            resistHandingInfoNull(this);
        }
    }

    public void writeToken() {
        LogUtil.i(TAG, "writeToken start");
        // Sends the account uid bytes, in the platform default charset, to the watch.
        // onGetTokenCallback later compares what the watch returns with the same uid.
        byte[] token_bytes = AccountModel.getInstance().getCurrentAccount().getUid().getBytes();

        JRDCommandManager.getInstance().sendCommandToTarget(JRDCommand.CMDEnum.WRITETOKEN,
                token_bytes, new JRDCommandManager.BlueToothCommonListener() {

                    @Override
                    public void onSuccess(long requestId, byte[] result) {
                        LogUtil.i(TAG, "writeToken onSuccess");
                    }

                    @Override
                    public void onFailure(long requestId, int errCode) {
                        LogUtil.i(TAG, "writeToken onFailure:" + errCode);
                    }
                });
    }

    /**
     * Success with status 0 checks the watch's token first, while any other success status logs in
     * directly. Failure binds when auto bind, NFC bind or status 2 calls for it. Otherwise it
     * fails the login, stops auto reconnect and clears the tracker 2 s later.
     */
    @Override
    public void onBindLoginCallback(long requestId, boolean success, int status) {
        LogUtil.d(TAG, "Login Callback entered:" + success + " code:" + status);
        if (success) {
            LogUtil.i(TAG, "-------------------------------->>>>>Login Success");
            if (status == 0) {
                readToken();
            } else {
                mConnectedReason = 0;
                mHandler.removeMessages(MSG_DO_LOGIN_ERROR);
                mDevice = mBleCmdManager.getDevice();
                if (mDevice != null) {
                    resistHandingInfo(this);
                }

                LogUtil.i(TAG, "Login OK " + (mDevice != null ? mDevice.getAddress() : null) + " " + mBleCmdManager.getDeviceName());
                Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_LOGIN);
                mHandler.sendMessage(msg);
                sendEmptyMessage(MSG_DO_SCHEDULE);
            }
        } else {
            LogUtil.i(TAG, "mAutoBind:" + mAutoBind + " mQuckNfcBind:" + mQuickNfcBind + " code:" + status);
            // Clients hear onStartBinding only when mDevice is known.
            if (mAutoBind || mQuickNfcBind  || status == 2) {
                synchronized (mMutexCallback) {
                    int count = mCmdCallbacks.beginBroadcast();
                    for (int i = 0; i < count; i++) {
                        try {
                            if (mDevice != null) {
                                mCmdCallbacks.getBroadcastItem(i).onStartBinding(mDevice.getAddress());
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            LogUtil.w(TAG, "", e);
                        }
                    }
                    mCmdCallbacks.finishBroadcast();
                }
                // NFC posts the quick bind and sets STATE_QUICK_BIND. The early return also skips
                // clearing mAutoBind.
                if (mQuickNfcBind) {
                    mHandler.sendEmptyMessage(MSG_DO_QUICK_BINDING);
                    mStatus.setState(BleCmdServiceManager.STATE_QUICK_BIND);
                    return;
                } else {
                    // Otherwise a bind is posted 500 ms out, unless one is already running or
                    // sent.
                    if ((mStatus.getState() == BleCmdServiceManager.STATE_BINDING
                            || mStatus.getState() == BleCmdServiceManager.STATE_BINDSENDED)) {
                        // binding already in progress or done
                    } else {
                        Message m = mHandler.obtainMessage(MSG_DO_BINDING);
                        mHandler.sendMessageDelayed(m, DO_IDLE_DELAY);
                        mStatus.setState(BleCmdServiceManager.STATE_NEED_BIND);
                    }
                }
            } else {
                mShouldAutoReconnect = false;
                Message message = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_IDLE_LOGIN_FAILED);
                mHandler.sendMessage(message);
                mHandler.postDelayed(() -> resistHandingInfoNull(this), 2000);
            }
        }

        mAutoBind = false;
    }

    /**
     * Asks the watch for its token, which arrives in onGetTokenCallback. If no reply comes within
     * 5 s, HANDLER_WHAT_CONTINUE_CONNECTBIND handles the missing reply as a null token.
     */
    public void readToken() {
        JRDCommandManager.getInstance().sendCommandToTarget(JRDCommand.CMDEnum.READTOKEN, null, new JRDCommandManager.BlueToothCommonListener() {

            @Override
            public void onSuccess(long requestId, byte[] result) {
                LogUtil.i(TAG, "readToken onSuccess");
            }

            @Override
            public void onFailure(long requestId, int errCode) {
                LogUtil.i(TAG, "readToken onFailure:" + errCode);
            }
        });
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_CONTINUE_CONNECTBIND, 5000);
    }

    /**
     * Completes login the same way as onBindLoginCallback's direct path: reason 0, cancel the
     * login timeout, save the tracker, go to STATE_LOGIN and run the schedule.
     */
    public void continueConnect(){
        mConnectedReason = 0;
        mHandler.removeMessages(MSG_DO_LOGIN_ERROR);
        mDevice = mBleCmdManager.getDevice();
        if (mDevice != null) {
            resistHandingInfo(this);
        }

        LogUtil.i(TAG, "Login OK " + (mDevice != null ? mDevice.getAddress() : null) + " " + mBleCmdManager.getDeviceName());
        Message msg = mHandler.obtainMessage(MSG_DO_IDLE, BleCmdServiceManager.STATE_LOGIN);
        mHandler.sendMessage(msg);
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    @Override
    public void onCheckProtocolVersionCallback(int version) {
        LogUtil.d(TAG, " onCheckProtocolVersionCallback version" + version);
        Tracker.setProtocolVersionCheck(this, version);
    }

    /**
     * A token equal to the account uid continues at once. A different token asks the server to
     * delete the device by that token; error id 0 continues, and any other result or error also
     * deletes the binding and then continues. A null token deletes the binding and continues.
     * Bytes decode with the platform default charset.
     */
    @Override
    public void onGetTokenCallback(byte[] result) {
        mHandler.removeMessages(HANDLER_WHAT_CONTINUE_CONNECTBIND);
        if(result != null){
            LogUtil.i(TAG,"readToken: token received, len="+ result.length);
            String token = new String(result);
            Device device = new Device();
            device.setDevice_id(CloudURL.DEVICE_ID());
            if(AccountModel.getInstance().getCurrentAccount().getUid().equals(token)){
                continueConnect();
            }
            else{
                DeviceModel.getInstance().deleteDeviceByToken(device, token, new DefaultSubscriber<NetStatus>(){
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        LogUtil.i(TAG,"readToken: delete_onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtil.i(TAG,"readToken: delete_onError");
                        Device device = new Device();
                        device.setDevice_id(CloudURL.DEVICE_ID());
                        DeviceModel.getInstance().deleteDeviceBinded(device, new DefaultSubscriber());
                        continueConnect();
                    }

                    @Override
                    public void onNext(NetStatus netStatus) {
                        super.onNext(netStatus);
                        LogUtil.i(TAG,"readToken: delete_onNext:"+netStatus.getError_id());
                        if (netStatus.getError_id()==0){
                            continueConnect();
                        }else{
                            Device device = new Device();
                            device.setDevice_id(CloudURL.DEVICE_ID());
                            DeviceModel.getInstance().deleteDeviceBinded(device, new DefaultSubscriber());
                            continueConnect();
                        }
                    }
                });
            }
        }else{
            LogUtil.i(TAG,"readToken: token= null");
            Device device = new Device();
            device.setDevice_id(CloudURL.DEVICE_ID());
            DeviceModel.getInstance().deleteDeviceBinded(device, new DefaultSubscriber());
            continueConnect();
        }
    }

    private void broadcastProtocolVersion() {
        // Version 1 sends nothing. A higher version sends true, and anything lower, including 0,
        // sends false.
        int apkVersion = Tracker.getProtocolVersionCheck(this);
        if (apkVersion != 1) {
            Intent intent = new Intent(Constants.ACTION_APP_VERSION_NOT_MATCH);
            if (apkVersion > 1) {
                intent.putExtra("EVENT_APP_VERSION_NOT_MATCH", true);
            } else {
                intent.putExtra("EVENT_APP_VERSION_NOT_MATCH", false);
            }
            sendBroadcast(intent);
        }
        LogUtil.i(TAG, "onGetProtocolVersionCallback apkVersion =" + apkVersion);
    }

    @Override
    public void addReSendQueue(int sid) {
        synchronized (mMutexReSend) {
            LogUtil.d(TAG, "-------------------------------------------->addReSendQueue:" + String.format("sid = 0x%x", sid));
            if (mCommandReSendQueue != null) {
                mCommandReSendQueue.add(sid);
            }
        }
    }

    /**
     * Unlike sendEmptyMessageDelayed, this does not check mHandler for null.
     */
    private void sendEmptyMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    /**
     * mDevice is nulled at once. The disconnect is posted, and scanning stops 500 ms later, after
     * it.
     */
    private void disconnectAndClearGatt() {
        LogUtil.d(TAG, "disconnectAndClearGatt go to disconnect gatt==============>");
        mDevice = null;
        doDisconnect(0);
        mHandler.postDelayed(this::startStopScanService, 500);
    }

    private void removeNotification(int id) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    /**
     * Needs mDevice set. An empty name from BleCmdManager falls back to the name stored for this
     * address, and then the tracker, device and name are saved.
     */
    private void resistHandingInfo(Context context) {
        String deviceName = mBleCmdManager.getDeviceName();
        if (deviceName == null || "".equals(deviceName)) {
            deviceName = Tracker.getDeviceNameByAddress(context, deviceName, mDevice.getAddress());
        }
        LogUtil.i(TAG,"resistHandingInfo go to add track"+deviceName+" "+ mBleCmdManager.getDeviceName());
        Tracker.setTracker(context, deviceName, mDevice.getAddress());
        Tracker.saveDevice(context, mDevice);
        Tracker.setDeviceNameByAddress(context, deviceName, mDevice.getAddress());
    }

    /**
     * Announces TASK_DESTROY and forgets the tracked watch without touching the system bond.
     */
    private void resistHandingInfoNull(Context context) {
        LogUtil.i(TAG,"resistHandingInfoNull go to remove track" + mBleCmdManager.getDeviceName());
        sendBroadcast(new Intent(CoreService.TASK_DESTROY));
        Tracker.setTracker(context, "", "");
    }

    /**
     * Runs every entry, highest priority first, while holding mMutexCommand, so appendCommand on
     * other threads waits until the drain ends. An entry that throws is logged and the rest still
     * run.
     */
    private void runAllCommandRunnable() {
        synchronized (mMutexCommand) {
            Log.v(TAG, "==>runAllCommandRunnable " + (mCommandQueue != null ? mCommandQueue.size() : "null"));
            Runnable runnable = pollFirst();
            while (runnable != null) {
                try {
                    runnable.run();
                } catch (Exception e) {
                    LogUtil.w(TAG, "", e);
                }
                runnable = pollFirst();
            }
        }
    }

    /**
     * Runs commandChannelIdle on the calling thread, whereas onCharChannelIdle goes through the
     * handler.
     */
    @Override
    public void onCommandChannelIdle() {
        commandChannelIdle();
    }

    /**
     * Reached from the idle callback, from the 5 s timeout and from MSG_CHECK_SCHEDULE. It cancels
     * the timeout, frees the channel and reschedules.
     */
    private void commandChannelIdle() {
        mHandler.removeMessages(MSG_COMMAND_QUEUE_TIMEOUT);
        if (mCommandChannelBusy) {
            mCommandChannelBusy = false;
            LogUtil.v(TAG, "onCommandChannelIdle :" + mCommandChannelBusy);
        }
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    @Override
    public void onCommandWriteSuccess() {
    }

    @Override
    public void onCharChannelIdle() {
        mHandler.sendEmptyMessage(MSG_CHAR_CHANNEL_IDLE);
    }

    /**
     * The char-channel counterpart, reached from MSG_CHAR_CHANNEL_IDLE and from the 3 s
     * MSG_CHAR_TASK_TIMEOUT.
     */
    private void charChannelIdle() {
        mHandler.removeMessages(MSG_CHAR_TASK_TIMEOUT);
        mCharChannelBusy = false;
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    private void clearCommandQueue() {
        synchronized (mMutexCommand) {
            mCommandQueue.clear();
        }
    }

    /**
     * Both queues are nulled, not just emptied. appendCommand and addReSendQueue then drop entries
     * until onNotificationEnabled creates new ones.
     */
    private void clearQueue() {
        synchronized (mMutexCommand) {
            if (mCommandQueue != null) {
                mCommandQueue.clear();
                mCommandQueue = null;
            }
            if (mCommandReSendQueue != null) {
                mCommandReSendQueue.clear();
                mCommandReSendQueue = null;
            }
        }
    }

    /**
     * Schedules even when the entry was dropped. CommandRunnable raises an ack's priority by one.
     */
    @Override
    public void appendCommand(Runnable runable, int priority, int type) {
        synchronized (mMutexCommand) {
            if (mCommandQueue != null) {
                mCommandQueue.add(new CommandRunnable(runable, priority, type));
                LogUtil.v(TAG, " mCommandQueue add " + ",size=" + mCommandQueue.size() + " ,p=" + priority + " ,type=" + type);
            }
        }

        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    @Override
    public boolean isLogin() {
        return (mStatus.getState() == BleCmdServiceManager.STATE_LOGIN);
    }

    /**
     * Always returns false. The login itself is posted 10 ms out unless one is requested or done,
     * or a bind is needed or running.
     */
    @Override
    public boolean requestLogin() {
        if (mStatus.getState() != BleCmdServiceManager.STATE_REQ_LOGIN && mStatus.getState() != BleCmdServiceManager.STATE_LOGIN
                && mStatus.getState() != BleCmdServiceManager.STATE_NEED_BIND
                && mStatus.getState() != BleCmdServiceManager.STATE_BINDING
                && mStatus.getState() != BleCmdServiceManager.STATE_QUICK_BIND) {
            mHandler.removeMessages(MSG_DO_LOGIN);
            sendEmptyMessageDelayed(MSG_DO_LOGIN, DO_LOGIN_DELAY);
        }
        return false;
    }

    /**
     * Dispatches the command extra, where -1 (the default) is ignored: 0 scan, 1 disconnect, 2
     * connect to an address, 3 bind, 4 NFC rebind, 5 reconnect, 6 unbind, 7 forget locally, 8
     * disconnect for reconnect. Direct calls here run on the main thread, not the handler thread.
     */
    private void handleConnectCommandIntent(Intent intent) {
        int command = intent.getIntExtra("extra.connect.command", -1);
        LogUtil.i(TAG, "command = " + command);
        switch (command) {
            case 0: {
                // Defaults: minimum RSSI -100, scan time 90000 ms, auto connect on.
                int rssi = intent.getIntExtra("extra.connect.command.mini.rssi", -100);
                int time = intent.getIntExtra("extra.connect.command.scan.time", DO_DISCOVERY_TIMEOUT);
                boolean autoConnect = intent.getBooleanExtra("extra.connect.command.scan.auto.connect", true);
                startScanDevice(rssi, time, autoConnect);
            }
            break;

            case 1:
                mHandler.removeMessages(MSG_DO_CONNECT_FAIL);
                doDisconnect(0);
                break;

            case 2: {
                // Ignored while logged in. mNeedStop is cleared first so a pending stop does not
                // end the service under a new connect.
                mNeedStop = false;
                if (mStatus.getState() != BleCmdServiceManager.STATE_LOGIN) {
                    String address = intent.getStringExtra("extra.connect.command.device.address");
                    String userName = intent.getStringExtra("extra.connect.command.user.name");

                    int timeout = intent.getIntExtra("extra.connect.command.scan.time", DO_DISCOVERY_TIMEOUT);

                    mAutoBind = intent.getBooleanExtra("extra.connect.command.auto.bind", false);
                    mNeedReconnect = intent.getBooleanExtra("extra.connect.command.auto.reconnect", false);
                    mNeedScan = intent.getBooleanExtra("extra.connect.command.need.scan", false);
                    // A blank address is reported as a failure after 1 s through
                    // MSG_DO_CONNECT_FAIL.
                    if (TextUtil.isBlank(address)) {
                        mHandler.sendEmptyMessageDelayed(MSG_DO_CONNECT_FAIL, 1000);
                        return;
                    }
                    if (userName == null) {
                        userName = Tracker.getLoginName(getApplicationContext());
                    }

                    LogUtil.v(TAG, "====> do BLE_CONNECT_COMMAND_START_CONNECT address=" + address + " mAutoBind=" + mAutoBind);
                    BluetoothAdapter adapter;
                    adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                    // getRemoteDevice throws on a malformed address, which onReceive's catch logs,
                    // and no connect follows.
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    if (device != null) {
                        synchronized (mLockBleCandidateList) {
                            mBleCandidateList.add(new WearableDevice(device, 0));
                        }
                        mStatus.setState(BleCmdServiceManager.STATE_DISCOVERED);
                    }


                    // The tracker is rewritten only when reconnect was requested and the address
                    // differs from the stored one.
                    if (!Tracker.hasTracker(this) ||
                            !address.equals(Tracker.getTrackerAddress(this))) {
                        if (mNeedReconnect) {
                            Tracker.setTracker(this, userName, address);
                        }
                    }

                    // A candidate with this address that is not gone becomes the target. Without
                    // mNeedScan, the connect is posted 500 ms out.
                    boolean found = false;
                    if (mStatus.getState() == BleCmdServiceManager.STATE_DISCOVERED ||
                            mStatus.getState() == BleCmdServiceManager.STATE_IDLE_DISCOVERY) {
                        synchronized (mLockBleCandidateList) {
                            for (WearableDevice d : mBleCandidateList) {
                                if (d.isGone()) {
                                    continue;
                                }
                                if (address.equals(d.getDevice().getAddress())) {
                                    found = true;
                                    LogUtil.d(TAG, "====> do MSG_DO_CONNECT found mNeedScan=" + mNeedScan);
                                    userId = CloudURL.USER_ID();
                                    mDeviceAddress = address;
                                    mUserName = userName;
                                    mQuickNfcBind = false;
                                    mShouldAutoReconnect = true;
                                    if (!mNeedScan) {
                                        mHandler.sendEmptyMessageDelayed(MSG_DO_CONNECT, DO_LOGIN_DELAY * 50);
                                    }
                                }
                            }
                        }
                    }

                    // Not found, or a scan requested: go idle with STATE_IDLE_DISCOVERY and run
                    // discovery for this address.
                    if (!found || mNeedScan) {
                        LogUtil.d(TAG, "====> do MSG_DO_CONNECT found=" + found + " mNeedScan=" + mNeedScan);
                        handleIdle(BleCmdServiceManager.STATE_IDLE_DISCOVERY);
                        Bundle bundle = new Bundle();
                        bundle.putString(DISCOVERY_ADDRESS, address);
                        bundle.putString(DISCOVERY_NAME, userName);
                        bundle.putBoolean(DISCOVERY_AUTO, true);
                        bundle.putInt(DISCOVERY_TIMEOUT, timeout);
                        bundle.putBoolean(DISCOVERY_AUTO_CONNECT, true);
                        mHandler.obtainMessage(MSG_DO_DISCOVERY, bundle).sendToTarget();
                    }
                    // Without auto reconnect, MSG_DO_CONNECT_FAIL reports failure after 90 s
                    // unless login happened first.
                    if (!mNeedReconnect) {
                        mHandler.removeMessages(MSG_DO_CONNECT_FAIL);
                        mHandler.sendEmptyMessageDelayed(MSG_DO_CONNECT_FAIL, DO_DISCOVERY_TIMEOUT);
                    }
                }
            }
            break;

            case 3:
                mHandler.sendEmptyMessage(MSG_DO_BINDING);
                break;
            case 4: {
                // NFC rebind: mDoNfcBind stops the unbind from ending the service, and discovery
                // with the NFC flag starts 3 s later.
                mDoNfcBind = true;
                sendEmptyMessage(MSG_DO_UNBIND);
                String address = intent.getStringExtra("extra.connect.command.device.address");
                String userName = intent.getStringExtra("extra.connect.command.user.name");
                LogUtil.v(TAG, "Intent NFC_QUICK request login: " + "address=" + address + ", user=" + userName);

                Bundle bundle = new Bundle();
                bundle.putString(DISCOVERY_ADDRESS, address);
                bundle.putString(DISCOVERY_NAME, userName);
                bundle.putBoolean(DISCOVERY_BIND, false);
                bundle.putBoolean(DISCOVERY_NFC_BIND, true);
                bundle.putBoolean(DISCOVERY_AUTO, true);
                bundle.putBoolean(DISCOVERY_AUTO_CONNECT, true);
                Message msg = mHandler.obtainMessage(MSG_DO_DISCOVERY, bundle);
                mHandler.sendMessageDelayed(msg, DO_NFC_PAIR_DELAY);
            }
            break;
            case 5:
                doReconnect(0);
                break;
            case 6:
                // Both set the ROM update reminder. Case 6 then fully unbinds, while case 7 only
                // forgets the watch locally.
                Tracker.setRomUpdateReminder(getApplicationContext());
                sendEmptyMessage(MSG_DO_UNBIND);
                break;

            case 7:
                Tracker.setRomUpdateReminder(getApplicationContext());
                sendEmptyMessage(MSG_DO_ONLY_DISCONNECT);
                break;
            case 8:
                doDisconnectForReconnect();
                break;
            default:
                break;
        }
    }

    /**
     * Registers each action the Receiver handles, one filter per action.
     */
    private void initReceiver() {
        mReceiver = new Receiver(this);
        mReceiver.registerAction(BluetoothState.ACTION_ALARM_TIMER);
        mReceiver.registerAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_SPEED_TEST);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_CONNECT_READ_RSSI);
        mReceiver.registerAction(BluetoothState.ACTION_ACTIVITY_BACKGROUND);
        mReceiver.registerAction(Intent.ACTION_SCREEN_OFF);
        mReceiver.registerAction(Intent.ACTION_SCREEN_ON);
        mReceiver.registerAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_HIGH_SPEED);
        mReceiver.registerAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mReceiver.registerAction(BluetoothState.ACTION_HFP_CHANGE_STATUS);
        mReceiver.registerAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mReceiver.registerAction("com.cyrero.movebond.smartings.data.app.run.status.CHANGE");
        mReceiver.registerAction(Intent.ACTION_SHUTDOWN);
        mReceiver.registerAction(Constants.INTENT_ACTION_WRITE_TOKEN);
        mReceiver.registerAction(Constants.INTENT_ACTION_DEBUG_TEST);

    }

    private boolean stopMySelf() {
        // Stops only when asked and not during an NFC rebind, and each client is told to unbind
        // first. The result tells callers whether to fall back to a reset.
        LogUtil.i(TAG, "==>stopMySelf " + mNeedStop + " " + mDoNfcBind);

        if (mNeedStop && !mDoNfcBind) {
            synchronized (mMutexCallback) {
                int count = mCmdCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        mCmdCallbacks.getBroadcastItem(i).unBindService();
                    } catch (RemoteException e) {
                        LogUtil.w(TAG, "", e);
                    } catch (Exception e) {
                        LogUtil.w(TAG, "", e);
                    }
                }
                mCmdCallbacks.finishBroadcast();
            }
            stopSelf();
            return true;
        }
        return false;
    }

    /**
     * Holds the link state. setState broadcasts only on a real change, and getState reports 0
     * whenever Bluetooth is off.
     */
    class StateManage {
        private int mState = 0;
        private boolean dirty = false;
        private Object mLock = new Object();

        public int getState() {
            // While the adapter is enabled, returns mState unchanged. transferState (the high 16
            // bits when mState exceeds 0x10) only feeds the log, so 0x20000 logs 2 but returns
            // 0x20000. With the adapter off or missing, it returns 0.
            try {
                int transferState;
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    if (mState > 0x10) {
                        transferState = mState >> 16;
                    } else {
                        transferState = mState;
                    }

                    if (DEBUG_VERBOSE) {
                        Log.v(TAG, "getState BleCmdServiceManager mState :" + mState + " -- transferState >> 16 : " + transferState);
                    }
                    return mState;
                }
            } catch (NullPointerException e) {
                Log.w(TAG, "", e);
            }

            if (DEBUG_VERBOSE) {
                Log.v(TAG, "getState BleCmdServiceManager STATE_INVALID :0");
            }
            return 0;
        }

        public void setState(int status) {
            // Once mState is UNKNOWN (-1), it never changes. Broadcasting inside mLock keeps
            // clients receiving states in the order they were set.
            synchronized (mLock) {
                LogUtil.d(TAG, "change mState to " + BleCmdServiceManager.stateToString(status) + " from " + BleCmdServiceManager.stateToString(mState));
                if (UNKNOWN != mState) {
                    if (mState != status) {
                        dirty = true;
                    }
                    mState = status;
                }

                showToast("state = " + this.toString());
                broadcast();
            }
        }

        /**
         * dirty makes a repeated setState with the same value send nothing.
         */
        public void broadcast() {
            if (dirty) {
                broadcastCurrentStatus(mState);
                dirty = false;
            }
        }

        @Override
        public String toString() {
            return BleCmdServiceManager.stateToString(mState);
        }
    }

    /**
     * Queue entry wrapping a Runnable with a priority and a type, plus timing for logs. runTime is
     * static, so each run logs the gap since the previous entry, whichever one it was, started.
     */
    static class CommandRunnable implements Runnable {
        static final public int TYPE_DEFAULT = 0;
        static final public int TYPE_ACK = 1;
        static final public int TYPE_CMD = 2;
        static final public int TYPE_ALL = 3;
        private Runnable runnable;
        private int mType = 0;
        private int priority = 0;
        private long appendTime = System.currentTimeMillis();
        private long beforeTime;
        private long afterTime;
        private static long runTime;

        CommandRunnable(Runnable r, int p) {
            runnable = r;
            priority = p;
            mType = TYPE_DEFAULT;
        }

        CommandRunnable(Runnable r, int p, int type) {
            runnable = r;
            // An ack is raised by one: an ack given 0 becomes 1 and outranks a command given 0.
            if (TYPE_ACK == type) {
                priority = p + 1;
            } else {
                priority = p;
            }
            mType = type;
        }

        public int getType() {
            return mType;
        }

        @Override
        public void run() {
            if (runnable != null) {
                beforeTime = System.currentTimeMillis();
                runnable.run();
                afterTime = System.currentTimeMillis();
                LogUtil.v(TAG, "CommandRunnable: " + mType + ", " + (System.currentTimeMillis() - runTime));
                LogUtil.v(TAG, "appendTime:"+ appendTime +" ;append  to start run() delta time = " + (beforeTime-appendTime));
                LogUtil.v(TAG, "beforeTime:"+ beforeTime + " afterTime:"+afterTime+" Run() delta time = " + (afterTime-beforeTime));
                runTime = beforeTime;
            }
        }

    }

    /**
     * One sighting of a device, with its RSSI and the time it was last seen.
     */
    private class WearableDevice implements Comparable<WearableDevice> {
        private String deviceName;
        private BluetoothDevice mDevice;
        private int mRssi;

        long updateTime;

        final int GONE_TIME = 16000;

        public WearableDevice(BluetoothDevice device, int rssi) {
            mDevice = device;
            mRssi = rssi;
            deviceName = device.getName();
            updateTime = System.currentTimeMillis();
        }

        public void update(BluetoothDevice device, int rssi) {
            mDevice = device;
            mRssi = rssi;
            deviceName = device.getName();
            updateTime = System.currentTimeMillis();
        }

        public boolean isGone() {
            long time = System.currentTimeMillis();
            // Gone after more than 16 s without an update. Exactly 16000 ms still counts as
            // present.
            return GONE_TIME < time - updateTime;
        }

        public BluetoothDevice getDevice() {
            return mDevice;
        }

        public int getRssi() {
            return mRssi;
        }

        public String getName() {
            return deviceName;
        }

        @Override
        public String toString() {
            String info = "";
            info = "DEV name: " + mDevice.getName() + ", address: " + mDevice.getAddress() + ", RSSI: " + mRssi;
            return info;
        }

        // comparator in reverse order
        @Override
        public int compareTo(WearableDevice arg0) {
            // With this at -50 and the other at -70, the result is -20, so the stronger device
            // sorts first. The subtraction cannot overflow at RSSI magnitudes.
            return arg0.getRssi() - this.mRssi;
        }
    }

    /**
     * Handler on the taskHand thread. It returns early without BLE and otherwise takes no action
     * for any message id.
     */
    private class BleTaskHandler extends Handler {
        public BleTaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!mBleSupported) {
                return;
            }

            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    /**
     * Single-threaded dispatcher for the connection state machine. Each case runs while holding
     * mMutex, and exceptions are logged so one failing step does not escape handleMessage.
     */
    private class BleHandler extends Handler {
        public BleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Handled before the BLE check and outside mMutex. The token fallback only applies
            // once notifications are up.
            if (msg.what == HANDLER_WHAT_CONTINUE_CONNECTBIND){
                LogUtil.i(TAG,"readToken:" + "HANDLER_WHAT_CONTINUE_CONNECTBIND");
                if (mStatus.getState() >= BleCmdServiceManager.STATE_NTF_SUCCESS)
                    onGetTokenCallback(null);
            }
            if (!mBleSupported) {
                return;
            }

            LogUtil.v(TAG, "handleMessage " + msg.what);
            synchronized (mMutex) {
                try {
                    switch (msg.what) {
                        case MSG_DO_DISCOVERY:
                            handleDiscovery((Bundle) msg.obj);
                            break;

                        case MSG_DO_CONNECT: {
                            // Connect throttle. With the last connect at 10 s, messages at 12, 13,
                            // 14 and 15 s are each pushed back 1 s, and the one at 16 s runs.
                            if(Math.abs(SystemClock.elapsedRealtime() - mConnectTimestamp) > 1000*5) {
                                handleConnect();
                                mConnectTimestamp = SystemClock.elapsedRealtime();
                            }else {
                                sendEmptyMessageDelayed(MSG_DO_CONNECT, 1000*1);
                            }
                        }
                        break;
                        case MSG_DO_CONNECTING_TIMEOUT:
                        // Connect and setup timeouts share one path: count the attempt, mark
                        // STATE_IDLE_CONNECT, disconnect and reconnect after 1 s.
                        case MSG_DO_RECONNECT: {
                            mConnectingCount++;
                            mStatus.setState(BleCmdServiceManager.STATE_IDLE_CONNECT);
                            LogUtil.i(TAG, "MSG_DO_RECONNECT " + msg.what);
                            mBleCmdManager.disconnect();
                            doReconnect(1000);
                        }
                        break;
                        case MSG_CHECK_CONNECTING:{
                            LogUtil.i(TAG, "MSG_CHECK_CONNECTING " + mStatus.toString());
                            mHandler.removeMessages(MSG_CHECK_CONNECTING);
                            // Still at or below connecting after 20 s: disconnect and reconnect at
                            // once. If the state is idle instead, reconnect after 1 s.
                            if (mStatus.getState() <= BleCmdServiceManager.STATE_CONNECTING) {
                                 if (mBleCmdManager != null) {
                                     mBleCmdManager.disconnect();
                                 }
                                 doReconnect(0);
                            } else if (BleCmdServiceManager.isIdle(mStatus.getState())) {
                                doReconnect(1000);
                            }
                        }
                        break;

                        case MSG_DO_CONNECT_FAIL:
                            // Reports status 0 and resets, unless the link logged in meanwhile.
                            if (mStatus.getState() != BleCmdServiceManager.STATE_LOGIN) {
                                LogUtil.i(TAG, "MSG_DO_CONNECT_FAIL");
                                doReset(0);
                                Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                                intent.putExtra("extra.connect.status", 0);
                                sendBroadcast(intent);
                            }
                            break;

                        case MSG_DO_LOGIN:
                            handleLogin();
                            break;

                        case MSG_DO_BINDING:
                            // Removing queued bind messages first collapses several requests into
                            // one.
                            removeMessages(MSG_DO_BINDING);
                            handleBinding();
                            break;

                        case MSG_DO_ENABLE_NTF:
                            handleEnableNotification();
                            break;

                        case MSG_DO_IDLE:
                            handleIdle((Integer) msg.obj);
                            break;

                        case MSG_DO_LOGIN_ERROR:
                            handleLoginError();
                            break;

                        case MSG_DO_SCHEDULE:
                            handleSchedule();
                            break;

                        case MSG_CHAR_CHANNEL_IDLE:
                        case MSG_CHAR_TASK_TIMEOUT: {
                            charChannelIdle();
                        }
                        break;

                        case MSG_COMMAND_CHANNEL_IDLE:
                        case MSG_COMMAND_QUEUE_TIMEOUT: {
                            commandChannelIdle();
                        }
                        break;

                        case MSG_RESTART_BT_SWITCH: {
                            LogUtil.i(TAG, "==>restart bt switch,enable()");
                            BluetoothAdapter.getDefaultAdapter().enable();
                        }
                        break;

                        case MSG_TURN_OFF_BT_SWITCH: {
                            LogUtil.i(TAG, "==>restart bt switch,disable()");
                            BluetoothAdapter.getDefaultAdapter().disable();
                            // Turning off is followed 3 s later by turning on, which together
                            // restart Bluetooth.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESTART_BT_SWITCH), DO_BT_TURN_ON_DELAY);
                        }
                        break;

                        case MSG_UPDATE_TASK: {
                        }
                        break;

                        case MSG_DO_QUICK_BINDING: {
                            handleQuickBinding();
                        }
                        break;
                        case MSG_DO_CHECK_BLE_SPEED_MODE: {
                            LogUtil.d(TAG, "MSG_DO_CHECK_BLE_SPEED_MODE " + "mCurrentBleSpeed=" + mCurrentBleSpeed);
                            // High speed drops to normal 10 s after it is allowed, otherwise it
                            // rechecks in 30 s. Normal speed moves on after 30 s with the app in
                            // front or 5 s without. Low speed moves only with the app in front.
                            // Since checkShouldGoToNormalSpeed is false whenever the app is in
                            // front with the screen on, those app-in-front branches need the
                            // screen off.
                            if (mCurrentBleSpeed == HIGH_SPEED) {//high speed mode
                                if (checkShouldGoToNormalSpeed()) {
                                    sendEmptyMessageDelayed(MSG_CHANGE_SPEED_NORMAL, 10000);
                                } else {
                                    sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, 30000);
                                }
                            } else if (mCurrentBleSpeed == NORMAL_SPEED) { //normal speed
                                if (checkShouldGoToNormalSpeed()) {
                                    if (AppManager.isAppInResumeStatus()) {
                                        sendEmptyMessageDelayed(MSG_CHANGE_SPEED_NORMAL, 30000);
                                    } else {
                                        sendEmptyMessageDelayed(MSG_CHANGE_SPEED_NORMAL, 5000);
                                    }
                                }


                            } else { //low speed
                                if (checkShouldGoToNormalSpeed()) {
                                    if (AppManager.isAppInResumeStatus()) {
                                        sendEmptyMessageDelayed(MSG_CHANGE_SPEED_NORMAL, 5000);
                                    }
                                }


                            }
                        }
                        break;
                        case MSG_DO_REMOVE_BOUND:
                            if(mRemoveDevice != null) {
                                removeBond(mRemoveDevice);
                                mRemoveDevice = null;
                            }
                            break;
                        case MSG_DO_UNBIND: {
                            handleUnbinding();
                        }
                        break;
                        case MSG_SET_TIME: {

                            // Syncs the watch's time using a fresh SettingsBleEntity.
                            SettingsBleEntity entity = new SettingsBleEntity();

                            SettingsBleModel.getInstance().bleSetTime(entity, new BleDefaultSubscriber());
                        }
                        break;
                        case MSG_CHECK_SCHEDULE: {
                            LogUtil.w(TAG, "DO MSG_CHECK_SCHEDULE ...");
                            // The 3-minute fallback resets BleCmdManager's command context and
                            // frees the command channel.
                            mBleCmdManager.resetCmdContext();
                            commandChannelIdle();
                        }
                        break;
                        case MSG_POWER_AWAKE_RELEASE: {
                            if (mWakeLock.isHeld()) {
                                mWakeLock.release();
                                LogUtil.i(TAG, "mWakeLock.release()");
                            }
                        }
                        break;

                        case MSG_CHANGE_SPEED_HIGH: {
                            // Both speed messages are cleared, so only the latest request takes
                            // effect.
                            mHandler.removeMessages(MSG_CHANGE_SPEED_NORMAL);
                            mHandler.removeMessages(MSG_CHANGE_SPEED_HIGH);
                            doSetHighSpeed();
                        }
                        break;
                        case MSG_CHANGE_SPEED_NORMAL: {
                            mHandler.removeMessages(MSG_CHANGE_SPEED_NORMAL);
                            mHandler.removeMessages(MSG_CHANGE_SPEED_HIGH);
                            setLowSpeed();
                        }
                        break;
                        case MSG_DO_RECONNECT_NOW: {
                            // Only reconnects while below STATE_BLE_CONNECTED. Below API 23 it
                            // also sets mNeedScanConnect.
                            if (mStatus.getState() < BleCmdServiceManager.STATE_BLE_CONNECTED) {
                                if (Build.VERSION.SDK_INT < 23) {
                                    mNeedScanConnect = true;
                                }
                                doReconnect(0);
                            }
                        }
                        break;

                        case MSG_DO_ONLY_DISCONNECT:
                            handleOnlyDisconnect();
                            break;
                        case MSG_DO_REMOVE_BIND_INFO:
                            clearBindInfo();
                            break;
                        default:
                            LogUtil.w(TAG, "BleHandler: unknown MSG " + msg.what);
                            break;
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "BleHandler handleMessage", e);
                }
            }
        }
    }
}
