/*
 * Runs per-process sync and data-processing requests on an IntentService worker thread. Static
 * starters wrap an action string in an explicit Intent for AndroidOServiceCatch.startService, and
 * onHandleIntent dispatches each request. The identity actions mirror CloudDataSyncService: a
 * forced CloudURL.loadUserID on login, CloudURL.loadDeviceId on a device change, and a static
 * active flag for app state. The sleep, sport and cleanup actions hand the application context to
 * SportDataDisposeInterface. Because requests are processed one at a time, a sleep or sport
 * calculation never overlaps another request sent to this service.
 */
package com.cyrero.movebond.processSync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;

public class ServiceDataSyncService extends IntentService {
    /**
     * These action strings match CloudDataSyncService's, but each intent names its target class
     * explicitly, so the two services do not receive each other's requests.
     */
    private static final String ACTION_LOGIN = "com.cyrero.movebond.action.LOGIN";
    private static final String ACTION_LOGOUT = "com.cyrero.movebond.action.LOGOUT";
    private static final String TAG = "ServiceDataSyncService";
    private static final String ACTION_UPDATE_APP_CURRENT_STATE = "com.cyrero.movebond.action.ACTION_UPDATE_APP_CURRENT_STATE";
    private static final String ACTION_MATH_SLEEP = "com.cyrero.movebond.action.ACTION_MATH_SLEEP";
    private static final String ACTION_MATH_SPORT = "com.cyrero.movebond.action.ACTION_MATH_SPORT";
    private static final String ACTION_DELETE_OVER_TENDAY = "com.cyrero.movebond.action.ACTION_DELETE_OVER_TENDAY";
    private static final String ACTION_CHANGE_CURRENT_DEVICE = "com.cyrero.movebond.action.ACTION_CHANGE_CURRENT_DEVICE";


    public ServiceDataSyncService() {
        super("ServiceDataSyncService");
    }

    /**
     * Separate from CloudDataSyncService's flag, and static, so it reflects only updates made in
     * this process, such as ACTION_UPDATE_APP_CURRENT_STATE handled here.
     */
    private static boolean isCurrentAppActive;

    public static boolean isCurrentAppActive() {
        return isCurrentAppActive;
    }

    public static void setIsCurrentAppActive(boolean isCurrentAppActive) {
        ServiceDataSyncService.isCurrentAppActive = isCurrentAppActive;
    }


    /**
     * The key differs from CloudDataSyncService's extra, so only this class's starter fills what
     * its handler reads.
     */
    private static final String EXTRA_APP_STATE = "com.cyrero.movebond.extra.EXTRA_APP_STATE";
    private static final String EXTRA_PARAM2 = "com.cyrero.movebond.extra.PARAM2";

    public static void startActionUpateAppState(Context context, boolean isActive) {
        LogUtil.d(TAG, "startUpateAppState --->");
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.putExtra(EXTRA_APP_STATE, isActive);
        intent.setAction(ACTION_UPDATE_APP_CURRENT_STATE);
        AndroidOServiceCatch.startService(context, intent);
    }

    public static void startActionMathSleep(Context context) {
        LogUtil.d(TAG, "startActionMathSleep --->");
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_MATH_SLEEP);
        AndroidOServiceCatch.startService(context, intent);
    }


    public static void startActionLogin(Context context) {
        LogUtil.d(TAG, "startActionLogin --->");
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_LOGIN);
        AndroidOServiceCatch.startService(context, intent);
    }

    public static void startActionLogout(Context context) {
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_LOGOUT);
        AndroidOServiceCatch.startService(context, intent);
    }

    /**
     * Started by CloudURL.changeCurrentDeviceID together with CloudDataSyncService's counterpart.
     */
    public static void startActionChangeCurrentId(Context context) {
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_CHANGE_CURRENT_DEVICE);
        AndroidOServiceCatch.startService(context, intent);
    }

    /**
     * Enqueues the same ACTION_MATH_SLEEP request as startActionMathSleep, without the log line,
     * so both end in disposeSleep.
     */
    public static void startMathSleepAndBroadCastComplete(Context context) {
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_MATH_SLEEP);
        AndroidOServiceCatch.startService(context, intent);
    }

    /**
     * Queues SportDataDisposeInterface.updateSportDetail to run on the worker thread.
     */
    public static void startMathSport(Context context) {
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_MATH_SPORT);
        AndroidOServiceCatch.startService(context, intent);
    }

    /**
     * Only queues the request; SportDataDisposeInterface.deleteOverTenday does the deletion on the
     * worker thread.
     */
    public static void deleteTenDayAgo(Context context) {
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_DELETE_OVER_TENDAY);
        AndroidOServiceCatch.startService(context, intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an action not listed here is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            LogUtil.d(TAG, "onHandleIntent action :" + action);
            if (ACTION_LOGIN.equals(action)) {
                handleActionLogin();
            } else if (ACTION_LOGOUT.equals(action)) {
                handleActionLogout();
            } else if (ACTION_UPDATE_APP_CURRENT_STATE.equals(action)) {
                // The app is taken as active when the extra is missing.
                final boolean isActive = intent.getBooleanExtra(EXTRA_APP_STATE, true);
                handleActionUpdateAppState(isActive);
            } else if (ACTION_CHANGE_CURRENT_DEVICE.equals(action)) {
                handleActionUpdateCurrentDeviceId();
            } else if (ACTION_MATH_SLEEP.equals(action)) {
                // getApplicationContext() is passed rather than the service itself, which stops
                // once its queue is empty.
                SportDataDisposeInterface.disposeSleep(getApplicationContext());
            } else if (ACTION_MATH_SPORT.equals(action)) {
                SportDataDisposeInterface.updateSportDetail(getApplicationContext());
            } else if (ACTION_DELETE_OVER_TENDAY.equals(action)) {
                SportDataDisposeInterface.deleteOverTenday(getApplicationContext());
            }
        }
    }


    private void handleActionLogin() {
        LogUtil.d(TAG, "startActionLogin action handleActionLogin");
        // Forced reload, so this process re-reads the uid and token even when it already holds
        // them.
        CloudURL.loadUserID(AndroidApplication.getInstance(), true);
    }

    private void testStop() {
        HandlerThread handlerThread = new HandlerThread("stop");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        LogUtil.d(TAG, "startActionLogin action handleActionLogin--ready to stop");
        stop();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "startActionLogin action handleActionLogin stop");
                stop();
            }
        }, 8000l);
    }

    private void stop() {
        Log.e(TAG, "killProcess " + android.os.Process.myPid());
        Intent intent = new Intent(Constants.CRASH_INTENT);
        sendBroadcast(intent);
        Log.e(TAG, "System exit");
    }

    private void handleActionLogout() {
        // Clears the token only on the current account object in this process; the token that
        // CloudURL set on ApiConnection is not reset here.
        AccountModel.getInstance().getCurrentAccount().setAccess_token("");
    }

    private void handleActionUpdateAppState(boolean isActive) {
        LogUtil.d(TAG, "startActionUpateAppState action handleActionUpdateAppState isActive:" + isActive);
        setIsCurrentAppActive(isActive);
    }

    private void handleActionUpdateCurrentDeviceId() {
        LogUtil.d(TAG, "handleActionUpdateCurrentDeviceId:");
        // Reads the device id that CloudURL.changeCurrentDeviceID persisted before it started this
        // action.
        CloudURL.loadDeviceId();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
    }

}
