/*
 * Runs a sticky Android service that owns the BLE task machinery: onCreate starts TaskManager,
 * starts BleCmdService when Tracker reports a device, and schedules a bind to DaemonService on a
 * private HandlerThread. A BroadcastReceiver turns connection-status, task and log or trace
 * broadcasts into TaskManager and DebugUtil calls. The AIDL binder lets clients register
 * IServiceCallback listeners and send commands by CMDEnum ordinal through JRDCommandManager, and
 * each result is broadcast back to every listener. Binding goes through MSG_BIND_SERVICE messages,
 * is debounced to once per second and is repeated after an unexpected daemon disconnect; an hourly
 * runnable asks LogService to collect logs.
 */
package com.cyrero.movebond.ble;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.common.Destroy;
import com.cyrero.movebond.util.DebugUtil;
import com.cyrero.movebond.util.LogService;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.VersionUtil;

public class CoreService extends Service {
    private final static String TAG = "JRDApp/CoreService";
    private static final boolean TRACE_ENABLE = true;
    private static final int MSG_BIND_SERVICE = 1;

    private Context mContext;
    private TaskManager mTaskManager;
    private BleServiceConnection mConnection;
    private Handler mHandler = null;
    /**
     * Lock held around every register, unregister and broadcast on mCmdCallbacks.
     */
    private Object mMutexCallback = new Object();
    private RemoteCallbackList<IServiceCallback> mCmdCallbacks = new RemoteCallbackList<IServiceCallback>();
    public static final String TASK_CREATE = CoreService.class.getName() + ".TASK_CREATE";
    public static final String TASK_DESTROY = CoreService.class.getName() + ".TASK_DESTROY";

    /**
     * Starts only BleCmdService, not this service.
     */
    public static void startSTService(final Context context) {
        BleCmdService.startService(context);
    }

    private HandlerThread mHandlerTaskThread;

    private Runnable mMemeryInfoRunnable;

