package com.cyrero.movebond.bleTask.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;

import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.NotificationBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.NotificationBleModel;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which apps' notifications reach the band and what is sent for them. Every app the band knows
 * has a type (its icon on the band): 1 missed call, 2 SMS, the others one per app. The user's
 * choice is stored as "type:flag;" pairs (flag 1 on, 0 off) in SyncSettingsDataPreference, and
 * SendCheckedNotiStatus sends those pairs to the band.
 */
public class NotificationsManagerClient {
    private static final String TAG = "NotificationsManagerClient";

    /** NotificationsActivity's handler messages: hide the progress dialog, reload the list. */
    private static final int MSG_DISMISS_DIALOG = 2;
    private static final int MSG_LOAD_NOTIFICATION_DATA = 5;

    private static final int TYPE_MISSED_CALL = 1;
    private static final int TYPE_SMS = 2;

    private static final Map<String, Integer> APP_TYPES = new HashMap<String, Integer>();

    static {
        APP_TYPES.put("com.android.server.telecom", TYPE_MISSED_CALL);
        APP_TYPES.put("com.android.dialer", TYPE_MISSED_CALL);
        APP_TYPES.put("com.google.android.dialer", TYPE_MISSED_CALL);
        APP_TYPES.put("com.android.phone", TYPE_MISSED_CALL);
        APP_TYPES.put("com.android.mms", TYPE_SMS);
        APP_TYPES.put("com.android.messaging", TYPE_SMS);
        APP_TYPES.put("com.google.android.apps.messaging", TYPE_SMS);
        APP_TYPES.put("com.samsung.android.messaging", TYPE_SMS);
        APP_TYPES.put("com.google.android.talk", 3);
        APP_TYPES.put("com.android.email", 4);
        APP_TYPES.put("com.tct.email", 4);
        APP_TYPES.put("com.facebook.orca", 5);
        APP_TYPES.put("com.facebook.katana", 6);
        APP_TYPES.put("com.twitter.android", 7);
        APP_TYPES.put("com.skype.raider", 8);
        APP_TYPES.put("com.linkedin.android", 9);
        APP_TYPES.put("com.whatsapp", 10);
        APP_TYPES.put("jp.naver.line.android", 13);
        APP_TYPES.put("com.viber.voip", 14);
        APP_TYPES.put("com.tencent.mm", 17);
        APP_TYPES.put("com.instagram.android", 19);
        APP_TYPES.put("com.google.android.gm", 20);
        APP_TYPES.put("com.snapchat.android", 22);
        APP_TYPES.put("org.telegram.messenger", 24);
        APP_TYPES.put("com.kakao.talk", 35);
        APP_TYPES.put("com.tencent.mobileqq", 45);
        APP_TYPES.put("com.google.android.calendar", 73);
    }

    /**
     * Last notification command sent per type, kept while the notification is on the phone.
     */
    private static final Map<Integer, byte[]> sLocalNotifications = new HashMap<Integer, byte[]>();

    private final Context mContext;
    private final SyncSettingsDataPreference mPreference;
    private volatile List<AppInfo> mSortAppList;
    private boolean mSendSelectedPidRegistered = false;

    public NotificationsManagerClient(Context context) {
        mContext = context;
        mPreference = SyncSettingsDataPreference.getInstance(context);
    }

