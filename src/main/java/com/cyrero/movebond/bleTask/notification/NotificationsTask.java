/*
 * Forwards phone-side events to the band and keeps notification settings in step with them. A
 * receiver registered in onCreate turns posted-notification broadcasts into a
 * NotificationBleEntity and sends it through NotificationBleModel. Those broadcasts are missed
 * calls, SMS or other apps. Its other actions clear or update values in
 * SyncSettingsDataPreference. A second receiver rewrites the stored per-type app info string and
 * the selected-app ID set when packages are removed, added or replaced. Both receivers and the
 * client's selected-pid registration are set up in onCreate and released in onDestroy, so
 * onDestroy must not run without a prior onCreate, or unregisterReceiver throws.
 */
package com.cyrero.movebond.bleTask.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.CallBleEntity;
import com.cyrero.movebond.ble.bleEntity.NotificationBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.CallBleModel;
import com.cyrero.movebond.ble.model.NotificationBleModel;
import com.cyrero.movebond.bleTask.call.CallManagerClient;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import java.util.HashSet;

public class NotificationsTask extends Task {
    private static final String TAG = "NotificationsTask";
    private NotificationsManagerClient mNotificationsManagerClient;
    private CallManagerClient mCallManagerClient;
    private TelephonyManager mTelephonyManager;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the task; initAppInfo receives it in onCreate.
     */
    private Handler handler = new Handler();
    /**
     * This code only ever sets it to true, and each time it is copied into the preference with
     * setNotiBlePair.
     */
    private boolean IsBlePair = false;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        mContext = context;
        // Created before the receivers are registered, because MyPhoneStateListener reads it to
        // look up missed-call data.
        mCallManagerClient = new CallManagerClient(mContext);

        Log.d(TAG, "onCreate: ");

        // mContext was just set from the argument, so this is false only when onCreate got a null
        // context; NotificationsManagerClient is still constructed below in that case.
        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_POSTED");
            filter.addAction("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED");
            filter.addAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
            filter.addAction(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
            filter.addAction("key_setting_sns_reminder");
            filter.addAction("com.cyrero.movebond.models.fragment.updateversion");
            // RECEIVER_NOT_EXPORTED exists only from TIRAMISU on; it stops other apps from
            // delivering these app-internal actions to this receiver. Below TIRAMISU the app's
            // signature permission does the same.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(NotificationsChangedReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(NotificationsChangedReceiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
            }

