/*
 * Runs cloud-session upkeep requests off the caller's thread. Static startAction* helpers wrap an
 * action string, plus a boolean extra for app state, in an explicit Intent and hand it to
 * AndroidOServiceCatch.startService. onHandleIntent then routes each action to a private handler
 * on the IntentService worker thread. Login reloads the user identity through CloudURL.loadUserID
 * with forceUpdate true, a device change reloads the device id through CloudURL.loadDeviceId, and
 * an app-state update writes the static isCurrentAppActive flag. Requests are queued and processed
 * one at a time, so a login followed by a device change runs in that order.
 */
package com.cyrero.movebond.processSync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.util.LogUtil;

public class CloudDataSyncService extends IntentService {
    private static final String ACTION_LOGIN = "com.cyrero.movebond.action.LOGIN";
    private static final String ACTION_LOGOUT = "com.cyrero.movebond.action.LOGOUT";
    private static final String TAG = "CloudDataSyncService";
    private static final String ACTION_DELETE_DATABASE = "com.cyrero.movebond.action.ACTION_DELETE_DATABASE";
    private static final String ACTION_UPDATE_APP_CURRENT_STATE = "com.cyrero.movebond.action.ACTION_UPDATE_APP_CURRENT_STATE";
    private static final String ACTION_CHANGE_CURRENT_DEVICE = "com.cyrero.movebond.action.ACTION_CHANGE_CURRENT_DEVICE";

    public CloudDataSyncService() {
        super("CloudDataSyncService");
    }

    /**
     * Static, so it holds the value last set in this process; ServiceDataSyncService keeps its own
     * separate flag.
     */
    private static boolean isCurrentAppActive;

    public static boolean isCurrentAppActive() {
        return isCurrentAppActive;
    }

    public static void setIsCurrentAppActive(boolean isCurrentAppActive) {
        CloudDataSyncService.isCurrentAppActive = isCurrentAppActive;
    }


    /**
     * The key differs from ServiceDataSyncService's EXTRA_APP_STATE, so this extra only travels
     * between this class's starter and its own handler.
     */
    private static final String EXTRA_APP_STATE = "com.cyrero.movebond.wifiwatch.extra.EXTRA_APP_STATE";
    private static final String EXTRA_PARAM2 = "com.cyrero.movebond.wifiwatch.extra.PARAM2";

    public static void startActionUpateAppState(Context context, boolean isActive) {
        LogUtil.d(TAG, "startUpateAppState --->");
        Intent intent = new Intent(context, CloudDataSyncService.class);
        intent.putExtra(EXTRA_APP_STATE, isActive);
        intent.setAction(ACTION_UPDATE_APP_CURRENT_STATE);
        AndroidOServiceCatch.startService(context, intent);
    }


    public static void startActionLogin(Context context) {
        LogUtil.d(TAG, "startActionLogin --->");
        Intent intent = new Intent(context, CloudDataSyncService.class);
        intent.setAction(ACTION_LOGIN);
        AndroidOServiceCatch.startService(context, intent);
    }


    public static void startActionDeleteDataBase(Context context) {
        LogUtil.d(TAG, "startActionDeleteDataBase --->");
        Intent intent = new Intent(context, CloudDataSyncService.class);
        intent.setAction(ACTION_DELETE_DATABASE);
        AndroidOServiceCatch.startService(context, intent);
    }

    public static void startActionLogout(Context context) {
        Intent intent = new Intent(context, CloudDataSyncService.class);
        intent.setAction(ACTION_LOGOUT);
        AndroidOServiceCatch.startService(context, intent);
    }


    /**
     * Started by CloudURL.changeCurrentDeviceID after it persists the new device, so that this
     * process refreshes its own CloudURL device state.
     */
    public static void startActionChangeCurrentId(Context context) {
        Intent intent = new Intent(context, CloudDataSyncService.class);
        intent.setAction(ACTION_CHANGE_CURRENT_DEVICE);
        AndroidOServiceCatch.startService(context, intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an action not matched below does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            LogUtil.d(TAG, "startActionLogin action :" + action);
            if (ACTION_LOGIN.equals(action)) {
                handleActionLogin();
            } else if (ACTION_LOGOUT.equals(action)) {
                handleActionLogout();
            } else if (ACTION_DELETE_DATABASE.equals(action)) {
                LogUtil.d(TAG, "ACTION_DELETE_DATABASE ");

            } else if (ACTION_UPDATE_APP_CURRENT_STATE.equals(action)) {
                // Defaults to true, meaning active, when the extra is absent.
                final boolean isActive = intent.getBooleanExtra(EXTRA_APP_STATE, true);
                handleActionUpdateAppState(isActive);
            } else if (ACTION_CHANGE_CURRENT_DEVICE.equals(action)) {
                handleActionUpdateCurrentDeviceId();
            }

        }
    }


    private void handleActionLogin() {
        LogUtil.d(TAG, "startActionLogin action handleActionLogin");
        // Forces a full reload, so the account is re-read even if a uid and a token are already
        // cached.
        CloudURL.loadUserID(AndroidApplication.getInstance(), true);
    }

    private void handleActionLogout() {
        // Only blanks the token on this process's current account object; the token already handed
        // to ApiConnection is not touched here.
        AccountModel.getInstance().getCurrentAccount().setAccess_token("");
    }

    private void handleActionUpdateAppState(boolean isActive) {
        LogUtil.d(TAG, "startActionUpateAppState action handleActionUpdateAppState isActive:" + isActive);
        setIsCurrentAppActive(isActive);
    }

    private void handleActionUpdateCurrentDeviceId() {
        LogUtil.d(TAG, "handleActionUpdateCurrentDeviceId:");
        // Picks up the device id that CloudURL.changeCurrentDeviceID wrote to preferences before
        // it started this action.
        CloudURL.loadDeviceId();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
    }

}