    /**
     * True when the given NotificationListenerService class of this app has notification access.
     */
    public static boolean getEnabledNotificationListenersState(Context context, String className) {
        String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (TextUtils.isEmpty(flat)) {
            return false;
        }
        ComponentName listener = new ComponentName(context.getPackageName(), className);
        for (String name : flat.split(":")) {
            if (listener.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type of a package the band knows, whether chosen or not; -1 for any other package.
     */
    public int getNoFilterNotificationsType(String packageName) {
        Integer type = APP_TYPES.get(packageName);
        return type == null ? -1 : type;
    }

    /**
     * Type of a package whose notifications go to the band, -1 when they don't. Missed calls
     * follow the incoming-call switch, the other types their "type:1" pair.
     */
    public int getNotificationsType(String packageName) {
        int type = getNoFilterNotificationsType(packageName);
        if (type == TYPE_MISSED_CALL) {
            return mPreference.getIncomingCallOnWatch() ? type : -1;
        }
        return type > 0 && isCheckSelected(type) ? type : -1;
    }

    /**
     * Notifications go out only while a band is paired.
     */
    public boolean getControlNotifictionsSwitcher() {
        return Tracker.hasTracker(mContext);
    }

    /**
     * The message-on-watch switch for SMS.
     */
    public boolean getMmsState() {
        return mPreference.getMessageOnWatch();
    }

    /**
     * True when the stored pairs hold "type:1".
     */
    public boolean isCheckSelected(int type) {
        String info = mPreference.getNotificationAppInfo();
        if (info == null) {
            return false;
        }
        for (String pair : info.split(";")) {
            String[] typeStatus = pair.split(":");
            if (typeStatus.length == 2 && typeStatus[0].equals(Integer.toString(type))) {
                return "1".equals(typeStatus[1]);
            }
        }
        return false;
    }

    /**
     * Sets the pair of one type, adding it when missing: "3:1;2:0;" with (2, true) gives
     * "3:1;2:1;".
     */
    public void setSnsCheckedStatus(int type, boolean checked) {
        String info = mPreference.getNotificationAppInfo();
        StringBuffer sb = new StringBuffer();
        boolean found = false;
        if (info != null) {
            for (String pair : info.split(";")) {
                String[] typeStatus = pair.split(":");
                if (typeStatus.length != 2 || typeStatus[0].equals("") || typeStatus[1].equals("")) {
                    continue;
                }
                if (typeStatus[0].equals(Integer.toString(type))) {
                    sb.append(type + ":" + (checked ? 1 : 0) + ";");
                    found = true;
                } else {
                    sb.append(pair + ";");
                }
            }
        }
        if (!found) {
            sb.append(type + ":" + (checked ? 1 : 0) + ";");
        }
        mPreference.setNotificationAppInfo(sb.toString());
    }

    /**
     * Sends the stored on/off pairs to the band.
     */
    public void SendCheckedNotiStatus() {
        NotificationBleEntity entity = new NotificationBleEntity();
        entity.setCheckAppListValue(mPreference.getNotificationAppInfo());
        LogUtil.d(TAG, "SendCheckedNotiStatus " + entity.getCheckAppListValue());
        NotificationBleModel.getInstance().bleSendStatusNotif(entity, new BleDefaultSubscriber<BaseBleEntity>());
    }

    /**
     * Key of an app in the selected-apps set.
     */
    public String generateSimId(String packageName, String name) {
        return "@name_" + packageName.trim() + "@number_" + name.trim();
    }

    /**
     * Loads the installed apps the band knows (missed calls have their own switch) off the UI
     * thread, sorted by type and label, then tells the handler to reload the list and close the
     * progress dialog.
     */
    public void initAppInfo(Context context, final Handler handler) {
        final PackageManager pm = context.getPackageManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppInfo> list = new ArrayList<AppInfo>();
                for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                    int type = getNoFilterNotificationsType(info.packageName);
                    if (type > TYPE_MISSED_CALL) {
                        list.add(new AppInfo(info.packageName, pm.getApplicationLabel(info).toString(),
                                pm.getApplicationIcon(info), type));
                    }
                }
                Collections.sort(list);
                mSortAppList = list;
                LogUtil.d(TAG, "initAppInfo apps: " + list.size());
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_LOAD_NOTIFICATION_DATA);
                    handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
                }
            }
        }).start();
    }

    public List<AppInfo> getSortAppList() {
        return mSortAppList;
    }

    /**
     * Title, text and sub text of a notification.
     */
    public String[] getNotificationText(Notification notification) {
        Bundle extras = notification.extras;
        return new String[]{getString(extras, Notification.EXTRA_TITLE),
                getString(extras, Notification.EXTRA_TEXT), getString(extras, Notification.EXTRA_SUB_TEXT)};
    }

    /**
     * Title and text of a notification's expanded view; an inbox-style list gives its lines.
     */
    public String[] getNotificationBigText(Notification notification) {
        Bundle extras = notification.extras;
        String title = getString(extras, Notification.EXTRA_TITLE_BIG);
        if (title == null) {
            title = getString(extras, Notification.EXTRA_TITLE);
        }
        String text = getString(extras, Notification.EXTRA_BIG_TEXT);
        CharSequence[] lines = extras == null ? null : extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        if (text == null && lines != null) {
            text = TextUtils.join("\n", lines);
        }
        return new String[]{title, text};
    }

    private static String getString(Bundle extras, String key) {
        if (extras == null) {
            return null;
        }
        CharSequence value = extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    public String getNotificationsTitle(String[] texts) {
        return texts == null || texts.length < 1 ? null : texts[0];
    }

    public String getNotificationsContent(String[] texts) {
        return texts == null || texts.length < 2 ? null : texts[1];
    }

    /**
     * Content of the expanded view, null when it has none.
     */
    public String getNotificationsBigViewContent(int type, String[] bigTexts) {
        return getNotificationsContent(bigTexts);
    }

    public int getMissedCallCount() {
        return count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"});
    }

    public int getMissedSmsCount() {
        return count(Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.READ + "=?", new String[]{"0"});
    }

    private int count(Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, null, selection, args, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            LogUtil.w(TAG, "count " + uri, e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The missed-call notification: type 1, the time of the latest new missed call, its caller
     * as title and the number of new missed calls as text.
     */
    public Bundle getMissedCallBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_MISSED_CALL);
        bundle.putLong("postedTime", System.currentTimeMillis());
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME},
                    CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                    new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"},
                    CallLog.Calls.DATE + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                bundle.putLong("postedTime", cursor.getLong(0));
                String name = cursor.getString(2);
                bundle.putString("android.title", TextUtils.isEmpty(name) ? cursor.getString(1) : name);
                bundle.putString("android.text", Integer.toString(cursor.getCount()));
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "getMissedCallBundle", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bundle;
    }

    public NotificationBleEntity getPostedNotificationsInforData(Bundle bundle) {
        return bundle == null ? null : new NotificationBleEntity(bundle);
    }

    /**
     * Null when SMS are not chosen for the band.
     */
    public NotificationBleEntity getPostedSmsInforData(Context context, Bundle bundle) {
        if (bundle == null || !isCheckSelected(TYPE_SMS)) {
            return null;
        }
        return new NotificationBleEntity(bundle);
    }

    public NotificationBleEntity getRemovedNotificationsInforData(Bundle bundle) {
        return bundle == null ? null : new NotificationBleEntity(bundle);
    }

    public void setNotificationsToLocal(int type, byte[] command) {
        synchronized (sLocalNotifications) {
            sLocalNotifications.put(type, command);
        }
    }

    public void removeNotificationsFromLocal(int type) {
        synchronized (sLocalNotifications) {
            sLocalNotifications.remove(type);
        }
    }

    /**
     * Types whose last notification is still on the phone.
     */
    public Set<Integer> getNotificationsFromLocal() {
        synchronized (sLocalNotifications) {
            return new HashSet<Integer>(sLocalNotifications.keySet());
        }
    }

    /**
     * Listens for newly chosen apps: each is switched on at the band, and once the band has it,
     * its type joins the sent set so it is not sent again.
     */
    public void registerSendSelectedPid() {
        if (mSendSelectedPidRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(Constants.NOTIFICATION_SEND_SELECTED_PIC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mSendSelectedPidReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mSendSelectedPidReceiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
        }
        mSendSelectedPidRegistered = true;
    }

    public void unregisterSendSelectedPid() {
        if (mSendSelectedPidRegistered) {
            mContext.unregisterReceiver(mSendSelectedPidReceiver);
            mSendSelectedPidRegistered = false;
        }
    }

    private final BroadcastReceiver mSendSelectedPidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int type = intent.getIntExtra("notification_send_selected_pic", -1);
            LogUtil.d(TAG, "send selected type " + type);
            if (type <= 0) {
                return;
            }
            NotificationBleEntity selected = new NotificationBleEntity();
            selected.setCheckAppListValue(type + ":1");
            NotificationBleEntity entity = new NotificationBleEntity();
            entity.setTypeId(type);
            entity.setLocalInfoBytes(selected.makeSendStatusNotifCommand());
            NotificationBleModel.getInstance().bleSendLocalNotif(entity, new BleDefaultSubscriber<BaseBleEntity>() {
                @Override
                public void onNext(BaseBleEntity baseBleEntity) {
                    super.onNext(baseBleEntity);
                    Set<String> stored = mPreference.getSendedNotifiSns();
                    HashSet<String> sended = stored == null ? new HashSet<String>() : new HashSet<String>(stored);
                    sended.add(Integer.toString(type));
                    mPreference.setSendedNotifiSns(sended);
                }
            });
        }
    };
}