    /**
     * Fans one send result out to every registered client. beginBroadcast and finishBroadcast must
     * pair, and both run under mMutexCallback so that registration changes cannot interleave with
     * the broadcast. An exception from one client is logged and the loop continues with the next.
     */
    private void onSendCallback(int hash, int command, int status) {
        LogUtil.v(TAG, "onSendCallback " + hash + " " + command + " " + status);
        synchronized (mMutexCallback) {
            int count = mCmdCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    mCmdCallbacks.getBroadcastItem(i).onSendCallback(hash, command, status);
                } catch (RemoteException e) {
                    LogUtil.w(TAG, "", e);
                } catch (Exception e) {
                    LogUtil.w(TAG, "", e);
                }
            }
            mCmdCallbacks.finishBroadcast();
        }
    }

    private final IService.Stub mBinder = new IService.Stub() {

        // Null callbacks are ignored; registration and its result are only logged, and failures
        // never reach the caller.
        public void registerCmdCallback(IServiceCallback cb) throws RemoteException {
            if(cb == null) return;

            synchronized (mMutexCallback) {
                try {
                    boolean result = mCmdCallbacks.register(cb);

                    LogUtil.v(TAG, "registerCmdCallback " + result);
                } catch (Exception e) {
                    LogUtil.w(TAG, "", e);
                }
            }
        }

        public void unregisterCmdCallback(IServiceCallback cb) throws RemoteException {
            if(cb == null) return;

            synchronized (mMutexCallback) {
                try {
                    mCmdCallbacks.unregister(cb);
                } catch (Exception e) {
                    LogUtil.w(TAG, "", e);
                }
            }
        }

        // pID is compared with CMDEnum ordinals, so it depends on the declaration order of the
        // constants. The first match returns JRDCommandManager's result, and an id with no match
        // returns 0 without sending anything. The listener reports status 0 on success or the
        // error code on failure, with the sequence cast to int; hashCode() there is the anonymous
        // listener's own.
        public int sendCommand(int pID, byte[] data) throws RemoteException {
            for(JRDCommand.CMDEnum cmd : JRDCommand.CMDEnum.values()) {
                if(cmd.ordinal() == pID) {
                    return JRDCommandManager.getInstance().sendCommand(cmd, data,
                        new JRDCommandManager.BlueToothCommonListener() {

                            @Override
                            public void onSuccess(long sequence, byte[] data) {
                                onSendCallback(hashCode(), (int) sequence, 0);
                            }

                            @Override
                            public void onFailure(long sequence, int errcode) {
                                onSendCallback(hashCode(), (int) sequence, errcode);
                            }

                        });
                }
            }
            return 0;
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(TAG, "onBind()" + intent);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "onCreate()" + " ApkVersion:" + VersionUtil.getApkVersionName(this)+ " myPid:" + android.os.Process.myPid()
                +" ,SDK_INT:"+android.os.Build.VERSION.SDK_INT);

        mContext = this;
        JRDCommandManager.getInstance().setBleSendLocal();

        mReceiver = new Receiver();

        mHandlerTaskThread = new HandlerThread("JRDApp/CoreService" + "taskHand");
        mHandlerTaskThread.start();
        mHandler = new TaskHandler(mHandlerTaskThread.getLooper());

        mTaskManager = TaskManager.getInstance();
        mTaskManager.create(this);

        if (Tracker.hasTracker(this)) {
            LogUtil.i(TAG, "to start BleCmdService:");
            AndroidOServiceCatch.startService(this, new Intent(this, BleCmdService.class));
        } else {
            LogUtil.i(TAG, "no watch ,do not start service");
        }
        // The first bind attempt runs on the task thread one second after creation.
        sendEmptyMessageDelayed(MSG_BIND_SERVICE, 1000);

        // time starts at 0, so the first run collects logs once the device has been up more than
        // 60 seconds. Runs within a minute of the last collection are skipped.
        mMemeryInfoRunnable = new Runnable() {
            long time = 0;

            @Override
            public void run() {
                if (SystemClock.elapsedRealtime() - time > 60 * 1000) {
                    Intent logintent = new Intent(CoreService.this, LogService.class);
                    logintent.setAction(LogUtil.ACTION_GET_LOG);
                    AndroidOServiceCatch.startService(CoreService.this, logintent);

                    time = SystemClock.elapsedRealtime();
                }
                // removeCallbacks drops every pending copy of this runnable, so the immediate
                // first run also cancels the two-minute post queued below. That leaves a single
                // hourly repost queued.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 1000 * 60 * 60);//every hour
            }
        };
        mHandler.postDelayed(mMemeryInfoRunnable, 0);
        mHandler.postDelayed(mMemeryInfoRunnable, 2 * 60 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.i(TAG, "onStartCommand " + intent + " " + flags + " " + startId);

        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed.
        return CoreService.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unbinding first clears mStatus on the connection, so the disconnect that follows
        // schedules no rebind. Quitting the task thread then discards its pending bind messages
        // and the queued hourly runnable.
        LogUtil.d(TAG, "onDestroy go to mTaskManager destroy");
        unbindService();
        unregisterReceiver(mReceiver);

        if(mHandlerTaskThread != null) {
            mHandlerTaskThread.quit();
        }

        mTaskManager.destroy();
        super.onDestroy();
    }

    /**
     * Both memory callbacks release bitmaps through Destroy before passing the event on to the
     * framework.
     */
    @Override
    public void onTrimMemory(int level) {
        LogUtil.e(TAG, "onTrimMemory ... level:"+level);
        Destroy.recycleBitmaps();
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        LogUtil.e(TAG, "onLowMemory ... ");
        Destroy.recycleBitmaps();
        super.onLowMemory();
    }

    /**
     * Tracks one binding to DaemonService and tells the remote side setStatus(true) on connect and
     * setStatus(false) on stop. mStatus stays true while the binding is wanted; stop and
     * unbindService set it false so that onServiceDisconnected does not rebind.
     */
    class BleServiceConnection implements ServiceConnection {
        boolean mStatus = true;
        IBleDaemonService mService;

        public void stop() {
            try {
                mStatus = false;
                if (mService != null) {
                    mService.setStatus(false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtil.i(TAG, "BleServiceConnection onServiceConnected " + className);
            mService = IBleDaemonService.Stub.asInterface(service);
            try {
                mService.setStatus(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogUtil.i(TAG, "BleServiceConnection onServiceDisconnected " + className);
            mService = null;

            // Only an unexpected disconnect arrives here with mStatus still true; bindService then
            // queues a new attempt one second later.
            if (mStatus) {
                bindService();
            }
        }
    }

    /**
     * Does nothing while mHandler is null, which is the case before onCreate has built the task
     * handler.
     */
    private void sendEmptyMessageDelayed(int what, long delayMillis) {

        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = null;
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    private void bindService() {
        LogUtil.i(TAG, "BleServiceConnection to bindService ...");
        sendEmptyMessageDelayed(MSG_BIND_SERVICE, 1000);
    }


    private long doBindServiceTime = 0;

    private class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_BIND_SERVICE:
                    // Dropping queued duplicates collapses several rebind requests in a row into a
                    // single bind.
                    removeMessages(MSG_BIND_SERVICE);
                    doBindService();
                    break;
                default:
                    LogUtil.w(TAG, "unknown msg " + msg.what);
                    break;
            }

        }
    }

    /**
     * Debounced to one bind per second: a request arriving less than a second after the last bind
     * is requeued one second later, so a request 400 ms after a bind retries at about 1400 ms and
     * then proceeds. Otherwise the daemon is started, any previous connection is unbound and a new
     * BleServiceConnection is bound, so at most one connection is held. Since doBindServiceTime
     * starts at 0, the first call proceeds once uptime exceeds a second.
     */
    private void doBindService() {
        if (Math.abs(SystemClock.elapsedRealtime() - doBindServiceTime) > 1 * 1000) {
            Intent intent = new Intent(this, DaemonService.class);

            AndroidOServiceCatch.startService(this, intent);

            unbindService();

            mConnection = new BleServiceConnection();
            LogUtil.i(TAG, "BleServiceConnection bindService :" + intent);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            doBindServiceTime = SystemClock.elapsedRealtime();
        } else {
            sendEmptyMessageDelayed(MSG_BIND_SERVICE, 1000);
        }
    }

    /**
     * Clears mStatus before unbinding so the connection does not schedule a rebind, then forgets
     * it; does nothing when no connection is held.
     */
    private void unbindService() {
        if (mConnection != null) {
            mConnection.mStatus = false;
            unbindService(mConnection);
            mConnection = null;
        }
    }

    private Receiver mReceiver;

    private class Receiver extends BroadcastReceiver {
        /**
         * Each action gets its own IntentFilter, so this receiver is registered once per action;
         * the single unregisterReceiver in onDestroy removes all of those registrations.
         */
        Receiver() {
            registerAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
            registerAction(BluetoothState.ACTION_ST_SERVICE_ONCREATE);
            registerAction(BluetoothState.ACTION_MTK_SERVICE_ONCREATE);
            registerAction(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
            registerAction("start_trace");
            registerAction("stop_trace");
            registerAction(LogUtil.ACTION_GET_LOG);
            registerAction(LogUtil.ACTION_LOG_CHANGE);
            registerAction(CoreService.TASK_CREATE);
            registerAction(CoreService.TASK_DESTROY);
        }

        public void registerLocalAction(String action) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
        }

        public void registerAction(String action) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            // On Android 13 and later the receiver is registered as not exported, so other apps
            // cannot deliver to it; below that, senders must hold the app's signature permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, intentFilter, ApkConfig.BROADCAST_PERMISSION, null);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " +  action);

            // One try covers every branch, so an exception from TaskManager or DebugUtil is logged
            // instead of leaving onReceive.
            try {
                if (BluetoothState.ACTION_BLE_CONNECT_STATUS.equals(action)) {
                    // A missing status extra reads as -1, which the switch ignores.
                    int status = intent.getIntExtra("extra.connect.status", -1);
                    Log.d(TAG, "EXTRA_BLE_CONNECT_STATUS =" + status);
                    switch (status) {
                    case 1:
                        mTaskManager.onDisconnected();
                        break;
                    case 12:
                        // A missing reason defaults to 16, so the bind-success task runs only when
                        // 13 or 15 is sent explicitly. For status 12, connected is posted to the
                        // task thread in every case.
                        int reason = intent.getIntExtra("extra.connect.reason", 16);
                        Log.d(TAG, "reason: "+reason);
                        if(reason == 13 || reason == 15) {
                            mTaskManager.doBindSuccessTask();
                        }
                        mHandler.post(() -> mTaskManager.connected(mContext));
                        break;
                    default:
                        break;
                    }
                } else if (TASK_CREATE.equals(action)) {
                    mTaskManager.create(CoreService.this);
                } else if (TASK_DESTROY.equals(action)) {
                    mTaskManager.destroy(CoreService.this);
                } else if (BluetoothState.ACTION_BLE_CONNECT_COMMAND.equals(action)) {
                    // connect commands are not handled here
                } else if ("start_trace".equals(action)) {
                    if (TRACE_ENABLE) {
                        DebugUtil.startTrace();
                    }
                } else if ("stop_trace".equals(action)) {
                    if (TRACE_ENABLE) {
                        DebugUtil.stopTrace();
                    }
                } else if (LogUtil.ACTION_GET_LOG.equals(action)) {
                    DebugUtil.getAllStackTraces();
                } else if (LogUtil.ACTION_LOG_CHANGE.equals(action)) {
                    LogUtil.readLogLevel(mContext); 
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e.toString(), e);
            }
        }
    }
}
