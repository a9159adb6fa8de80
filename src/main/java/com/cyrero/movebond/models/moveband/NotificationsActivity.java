/*
 * Shows the installed apps whose notifications can be forwarded to the watch, with a header row
 * for incoming calls, and saves the user's choices in SyncSettingsDataPreference. onCreate queues
 * a progress dialog, builds the views, wires the row-click handler and registers a broadcast
 * receiver. Each onResume checks notification-listener access, calls initAppInfo with mHandler and
 * rebuilds the list. The receiver posts messages to mHandler, which shows or hides the progress
 * dialog and refreshes the list and the allow-all label. Each check change updates two stored
 * records, a set of per-app keys and a "type:status;" string, then calls SendCheckedNotiStatus on
 * the client.
 */
package com.cyrero.movebond.models.moveband;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.notification.AppAdapter;
import com.cyrero.movebond.bleTask.notification.AppInfo;
import com.cyrero.movebond.bleTask.notification.NotificationsListener;
import com.cyrero.movebond.bleTask.notification.NotificationsManagerClient;
import com.cyrero.movebond.bleTask.notification.SectionedAdapter;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.cyrero.movebond.view.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = NotificationsActivity.class.getSimpleName();

    /**
     * Message codes for mHandler: show or hide the progress dialog.
     */
    private static final int SHOW_DIALOG = 1;
    private static final int DISSMISS_DIALOG = 2;

    /**
     * States for the listener-access tracker in initDatas; LAOD_NOTIFICATION_DATA below is a
     * mHandler message that rebuilds the list.
     */
    private static final int IdleNotificationStatus = 1;
    private static final int EnabledNotificationStatus = 2;
    private static final int DisabledNotificationStatus = 3;
    private static final int LAOD_NOTIFICATION_DATA = 5;

    private ListView mAppListView;
    private TextView mAllowAllText;
    private AppAdapter mSortAppAdapter;
    private SectionedAdapter mSectionedAdapter;

    private ImageView mBackImg;

    private NotificationsManagerClient mNotificationsManagerClient;

    private SyncSettingsDataPreference mPreference;

    private CustomProgressDialog dialog;

    private CustomDialog mAccessDialog;

    private Switch mIncomingBtn;

    /**
     * Returns true only when this app's own package is among the enabled notification-listener
     * packages; each enabled package is logged first.
     */
    private static boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        Log.i(TAG, "isNotificationListenerServiceEnabled");
        for (String name : packageNames) {
            Log.i(TAG, "isNotificationListenerServiceEnabled:" + name);
        }
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        this.setContentView(R.layout.activity_notification);
        mPreference = SyncSettingsDataPreference.getInstance(this);

        // The message is handled on the main looper after onCreate returns, so the progress dialog
        // appears once the layout is set.
        mHandler.sendEmptyMessage(SHOW_DIALOG);

        // setStatusBarColor needs API 21, the first level above KITKAT_WATCH.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }

        // The access tracker starts from Idle here, because initDatas reads these fields further
        // down.
        isStatusChanged = false;
        mLastStatus = IdleNotificationStatus;
        mNotificationsManagerClient = new NotificationsManagerClient(this);

        initViews();

        initDatas();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.NOTIFICATION_UPDATE_DIALOG);
        // Only senders holding ApkConfig.BROADCAST_PERMISSION reach this receiver; it is
        // unregistered in onDestroy.
        registerReceiver(updateDialog, intentFilter, ApkConfig.BROADCAST_PERMISSION, null);
    }

    /**
     * Adds the incoming-call row as a ListView header. The header takes list position 0, which is
     * why the row-click handler skips position 0 and subtracts 1 from every other position.
     */
    private void initViews() {
        mBackImg = (ImageView) this.findViewById(R.id.back_img);
        mAppListView = (ListView) this.findViewById(R.id.lv_notify);
        mAllowAllText = findViewById(R.id.allow_all_text);
        mAllowAllText.setOnClickListener(this);

        mBackImg.setOnClickListener(v -> NotificationsActivity.this.finish());
        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.app_picker_list_item, null);
        ImageView imageView = headerView.findViewById(R.id.app_picker_list_item_icon);
        mIncomingBtn = headerView.findViewById(R.id.app_picker_list_item_checkbox);
        TextView name = headerView.findViewById(R.id.app_picker_list_item_label);
        name.setText(getString(R.string.incoming_call));

        imageView.setImageResource(R.drawable.ic_missed_call);

        // The switch starts from the stored incoming-call flag, and each click writes the switch's
        // new state back to that flag.
        SyncSettingsDataPreference syncSettingsDataPreference = SyncSettingsDataPreference.getInstance(this);
        if (syncSettingsDataPreference.getIncomingCallOnWatch()) {
            mIncomingBtn.setChecked(true);
        } else {
            mIncomingBtn.setChecked(false);
        }

        mIncomingBtn.setOnClickListener(v -> {
            if (mIncomingBtn.isChecked()) {
                syncSettingsDataPreference.setIncomingCallOnWatch(true);
            } else {
                syncSettingsDataPreference.setIncomingCallOnWatch(false);
            }
        });
        // The header is added here, before onResume sets any adapter.
        mAppListView.addHeaderView(headerView);
    }

    /**
     * Copies the client's sorted app list into a new list and puts a fresh adapter on the
     * ListView. mNotifityNum takes the list size, which is the threshold for the allow-all label.
     * When the client's list is null, the adapter is empty and mNotifityNum keeps its previous
     * value.
     */
    private void initAppLiseView() {
        ArrayList<AppInfo> showAppList = new ArrayList<>();
        AppInfo appInfo;
        if (mNotificationsManagerClient.getSortAppList() != null) {
            for (int i = 0; i < mNotificationsManagerClient.getSortAppList().size(); i++) {
                appInfo = (AppInfo) mNotificationsManagerClient.getSortAppList().get(i);
                showAppList.add(appInfo);
            }

            LogUtil.d(TAG, "showAppListSize" + showAppList.size());
            mNotifityNum = showAppList.size();
        }

        mSortAppAdapter = new AppAdapter(showAppList, this);
        mSectionedAdapter = new SectionedAdapter();

        mSectionedAdapter.addSection(mSortAppAdapter);

        mAppListView.setAdapter(mSectionedAdapter);

        mSortAppAdapter.notifyDataSetChanged();
        mSectionedAdapter.notifyDataSetChanged();
        LogUtil.d(TAG, "showAppList.size()= " + showAppList.size());
    }

    /**
     * Starts the listener service, then disables and re-enables its component.
     */
    private void toggleNotificationListenerService() {
        // The component ends up enabled. DONT_KILL_APP keeps the app's process running through
        // both setting changes.
        Log.i(TAG, "toggleNotificationListenerService");
        AndroidOServiceCatch.startService(this, new Intent(this,
                NotificationsListener.class));
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this,
                        NotificationsListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this,
                        NotificationsListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * This runs again when the user comes back from the system settings screen. If access has been
     * granted by then, the open access dialog is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        if (!NotificationsManagerClient.getEnabledNotificationListenersState(this, NotificationsListener.class.getName())) {
            askEnabledNotification();
        } else {
            if (mAccessDialog != null && mAccessDialog.isShowing()) {
                mAccessDialog.dismiss();
            }
        }

        // The app info and the list are reloaded on every resume, so apps installed or removed
        // meanwhile show up.
        mNotificationsManagerClient.initAppInfo(this, mHandler);

        initAppLiseView();

        // The service is toggled only when this package already holds listener access.
        if (isNotificationListenerServiceEnabled(this)) {
            toggleNotificationListenerService();
        }
    }

    /**
     * 请求权限对话框
     */
    private void askEnabledNotification() {
        // The dialog is built once and reused. The negative button closes the activity. The
        // positive button opens the system listener settings and leaves the dialog up, and the
        // next onResume dismisses it if access was granted. Because it is not cancelable, the back
        // key cannot close it.
        if (mAccessDialog == null) {
            mAccessDialog = new CustomDialog.Builder(this)
                    .setMessage(R.string.setting_notifications_Listener_dialog_content)
                    .setNegativeButton(getResources().getString(R.string.setting_notifications_Listener_dialog_nexttime),
                            (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            })
                    .setPositiveButton(getResources().getString(R.string.setting_notifications_Listener_dialog_ok),
                            (dialog, which) -> startActivity(new Intent(
                                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")))
                    .createIsDelete();

            mAccessDialog.setCancelable(false);
        }

        // Repeated resumes without access do not show the dialog a second time.
        if (!mAccessDialog.isShowing()) {
            mAccessDialog.show();
        }
    }

    /**
     * The last listener-access state seen and whether it flipped. mNotifityNum is the number of
     * listed apps from the last load, 0 until the first load.
     */
    private boolean isStatusChanged = false;
    private int mLastStatus = IdleNotificationStatus;
    private int mNotifityNum = 0;

    private void showAllowText() {
        // "Disallow all" shows only when the stored keys reach the listed app count and incoming
        // call is on (none stored yet: "allow all"). For example, 12 keys and 12 listed apps give
        // "disallow all".
        if (mPreference.getApplicatonsSelectIDs() != null
                && mPreference.getApplicatonsSelectIDs().size() >= mNotifityNum && mPreference.getIncomingCallOnWatch()) {
            mAllowAllText.setText(getString(R.string.disallow_all));
        } else {
            mAllowAllText.setText(getString(R.string.allow_all));
        }
    }

    /**
     * Created during field initialization on the main thread, so every message runs on the UI
     * thread. DISSMISS_DIALOG also refreshes the allow-all label once loading ends.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SHOW_DIALOG: {
                    showDialog();
                }
                break;

                case DISSMISS_DIALOG: {
                    dismissDialog();
                    showAllowText();
                }
                break;
                case LAOD_NOTIFICATION_DATA:
                    initAppLiseView();
                    mSectionedAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The int extra selects the action: 1 shows the progress dialog and 2 hides it. Any other
     * value, including the default 0 when the extra is missing, is ignored.
     */
    private BroadcastReceiver updateDialog = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.NOTIFICATION_UPDATE_DIALOG)) {
                int status = intent.getIntExtra("notification_update_dialog", 0);
                if (status == 1) {
                    mHandler.sendEmptyMessage(SHOW_DIALOG);
                } else if (status == 2) {
                    mHandler.sendEmptyMessage(DISSMISS_DIALOG);
                }
            }
        }
    };

    /**
     * Dropping every pending message keeps a queued SHOW_DIALOG from opening a dialog after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateDialog != null) {
            unregisterReceiver(updateDialog);
        }
        mHandler.removeCallbacksAndMessages(null);
        dismissDialog();

    }

    private void initDatas() {
        // Position counts the header row, so position 3 is adapter item 2.
        mAppListView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                return;
            }
            SyncSettingsDataPreference mSetting = SyncSettingsDataPreference
                    .getInstance(NotificationsActivity.this);
            // The stored set is cast to HashSet. If no set is stored, an empty set is used and
            // saved at the end.
            HashSet<String> notifications = (HashSet<String>) mSetting.getApplicatonsSelectIDs();
            if (notifications == null) notifications = new HashSet<>();
            // The row's ViewHolder, kept in the view tag, gives access to its checkbox.
            AppAdapter.ViewHolder holder = (AppAdapter.ViewHolder) view.getTag();
            // Checking another app is refused once the stored set holds 50 or more keys.
            // Unchecking is always allowed.
            if (!holder.checkbox.isChecked()
                    && notifications.size() >= 50) {
                CustomDialog.Builder alert = new CustomDialog.Builder(NotificationsActivity.this);
                alert.setMessage(getResources().getString(R.string.notification_selected_max_count,
                        50));
                alert.setPositiveButton(android.R.string.ok, new DismissOnClickListener(NotificationsActivity.this));
                CustomDialog dialog = alert.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // The checkbox is toggled first, so every later isChecked() call reads the new
                // state.
                holder.checkbox.toggle();
                AppInfo appInfo = (AppInfo) mSectionedAdapter.getItem(position - 1);
                // The selection key is built from the package name, passed as both arguments.
                String checkbox_selectKey = mNotificationsManagerClient.generateSimId(
                        appInfo.getPackageName(), appInfo.getPackageName());
                int type = mNotificationsManagerClient.getNoFilterNotificationsType(appInfo
                        .getPackageName());

                LogUtil.i(TAG, "checkbox_selectKey: " + checkbox_selectKey + " type: " + type);
                // The stored string has entries of the form "type:status;", for example
                // "3:1;7:0;". Checking type 7 rewrites it to "3:1;7:1;". A type with no entry is
                // appended with the switch's new state, so checking type 9 gives "3:1;7:0;9:1;".
                String sendSection = mSetting.getNotificationAppInfo();
                boolean addOrdelete = true;
                StringBuffer allFix = new StringBuffer();
                // split drops trailing empty pieces. A piece that does not split into exactly two
                // non-empty parts around ":" is left out of the rebuilt string.
                String[] fix = sendSection.split(";");
                HashSet<String> sended = (HashSet<String>) mSetting.getSendedNotifiSns();
                for (String pair : fix) {
                    if (pair == null) continue;
                    String[] typeStatus = pair.split(":");
                    if (typeStatus.length == 2 && !typeStatus[0].equals("") && !typeStatus[1].equals("")) {
                        int temType = Integer.valueOf(typeStatus[0]);
                        //type为-1代表没有注册
                        if (temType == type && type != -1) {
                            if (holder.checkbox.isChecked()) {
                                String s = temType + ":1";
                                allFix.append(s + ";");
                            } else {
                                String s = temType + ":0";
                                allFix.append(s + ";");
                            }
                            addOrdelete = false;
                        } else if (temType != type && type != -1) {
                            allFix.append(pair + ";");
                        }
                    }
                }
                // The rebuilt string is saved only for a positive type. For -1 or 0 the stored
                // string stays as it was, although the key set below is still updated.
                if (type > 0) {
                    if (addOrdelete) {
                        String s = type + (holder.checkbox.isChecked() ? ":1" : ":0");
                        allFix.append(s + ";");
                    }
                    mSetting.setNotificationAppInfo(allFix.toString());
                    mNotificationsManagerClient.SendCheckedNotiStatus();
                    // The icon broadcast goes out only when the app was just checked and its type,
                    // as a decimal string, is not yet in the sent set. For example, checking type
                    // 7 with sent set {"3"} broadcasts extra 7.
                    if (holder.checkbox.isChecked() && (sended == null || !sended.contains(Integer.toString(type)))) {
                        Intent sendIcon = new Intent(Constants.NOTIFICATION_SEND_SELECTED_PIC);
                        sendIcon.putExtra("notification_send_selected_pic", type);
                        NotificationsActivity.this.sendBroadcast(sendIcon);
                    }
                }

                if (holder.checkbox.isChecked()) {
                    holder.checkbox.setChecked(true);
                    notifications.add(checkbox_selectKey);
                } else {
                    notifications.remove(checkbox_selectKey);
                }

                // The set is saved on every click, even when the add or remove changed nothing.
                mSetting.setApplicatonsSelectIDs(notifications);
                Log.i(TAG, "notifications:" + notifications.size());
            }
            // This threshold counts only the listed apps.
            if (mPreference.getApplicatonsSelectIDs().size() >= mNotifityNum
                    && mPreference.getIncomingCallOnWatch()) {
                mAllowAllText.setText(getString(R.string.disallow_all));
            } else {
                mAllowAllText.setText(getString(R.string.allow_all));
            }
        });

        // Tracks listener access. From Idle it only records the current state. From Enabled or
        // Disabled, a different current state is recorded and flagged as a change. For example, a
        // last state of Disabled with access now on moves to Enabled with isStatusChanged true.
        boolean currentState = NotificationsManagerClient.getEnabledNotificationListenersState(NotificationsActivity.this,
                NotificationsListener.class.getName());
        Log.i("messagelog", "mLastStatus = " + mLastStatus);
        Log.i("messagelog", "isStatusChanged = " + isStatusChanged);
        if (mLastStatus == IdleNotificationStatus) {
            isStatusChanged = false;
            if (currentState) {
                mLastStatus = EnabledNotificationStatus;
            } else {
                mLastStatus = DisabledNotificationStatus;
            }
        } else if (mLastStatus == EnabledNotificationStatus) {
            if (!currentState) {
                isStatusChanged = true;
                mLastStatus = DisabledNotificationStatus;
            }
        } else if (mLastStatus == DisabledNotificationStatus) {
            if (currentState) {
                isStatusChanged = true;
                mLastStatus = EnabledNotificationStatus;
            }
        }

        Log.i("messagelog", "mLastStatus = " + mLastStatus);
        Log.i("messagelog", "isStatusChanged = " + isStatusChanged);
        // Only a change to enabled turns on both message-on-watch preferences and sends the
        // "key_setting_sns_reminder" broadcast.
        if (isStatusChanged) {
            if (currentState) {
                SyncSettingsDataPreference.getInstance(this).setMessageOnWatchView(true);
                SyncSettingsDataPreference.getInstance(this).setMessageOnWatch(true);
                sendBroadcast(new Intent("key_setting_sns_reminder"));
            }
        }
    }

    /**
     * The reference is cleared even when the dialog was not showing, so the next showDialog builds
     * a new one.
     */
    private void dismissDialog() {
        Log.d(TAG, "dissmiss dialog!");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * An existing dialog is reused. Touching outside does not cancel it, but the back key does,
     * and that goes through dismissDialog, which clears the reference.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = CustomProgressDialog.createDialog(this);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dismissDialog();
                }

            });
            dialog.setCanceledOnTouchOutside(false);

        }

        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Which way to switch is decided by the label's current text. "Allow all" turns everything on
     * and sets the label and switch to match. Any other text turns everything off.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.allow_all_text) {
            if (mAllowAllText.getText().equals(getString(R.string.allow_all))) {
                allowAllNotifity(true);
                mAllowAllText.setText(getString(R.string.disallow_all));
                mIncomingBtn.setChecked(true);
            } else {
                allowAllNotifity(false);
                mAllowAllText.setText(getString(R.string.allow_all));
                mIncomingBtn.setChecked(false);
            }
        }
    }

    /**
     * Applies the same rewrite as the row-click handler to each adapter item. It sets each app's
     * entry to status 1 or 0, adds or removes each app's key, and sets the incoming-call flag.
     * Then it posts LAOD_NOTIFICATION_DATA so the list is rebuilt with the new choices.
     */
    private void allowAllNotifity(boolean isAddAll) {
        SyncSettingsDataPreference mSetting = SyncSettingsDataPreference.getInstance(NotificationsActivity.this);
        HashSet<String> notifications = (HashSet<String>) mSetting.getApplicatonsSelectIDs();
        if (notifications == null) notifications = new HashSet<>();
        if (isAddAll) {
            mSetting.setIncomingCallOnWatch(true);
        } else {
            mSetting.setIncomingCallOnWatch(false);
        }
        // k runs from 1 to getCount(), so items 0 through getCount()-1 are read.
        for (int k = 1; k <= mSectionedAdapter.getCount(); k++) {
            AppInfo appInfo = (AppInfo) mSectionedAdapter.getItem(k - 1);
            int type = mNotificationsManagerClient.getNoFilterNotificationsType(appInfo
                    .getPackageName());
            String checkbox_selectKey = mNotificationsManagerClient.generateSimId(
                    appInfo.getPackageName(), appInfo.getPackageName());
            // The string is re-read for each app, so each rewrite builds on the one saved for the
            // previous app. For example, starting from "3:0;" with apps of types 3 and 7,
            // allow-all saves "3:1;" and then "3:1;7:1;".
            String sendSection = mSetting.getNotificationAppInfo();
            boolean addOrdelete = true;
            StringBuffer allFix = new StringBuffer();
            String[] fix = sendSection.split(";");
            HashSet<String> sended = (HashSet<String>) mSetting.getSendedNotifiSns();
            for (String pair : fix) {
                if (pair == null) continue;
                String[] typeStatus = pair.split(":");
                if (typeStatus.length == 2 && !typeStatus[0].equals("") && !typeStatus[1].equals("")) {
                    int temType = Integer.valueOf(typeStatus[0]);
                    //type为-1代表没有注册
                    if (temType == type && type != -1) {
                        if (isAddAll) {
                            String s = temType + ":1";
                            allFix.append(s + ";");
                        } else {
                            String s = temType + ":0";
                            allFix.append(s + ";");
                        }
                        addOrdelete = false;
                    } else if (temType != type && type != -1) {
                        allFix.append(pair + ";");
                    }
                }
            }

            // As in the click handler, only a positive type saves the string and sends the status.
            // No icon broadcast is sent from this method.
            if (type > 0) {
                if (addOrdelete) {
                    String s = type + (isAddAll ? ":1" : ":0");
                    allFix.append(s + ";");
                }
                mSetting.setNotificationAppInfo(allFix.toString());
                mNotificationsManagerClient.SendCheckedNotiStatus();
            }

            // The key is added or removed for every app, whatever its type.
            if (isAddAll) {
                notifications.add(checkbox_selectKey);
            } else {
                notifications.remove(checkbox_selectKey);
            }
            mSetting.setApplicatonsSelectIDs(notifications);
            Log.i(TAG, "notifications:" + notifications.size());

        }
        mHandler.sendEmptyMessage(LAOD_NOTIFICATION_DATA);
    }
}