            // Package broadcasts carry a package: URI as their data, so without the package data
            // scheme this filter would match none of them.
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction("android.intent.action.PACKAGE_REMOVED");
            filter1.addAction("android.intent.action.PACKAGE_ADDED");
            filter1.addAction("android.intent.action.PACKAGE_REPLACED");
            filter1.addDataScheme("package");
            mContext.registerReceiver(AppAddAndRemovedReceiver, filter1, ApkConfig.BROADCAST_PERMISSION, null);
        }
        mNotificationsManagerClient = new NotificationsManagerClient(context);
        // Paired with unregisterSendSelectedPid in onDestroy.
        mNotificationsManagerClient.registerSendSelectedPid();
        mNotificationsManagerClient.initAppInfo(context, handler);
    }

    @Override
    public void onDestroy() {
        if (mContext != null) {
            mContext.unregisterReceiver(NotificationsChangedReceiver);
            mContext.unregisterReceiver(AppAddAndRemovedReceiver);
        }
        if (mNotificationsManagerClient != null) {
            mNotificationsManagerClient.unregisterSendSelectedPid();
        }
        super.onDestroy();
    }

    @Override
    public void onConnect() {
        super.onConnect();
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }

    /**
     * Turns phone call-state changes into call sync commands for the band, sending at most one
     * command per distinct state.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        /**
         * Starts at -1, which matches no TelephonyManager call state, so the first callback always
         * passes the same-state check.
         */
        private int mStatus = -1;

        @Override
        public synchronized void onCallStateChanged(int state, String incomingNumber) {
            LogUtil.i(TAG, "state:" + state);
            // 同一状态不处理
            if (mStatus == state) {
                LogUtil.i(TAG, "same state return");
                return;
            }

            SyncSettingsDataPreference preference =
                    SyncSettingsDataPreference.getInstance(mContext);
            LogUtil.i(TAG,
                    "preference.getIncomingCallOnWatch():" + preference.getIncomingCallOnWatch());
            // When incoming-call-on-watch is off nothing is sent, but mStatus is still updated
            // below, so the next change is compared against the real last state.
            if (preference.getIncomingCallOnWatch()) {
                if (mStatus != state) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            // Going idle sends "unprocessed" when the client holds missed-call
                            // data and "reject" otherwise; for example, a ring that stops with a
                            // missed call recorded sends unprocessed.
                            if (mCallManagerClient.getMissCallInforData() != null) {
                                CallBleModel.getInstance().bleSyncCallUnprocessed(
                                        new CallBleEntity(),
                                        new BleDefaultSubscriber<BaseBleEntity>() {
                                        });
                            } else {
                                CallBleModel.getInstance().bleSyncCallReject(new CallBleEntity(),
                                        new BleDefaultSubscriber<BaseBleEntity>() {
                                        });
                            }
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            CallBleModel.getInstance().bleSyncCallRing(new CallBleEntity(),
                                    new BleDefaultSubscriber<BaseBleEntity>() {
                                    });
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            CallBleModel.getInstance().bleSyncCallAccept(new CallBleEntity(),
                                    new BleDefaultSubscriber<BaseBleEntity>() {
                                    });
                            break;
                    }
                }
            }
            // Recorded after the switch, so a repeated state is filtered by the early return on
            // the next callback.
            mStatus = state;
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Dispatches on the intent action; each branch either builds and sends a notification to the
     * band or updates notification preferences.
     */
    private BroadcastReceiver NotificationsChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "NotificationsChangedReceiver intent:" + intent);
            Log.i(TAG, "BLE_STATE:==" + BluetoothState.getInstance().getBleState());
            String action = intent.getAction();
            if (action.equals("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_POSTED")) {
                // The type extra selects how the entity is built: 1 uses the missed-call bundle, 2
                // builds an SMS entity from the extras, and anything else, including a missing
                // extra (-1), is treated as a generic app notification.
                int type = intent.getExtras().getInt("type", -1);
                NotificationBleEntity entity = null;
                if (type == 1) {
                    mTelephonyManager =
                            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Nexus 6 only: also track call state changes
                    if ("Nexus 6".equals(Build.MODEL)) {
                        // A new listener instance is created for each such broadcast, so its
                        // mStatus starts again at -1.
                        mTelephonyManager.listen(new MyPhoneStateListener(),
                                PhoneStateListener.LISTEN_CALL_STATE);
                    }
                    // While the phone is still ringing, the missed-call notification is dropped
                    // and nothing is sent or stored.
                    if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                        return;
                    } else {
                        // The entity comes from the client's missed-call bundle rather than from
                        // this intent's extras.
                        entity = mNotificationsManagerClient.getPostedNotificationsInforData(
                                mNotificationsManagerClient.getMissedCallBundle(context));
                    }
                } else if (type == 2) {
                    // send sms to band
                    entity = mNotificationsManagerClient.getPostedSmsInforData(context,
                            intent.getExtras());
                    // A null SMS entity returns early; the generic path relies on the null check
                    // below instead.
                    if (entity == null) {
                        return;
                    }
                } else {
                    entity = mNotificationsManagerClient
                            .getPostedNotificationsInforData(intent.getExtras());
                }
                if (entity != null) {
                    // The send command is kept locally under its type only when a tracker is
                    // present; the REMOVED branch clears it by the same type.
                    if (Tracker.hasTracker(mContext)) {
                        mNotificationsManagerClient.setNotificationsToLocal(type,
                                ((NotificationBleEntity) entity).makeSendPostNotifCommand());
                    }
                    LogUtil.d(TAG, "send notification----------------");
                    // Sent whether or not a tracker exists; the subscriber overrides only delegate
                    // to the default handling.
                    NotificationBleModel.getInstance().bleSendPostNotif((NotificationBleEntity) entity, new
                            BleDefaultSubscriber<BaseBleEntity>() {
                                @Override
                                public void onNext(BaseBleEntity baseBleEntity) {
                                    super.onNext(baseBleEntity);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }
                            });
                }
            } else if (action.equals("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED")) {
                NotificationBleEntity entity =
                        mNotificationsManagerClient.getRemovedNotificationsInforData(intent.getExtras());
                // getInt without a default returns 0 when the extra is absent, so the local entry
                // for type 0 is cleared in that case.
                int type = intent.getExtras().getInt("type");
                mNotificationsManagerClient.removeNotificationsFromLocal(type);
                Log.i(TAG,
                        "remove getNotificationsToLocal:"
                                + mNotificationsManagerClient.getNotificationsFromLocal());
                if (entity != null) {
                    NotificationsManagerClient client = mNotificationsManagerClient;
                }
            } else if (action.equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                // Only status 12 together with reason 13 or 15 takes effect. A missing reason
                // defaults to 16, which never matches, so that status alone changes nothing.
                int ble_status = intent.getIntExtra("extra.connect.status", -1);
                Log.d(TAG, "ble_status: " + ble_status);
                if (12 == ble_status) {
                    int reason = intent.getIntExtra("extra.connect.reason", 16);
                    Log.d(TAG, "reason: " + reason);
                    if (reason == 13 || reason == 15) {
                        SyncSettingsDataPreference preference =
                                SyncSettingsDataPreference.getInstance(context);
                        // Clearing the sent-SNS set means the isTurnedOn check in the
                        // key_setting_sns_reminder branch no longer finds any type in it.
                        preference.setSendedNotifiSns(null);

                        IsBlePair = true;
                        preference.setNotiBlePair(IsBlePair);

                        LogUtil.i(TAG, "IsBlePair: " + IsBlePair);
                    }
                }
            } else if (action.equals(BluetoothState.ACTION_BLE_CONNECT_COMMAND)) {
                int command = intent.getIntExtra("extra.connect.command", -1);
                Log.d(TAG, "command = " + command);
                // Command 6 clears the sent-SNS set only and leaves the pair flag unchanged.
                if (command == 6) {
                    SyncSettingsDataPreference preference =
                            SyncSettingsDataPreference.getInstance(context);

                    preference.setSendedNotifiSns(null);
                    
                }
            } else if (action.equals("key_setting_sns_reminder")) {
                // Fixed at 2, the same type the posted branch uses for SMS.
                int type = 2;
                SyncSettingsDataPreference prefer =
                        SyncSettingsDataPreference.getInstance(context);
                boolean isTurnedOn = prefer.getMessageOnWatch();
                Log.d(TAG, "mms_status: " + isTurnedOn);
                // The set holds type IDs as strings; a null set is treated the same as one that
                // lacks "2".
                HashSet<String> uncheckedId = (HashSet<String>) prefer.getSendedNotifiSns();
                // The on/off status is pushed to the band in both cases; the send-selected
                // broadcast below goes out only when the setting is on and "2" is not yet in the
                // set.
                mNotificationsManagerClient.setSnsCheckedStatus(type, isTurnedOn);
                mNotificationsManagerClient.SendCheckedNotiStatus();
                if (isTurnedOn && (null == uncheckedId || !uncheckedId
                        .contains(Integer.toString(2)))) {
                    Intent mIntent_send_msg =
                            new Intent(Constants.NOTIFICATION_SEND_SELECTED_PIC);
                    mIntent_send_msg.putExtra("notification_send_selected_pic", type);
                    mContext.sendBroadcast(mIntent_send_msg);
                }

            } else if (action.equals("com.cyrero.movebond.models.fragment.updateversion")) {
                SyncSettingsDataPreference preference =
                        SyncSettingsDataPreference.getInstance(context);

                // Does the same reset as the pair case of the connect-status branch, with no
                // status or reason condition.
                preference.setSendedNotifiSns(null);

                IsBlePair = true;
                preference.setNotiBlePair(IsBlePair);

                LogUtil.i(TAG, "ver_changed_IsBlePair: " + IsBlePair);
            }
        }

        private void sendNotificationBroadcast(Context mContext, String packageName,
                                               byte[] data) {

        }
    };

    /**
     * Keeps the stored type:value app info string and the selected-ID set in step with installs,
     * uninstalls and updates. An update delivers REMOVED, then ADDED, then REPLACED, and the two
     * fields below carry the removed entry's value across to REPLACED.
     */
    private BroadcastReceiver AppAddAndRemovedReceiver = new BroadcastReceiver() {
        // The state of the last removed package is held only in this receiver instance and is not
        // persisted.
        int lastPackageType = -1;
        String lastPackageOpened = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // For a package:com.example URI this yields com.example.
                String packageName = intent.getData().getSchemeSpecificPart();
                Log.d(TAG, "removed_packageName = " + packageName);
                int notiType = mNotificationsManagerClient
                        .getNoFilterNotificationsType(packageName);
                // Packages for which the client returns a type of 0 or less are ignored.
                if (notiType > 0) {
                    SyncSettingsDataPreference prefer =
                            SyncSettingsDataPreference.getInstance(context);
                    HashSet<String> applications = (HashSet<String>) prefer.getApplicatonsSelectIDs();

                    String mSActivity = mNotificationsManagerClient.generateSimId(
                            packageName, packageName);
                    String notiAppsInfo = prefer.getNotificationAppInfo();
                    if (notiAppsInfo != null) {
                        StringBuffer sb = new StringBuffer();
                        // Rebuilds the string without this type's entry and remembers that entry's
                        // value. For example, "3:1;5:0;" with notiType 3 becomes "5:0;", with
                        // lastPackageType 3 and lastPackageOpened "1". Entries like "3:" split
                        // into one element and are dropped, and a non-numeric type makes
                        // Integer.valueOf throw NumberFormatException.
                        String[] datas = notiAppsInfo.split(";");
                        for (String app : datas) {
                            if (app != null) {
                                String[] infos = app.split(":");
                                if (infos.length == 2 && !infos[0].equals("")
                                        && !infos[1].equals("")) {
                                    int type = Integer.valueOf(infos[0]);
                                    if (type != notiType && type > 0) {
                                        sb.append(app + ";");
                                    } else if (type == notiType) {
                                        lastPackageType = notiType;
                                        lastPackageOpened = infos[1];
                                    }
                                }
                            }
                        }
                        prefer.setNotificationAppInfo(sb.toString());
                    }
                    if (applications == null) {
                        applications = new HashSet<String>();
                    }
                    // Removes the package's generated ID from the selected set; the set is written
                    // back even when unchanged, and then the checked status is pushed to the band.
                    if (applications.contains(mSActivity)) {
                        applications.remove(mSActivity);
                    }
                    prefer.setApplicatonsSelectIDs(applications);
                    mNotificationsManagerClient.SendCheckedNotiStatus();
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                Log.d(TAG, "added_packageName = " + packageName);
                int notiType = mNotificationsManagerClient
                        .getNoFilterNotificationsType(packageName);
                if (notiType > 0) {
                    SyncSettingsDataPreference prefer =
                            SyncSettingsDataPreference.getInstance(context);
                    String notiAppsInfo = prefer.getNotificationAppInfo();
                    if (notiAppsInfo != null) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(notiAppsInfo);
                        // Appends a new entry with value 0 only when the string already exists.
                        // During an update, "5:0;" becomes "5:0;3:0;" here before REPLACED
                        // restores the value.
                        sb.append(Integer.toString(notiType) + ":0;");
                        prefer.setNotificationAppInfo(sb.toString());
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                Log.d(TAG, "replaced_packageName = " + packageName);
                Log.d(TAG, "lastPackageType = " + lastPackageType + ",lastPackageOpened = "
                        + lastPackageOpened);
                int notiType = mNotificationsManagerClient
                        .getNoFilterNotificationsType(packageName);
                // Acts only after a REMOVED of the same type left a remembered value, so a replace
                // without that earlier removal does nothing.
                if (notiType > 0 && lastPackageType == notiType
                        && lastPackageOpened != null) {
                    SyncSettingsDataPreference prefer =
                            SyncSettingsDataPreference.getInstance(context);
                    String notiAppsInfo = prefer.getNotificationAppInfo();
                    if (notiAppsInfo != null) {
                        StringBuffer sb = new StringBuffer();
                        String[] datas = notiAppsInfo.split(";");
                        for (String app : datas) {
                            if (app != null) {
                                String[] infos = app.split(":");
                                if (infos.length == 2 && !infos[0].equals("")
                                        && !infos[1].equals("")) {
                                    int type = Integer.valueOf(infos[0]);
                                    if (type != notiType && type > 0) {
                                        sb.append(app + ";");
                                    } else if (type == notiType) {
                                        // Every entry of this type is rewritten with the
                                        // remembered value; continuing the example, "5:0;3:0;"
                                        // becomes "5:0;3:1;".
                                        sb.append(type + ":" + lastPackageOpened + ";");
                                    }
                                }
                            }
                        }
                        prefer.setNotificationAppInfo(sb.toString());
                    }

                    HashSet<String> applications = (HashSet<String>) prefer.getApplicatonsSelectIDs();
                    String mSActivity = mNotificationsManagerClient.generateSimId(
                            packageName, packageName);
                    if (applications == null) {
                        applications = new HashSet<String>();
                    }
                    // The ID is selected again only when the remembered value was "1".
                    if (lastPackageOpened.equals("1") && !applications.contains(mSActivity)) {
                        applications.add(mSActivity);
                    }
                    prefer.setApplicatonsSelectIDs(applications);
                    mNotificationsManagerClient.SendCheckedNotiStatus();
                    // Reset so a later REPLACED cannot reuse this state.
                    lastPackageType = -1;
                    lastPackageOpened = null;
                }
            }
        }
    };

    class SendPostedNotificationsKeyCallback implements JRDCommand.IReceiveCallback {

        /**
         * Accepts every call by returning true and does not read the payload.
         */
        @Override
        public boolean run(long taskId, int dataType, byte[] data) {

            return true;
        }

    }

    class SendRemovedNotificationsKeyCallback implements JRDCommand.IReceiveCallback {

        /**
         * Accepts every call by returning true and does not read the payload.
         */
        @Override
        public boolean run(long taskId, int dataType, byte[] data) {

            return true;
        }

    }

    @Override
    public void run() {
        update();
    }

}
