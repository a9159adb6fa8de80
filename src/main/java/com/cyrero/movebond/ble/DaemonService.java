/*
 * Keeps a background service running that holds a binding to CoreService and rebinds whenever that
 * connection drops. It also exposes a status flag to other processes through IBleDaemonService.
 * Each bind attempt goes through bindService or bindService2, which allow one attempt per second
 * per target; a call that comes too soon posts a retry message to mHandler, which unbinds and
 * tries again. The shared mStatus flag gates rebinding: clearing it through the binder or a crash
 * broadcast stops reconnects, and the crash path also ends the process a second later. A receiver
 * registered in onCreate handles the crash, log-dump and log-level actions.
 */
package com.cyrero.movebond.ble;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.DebugUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

public class DaemonService extends Service {

    private static final String TAG = "JRDApp/DaemonService";

    private static final int MSG_BIND_COULD = 0x01;
    private static final int MSG_BIND_BLE  = 0x02;

    private static final boolean TRACE_ENABLE = false;

    /**
     * True while reconnects are wanted. BleServiceConnection reads it before rebinding; it is
     * written from binder threads through mBinder and from the receiver on a crash broadcast.
     */
    private boolean mStatus = true;

    /**
     * Time in milliseconds of the last accepted bind attempt for each target. Starting at 0 means
     * the first attempt always passes the one-second check.
     */
    private long mBindCloudServiceUpdateTime = 0;
    private long mBindBLEServiceUpdateTime = 0;

    private Receiver mReceiver;
    private Handler mHandler;
    private ServiceConnection mConnection;
    private CldServiceConnection mConnectionCld;

    /**
     * Returned from onBind. setStatus(false) drops the CoreService binding at once, while
     * setStatus(true) only stores the flag. Calls arrive on binder threads, so the unbind helper
     * is synchronized against the main thread's handler.
     */
    private final IBleDaemonService.Stub mBinder = new IBleDaemonService.Stub() {

        @Override
        public boolean getStatus() throws RemoteException {
            return mStatus;
        }

        @Override
        public void setStatus(boolean status) throws RemoteException {
            mStatus = status;
            if (!mStatus) {
                unbindService();
            }
        }
    };

    private boolean mShow = false;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v(TAG, "onCreate myPid=" + android.os.Process.myPid());

