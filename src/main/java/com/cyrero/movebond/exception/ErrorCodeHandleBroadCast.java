/*
 * Forces the user back to the login screen when a token-invalid broadcast arrives. onReceive
 * filters the action, and goToLoginActivity throttles repeats through the static reLoginTime. It
 * then clears the stored and in-flight access token, asks the Bluetooth layer to disconnect, stops
 * both sync services and persists the logged-out account. Only after that save completes does it
 * launch the login activity.
 */
package com.cyrero.movebond.exception;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

public class ErrorCodeHandleBroadCast extends BroadcastReceiver {

    private static final String TAG = "ErrorCodeHandleBc";
    public static final String FORCE_LOGOUT = "error_force_logout";
    /**
     * Shared by every receiver instance because it is static; compared against
     * SystemClock.elapsedRealtime(), so it counts from boot and is unaffected by wall-clock
     * changes.
     */
    public static long reLoginTime = 0;

    @Override
    public void onReceive(Context context, Intent rec) {
        final String userActionIntent = rec.getAction();
        Log.i(TAG, "onReceive action :" + userActionIntent);
        // Any other action is only logged and ignored.
        if (AccountModel.ACTION_TOKEN_INVALID.equals(userActionIntent)) {
            goToLoginActivity(context);
        }
    }

    private void goToLoginActivity(Context context) {
        long now = SystemClock.elapsedRealtime();
        LogUtil.d(TAG, "now :" + now + " reLoginTime :" + reLoginTime);
        Activity activity = AndroidApplication.getInstance().getCurrentActivity();
        // With reLoginTime at 0, a first event at now=20000 passes (20000 > 5000) and records
        // 20000. A second event at 23000 gives 3000 and is dropped. Nothing is done while the
        // login screen is already in front.
        if (!(activity instanceof LoginActivity) && now - reLoginTime > 5000) {// 头5s不处理，且保证没有频繁显示
            if (AccountModel.getInstance().isLogin()) {// 已login cloud toke 时候退出
                // The throttle timestamp is only recorded when a logout actually runs, so events
                // received while logged out do not delay a later one.
                reLoginTime = now;
                AccountModel.getInstance().getCurrentAccount().setAccess_token("");
                ApiConnection.setAccessToken("");
                //disconnect ble to logout
                doBleOnlyDisconnect();
                ServiceDataSyncService.startActionLogout(context);
                CloudDataSyncService.startActionLogout(context);
                AccountModel.getInstance().setIsLoginCloud(false);
                // The login screen is started from onCompleted, so it opens only after the account
                // has been saved without error; on error no navigation happens.
                AccountModel.getInstance().updateLocalAccount(AccountModel.getInstance().getCurrentAccount(), new DefaultSubscriber<NetStatus>() {
                    @Override
                    public void onNext(NetStatus s) {
                        super.onNext(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        LogUtil.d(TAG, "Force logout");
                        Intent intent = new Intent("com.cyrero.movebond.common.models.account.LOGIN");
                        // NEW_TASK is required because the receiver's context is not an Activity;
                        // CLEAR_TASK drops the existing back stack so the user cannot return to
                        // logged-in screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(FORCE_LOGOUT, true);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Sends the connect-command broadcast through the application context, then marks the device
     * as unbound in the sync settings so it is not treated as paired after logout.
     */
    private void doBleOnlyDisconnect() {
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 7);
        AndroidApplication.getInstance().sendBroadcast(intent);
        // set bind status back to unbind
        SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance()).setDeviceBind(false);
    }
}