        // Created before the first bind calls below because the throttled branch of bindService
        // and bindService2 posts to it. Each retry unbinds first so the old connection is released
        // before a new one is made, and any exception is logged so that a failed retry does not
        // crash the service.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case MSG_BIND_BLE:
                            unbindService();
                            bindService();
                            break;
                        case MSG_BIND_COULD:
                            unbindService2();
                            bindService2();
                            break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }

            }
        };

        // The same receiver is registered once per action, each with its own filter; the single
        // unregisterReceiver call in onDestroy removes all of them.
        mReceiver = new Receiver(this);
        mReceiver.registerAction(Constants.CRASH_INTENT);
        mReceiver.registerAction("start_trace");
        mReceiver.registerAction("stop_trace");
        mReceiver.registerAction(LogUtil.ACTION_GET_LOG);
        mReceiver.registerAction(LogUtil.ACTION_LOG_CHANGE);
        bindService();
        bindService2();

    }

    @Override
    public void onDestroy () {
        Log.v(TAG, "onDestroy");

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mHandler != null) {
            // Pending retries are dropped so that no bind runs after destruction.
            mHandler.removeMessages(MSG_BIND_BLE);
            mHandler.removeMessages(MSG_BIND_COULD);
        }

        if (mConnection != null) {
            unbindService(mConnection);
            mConnection = null;
        }

        if (mConnectionCld != null) {
            unbindService(mConnectionCld);
            mConnectionCld = null;
        }

        super.onDestroy();
    }

    /**
     * Both unbind helpers clear the field after unbinding, so a repeated call does nothing instead
     * of handing Context.unbindService a connection it no longer knows, which it rejects with an
     * exception.
     */
    private synchronized void unbindService2() {
        if (mConnectionCld != null) {
            unbindService(mConnectionCld);
            mConnectionCld = null;
        }
    }

    private synchronized void unbindService() {
        if (mConnection != null) {
            unbindService(mConnection);
            mConnection = null;
        }
    }

    /**
     * Binds to CoreService only if more than 1000 ms have passed since the last accepted attempt;
     * otherwise it posts MSG_BIND_BLE one second later. Example: last bind at 5000 and a call at
     * 5600 give 600, so a retry runs near 6600, where the interval is 1600 and the bind proceeds.
     * Math.abs keeps the check positive if the clock moves back.
     */
    private synchronized void bindService() {
        long interval = Math.abs(System.currentTimeMillis() - mBindBLEServiceUpdateTime);
        if (interval > 1000) {
            Intent i = new Intent(this, CoreService.class);
            mConnection = new BleServiceConnection();
            Log.i(TAG, "BleServiceConnection bindService :"+i);
            bindService(i, mConnection, Context.BIND_AUTO_CREATE);
            mBindBLEServiceUpdateTime = System.currentTimeMillis();
        } else {
            Log.i(TAG, "Not run BleServiceConnection bindService BleCmdService");
            mHandler.sendEmptyMessageDelayed(MSG_BIND_BLE, 1000);
        }
    }

    /**
     * Same one-second throttle as bindService, with its own timestamp and MSG_BIND_COULD retries;
     * each accepted attempt records the current time.
     */
    private synchronized void bindService2() {
        long interval = Math.abs(System.currentTimeMillis() - mBindCloudServiceUpdateTime);
        if (interval > 1000) {
            mBindCloudServiceUpdateTime = System.currentTimeMillis();
        } else {
            Log.i(TAG, "Not run BleServiceConnection bindService CloudService");
            mHandler.sendEmptyMessageDelayed(MSG_BIND_COULD, 1000);
        }
    }

    /**
     * The system-alert window type lets the dialog appear from a service context with no activity,
     * and disabling cancel leaves OK as the only way to close it.
     */
    private void showAlertDialog() {
        CustomDialog dlg = new CustomDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.apk_crash_tips)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .createIsBind();
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Asks the system to kill this package's background processes, then ends the current process
     * with System.exit.
     */
    private void exit() {
        Log.e(TAG, "exit, myPid=" + android.os.Process.myPid());

        ActivityManager activyMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activyMgr.killBackgroundProcesses(getPackageName());
        System.exit(0);
    }

    class Receiver extends BroadcastReceiver {

        Context mContext;

        public Receiver(Context context) {
            mContext = context;
        }

        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // this app reach it; below that, senders must hold the app's signature permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, filter, ApkConfig.BROADCAST_PERMISSION, null);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "onReceive:" + action);
            if (Constants.CRASH_INTENT.equals(action) && mHandler != null) {

                // Cleared before scheduling exit so that a CoreService disconnect during the
                // one-second delay does not trigger a rebind.
                mStatus = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit();
                    }
                }, 1000);

            } else if ("start_trace".equals(action)) {
                // trace actions are received but not handled
            } else if ("stop_trace".equals(action)) {
                // trace actions are received but not handled
            } else if (LogUtil.ACTION_GET_LOG.equals(action)) {
                DebugUtil.getAllStackTraces();
            } else if (LogUtil.ACTION_LOG_CHANGE.equals(action)) {
                LogUtil.readLogLevel(mContext);
            }
        }

    }

    /**
     * mService holds the interface from asInterface: the object itself when it is in the same
     * process, a proxy otherwise. It is cleared on disconnect.
     */
    class BleServiceConnection implements ServiceConnection {

        IBleCmdService mService;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "BleServiceConnection onServiceConnected");
            mService = IBleCmdService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "BleServiceConnection onServiceDisconnected");
            mService = null;
            // Reconnecting goes through bindService, so a disconnect within a second of the last
            // bind is deferred to a MSG_BIND_BLE retry rather than dropped.
            if (mStatus) {
                unbindService();
                bindService();
            }
        }

    }

    /**
     * Nothing is kept on connect, and a disconnect always unbinds and retries through bindService2
     * whatever mStatus holds.
     */
    class CldServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "restart cloudserver");
            unbindService2();
            bindService2();
        }

    }
}
