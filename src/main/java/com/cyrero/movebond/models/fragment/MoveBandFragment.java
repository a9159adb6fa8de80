/*
 * Shows the status and settings screen for a paired wristband, with its name, firmware version,
 * battery, alarm count, notification count and gesture state, and links to the per-feature
 * screens. Values are read from the SyncSettingsDataPreference singleton when the view is built
 * and on each resume. Broadcast receivers then update the same views as connection, sync, version
 * and rename events arrive. Taps on most rows open their screen only when BluetoothState reports
 * 12; otherwise a dialog sends the user to login or pairing.
 */
package com.cyrero.movebond.models.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.bleTask.clock.provider.Alarm;
import com.cyrero.movebond.bleTask.notification.NotificationsListener;
import com.cyrero.movebond.bleTask.notification.NotificationsManagerClient;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.models.activity.DebugActivity;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.models.moveband.AboutDeviceActivity;
import com.cyrero.movebond.models.moveband.AlarmActivity;
import com.cyrero.movebond.models.moveband.FindMyWatchActivity;
import com.cyrero.movebond.models.moveband.GestureActivity;
import com.cyrero.movebond.models.moveband.HelpActivity;
import com.cyrero.movebond.models.moveband.MovebandSettingActivity;
import com.cyrero.movebond.models.moveband.NotificationsActivity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import net.frakbot.jumpingbeans.JumpingBeans;

/**
 * Extends BaseFragments, whose initView() supplies the content view and whose mContext is used for
 * inflation and dialogs. The fragment is its own click and checked-change listener, so onClick and
 * onCheckedChanged dispatch on view ids.
 */
public class MoveBandFragment extends BaseFragments implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "MoveBandFragment";
    /**
     * Broadcast action that makes mBindReceiver reread the ROM version from preferences and show
     * it in mBindStateText.
     */
    public static final String UPDATEVERSIONBROADCAST = "com.cyrero.movebond.models.fragment.updateversion";

    private ImageView mMenuImageView;
    private LinearLayout mContentLayout;

    private TextView mAlarmNumText;

    private RelativeLayout mAlarmRl;

    private RelativeLayout mNotifyRl;
    private TextView mNotifyNumText;

    private RelativeLayout mGestureRl;
    private TextView mGestureState;

    private RelativeLayout mDebugRl;
    private RelativeLayout mHelpRl;
    private Switch mFindWristbandSwitch;
    /**
     * Set by mBindReceiver from connect-status broadcasts: true only on status 12, false on 0, 1
     * and 17.
     */
    private boolean mIsConnected = false;
    private TextView mBindStateText;
    private SyncSettingsDataPreference settingsDataPreference;
    private String str_DeviceVersion;
    /**
     * Second receiver, created once in initView and listening only for connect status; it toggles
     * the battery views. onDestroy unregisters it and sets it back to null.
     */
    private Receiver mReceiver;
    private TextView mSinceChargeText;
    private TextView mBatteryText;
    /**
     * Assigned first in initView, before any receiver is registered, so the receivers can read
     * battery values from it.
     */
    private SyncSettingsDataPreference mPreference;
    private RelativeLayout mMovebandSetting;
    private TextView mRenameTitle;
    private RelativeLayout mAboutDevice;

    /**
     * Registered in initView with six filters, one per action. Each branch below matches one
     * action string and updates either preferences or the header views.
     */
    private BroadcastReceiver mBindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Command 3 stores the device as bound and command 6 as unbound. A missing extra
            // defaults to 6, so it is treated as an unbind.
            if (intent.getAction().equals(BluetoothState.ACTION_BLE_CONNECT_COMMAND)) {

                int command = intent.getIntExtra("extra.connect.command", 6);
                if (command == 3) {
                    SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(true);


                } else if (command == 6) {
                    LogUtil.d(TAG, "mBindReceiver BLE_CONNECT_COMMAND_UNBIND");
                    SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(false);

                }

            } else if (intent.getAction().equals(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS)) {
                // While charging, the remaining-time line is hidden. Otherwise the level is shown
                // with a percent suffix and the remaining time is estimated from getBatteryTime().
                if (mPreference.getBatteryChargingStatus()) {
                    mBatteryText.setText(getString(R.string.charging));
                    mSinceChargeText.setVisibility(View.GONE);

                } else {
                    mBatteryText.setText(mPreference.getBatteryLevel() + getResources().getString(R.string.percent));
                    mSinceChargeText.setVisibility(View.VISIBLE);
                    long batteryTime = SyncSettingsDataPreference.getInstance(getActivity()).getBatteryTime();
                    // The cast applies to batteryTime before the division, so the result is a
                    // whole number of 86400 units; for example, 172800 gives 2.
                    int batteryDay = (int) batteryTime / 86400;
                    LogUtil.i(TAG, "batteryTime = " + batteryTime + ",batteryLevel = " + mPreference.getBatteryLevel() + ",batteryDay = " + batteryDay);
                    // Only 0 to 28 is shown as computed. Anything above 28, or negative, is shown
                    // as 28, so the text never goes beyond that cap.
                    if (batteryDay >= 0 && batteryDay <= 28) {
                        mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), "" + batteryDay));
                    } else if (batteryDay > 28 || batteryDay < 0) {
                        mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), "28"));
                    }

                }

            } else if (intent.getAction().equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                // A missing status defaults to -1, which falls through to the default branch and
                // leaves state unchanged.
                int status = intent.getIntExtra("extra.connect.status", -1);
                switch (status) {
                    case 0:
                    case 1:
                        mIsConnected = false;

                        break;
                    // Status 12 marks the fragment connected, shows the stored ROM version when it
                    // is non-blank, and refreshes the title from the current device model or the
                    // saved band name.
                    case 12:
                        mIsConnected = true;
                        String romVersion = settingsDataPreference.getRomVersion();
                        if (!TextUtil.isBlank(romVersion)) {
                            mBindStateText.setText(romVersion);
                        }
                        LogUtil.i(TAG, "batteryTime = " + mPreference.getBatteryTime() + ",batteryLevel = " + mPreference.getBatteryLevel());
                        refreshTitle();

                        break;
                    case 17:
                        mIsConnected = false;
                        break;
                    default:
                        break;
                }


            } else if (intent.getAction().equals("com.cyrero.movebond.models.fitness.getconnectstate")) {
                // nothing to do for this action
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 1);
            } else if (intent.getAction().equals(UPDATEVERSIONBROADCAST)) {
                // A blank version leaves the previous text in place instead of clearing it.
                String romVersion = settingsDataPreference.getRomVersion();
                if (!TextUtil.isBlank(romVersion)) {
                    mBindStateText.setText(romVersion);
                }
            } else if (intent.getAction().equals("com.cyrero.movebond.models.fitness.sendrename")) {
                // The rename broadcast carries no name. The title is reread from the current
                // device held by DeviceModel.
                mRenameTitle.setText(DeviceModel.getInstance().getCurrDevice().getDevice_model());
            }
        }
    };


    public MoveBandFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Inflates the layout, binds views and listeners, fills the title and version from
     * preferences, and registers both receivers. Everything here runs once per view, while the
     * receivers stay registered until onDestroy.
     */
    @Override
    public View initView() {
        mPreference = SyncSettingsDataPreference.getInstance(getActivity());
        View view = View.inflate(mContext, R.layout.fragment_moveband, null);

        mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);

        mAlarmRl = (RelativeLayout) view.findViewById(R.id.rl_alarm);
        mNotifyRl = (RelativeLayout) view.findViewById(R.id.rl_notify);
        mGestureRl = (RelativeLayout) view.findViewById(R.id.rl_gesture);
        mHelpRl = (RelativeLayout) view.findViewById(R.id.rl_help);

        mDebugRl = (RelativeLayout) view.findViewById(R.id.rl_debug);
        mMovebandSetting = (RelativeLayout) view.findViewById(R.id.rl_moveband_setting);
        mAboutDevice = (RelativeLayout) view.findViewById(R.id.rl_about_device);
        // The about-device row is hidden here, although it is still wired to onClick.
        mAboutDevice.setVisibility(View.GONE);
        mAlarmNumText = (TextView) view.findViewById(R.id.alarm_number_text);
        mNotifyNumText = (TextView) view.findViewById(R.id.notify_number_text);
        mMenuImageView = (ImageView) view.findViewById(R.id.menu_imageview);
        mGestureState = (TextView) view.findViewById(R.id.gesture_state);

        mWristbandLoadingText = (TextView) view.findViewById(R.id.wristband_loadind_text);
        mFindWristbandSwitch = (Switch) view.findViewById(R.id.find_wristband_switch);
        mBindStateText = (TextView) view.findViewById(R.id.bind_state_text);
        mSinceChargeText = (TextView) view.findViewById(R.id.since_charge_text);
        mBatteryText = (TextView) view.findViewById(R.id.battery_text);
        mRenameTitle = (TextView) view.findViewById(R.id.rename_edit);
        // Must run after mRenameTitle is bound, because refreshTitle writes to it.
        refreshTitle();

        mAlarmRl.setOnClickListener(this);
        mNotifyRl.setOnClickListener(this);
        mGestureRl.setOnClickListener(this);
        mHelpRl.setOnClickListener(this);
        mDebugRl.setOnClickListener(this);
        mMovebandSetting.setOnClickListener(this);
        mAboutDevice.setOnClickListener(this);
        mMenuImageView.setOnClickListener(this);
        mContentLayout.setOnClickListener(this);

        mFindWristbandSwitch.setOnCheckedChangeListener(this);


        // An empty stored version shows as blank text. updateLocalVersion in onResume later
        // overwrites this with any non-blank value.
        String romVersion = SyncSettingsDataPreference.getInstance(getActivity()).getRomVersion();
        mBindStateText.setText(TextUtil.isEmpty(romVersion) ? "" : romVersion);

        // Reuses an existing Receiver if one is already present, so a second initView call does
        // not create a second instance.
        if (mReceiver == null) {
            mReceiver = new Receiver(getActivity());
        }
        mReceiver.registerAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);


        IntentFilter connectcommondIntentFilter = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        IntentFilter connectstatusIntentFilter = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        IntentFilter syncSettingsDataIntentFilter = new IntentFilter(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS);

        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        IntentFilter versionFiter = new IntentFilter(UPDATEVERSIONBROADCAST);

        IntentFilter rename = new IntentFilter("com.cyrero.movebond.models.fitness.sendrename");
        // All six filters use the same receiver object and require ApkConfig.BROADCAST_PERMISSION
        // from senders. A single unregisterReceiver call in onDestroy removes every one of them.
        getActivity().registerReceiver(mBindReceiver, connectcommondIntentFilter, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mBindReceiver, syncSettingsDataIntentFilter, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mBindReceiver, connectstatusIntentFilter, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mBindReceiver, stateChangeFilter, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mBindReceiver, versionFiter, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mBindReceiver, rename, ApkConfig.BROADCAST_PERMISSION, null);
        // Uses the same singleton accessor as mPreference but with mContext. The mBindReceiver
        // connect-status and version branches read through this field.
        settingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
        str_DeviceVersion = settingsDataPreference.getRomVersion();

        return view;
    }

    /**
     * Prefers the model name of the current device in DeviceModel and falls back to the band name
     * saved in preferences. For example, a model of "" shows the saved band name instead.
     */
    private void refreshTitle() {

        String deviceBandName = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandName();
        String device_model = DeviceModel.getInstance().getCurrDevice().getDevice_model();
        LogUtil.w(TAG, "deviceBandName---------->" + deviceBandName + " device_model------>" + device_model);
        if (device_model != null && !TextUtil.isEmpty(device_model)) {
            mRenameTitle.setText(device_model);
        } else {
            mRenameTitle.setText(deviceBandName);
        }

    }

    /**
     * Refreshes every summary line each time the fragment becomes visible, because the feature
     * screens it launches can change those settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLocalVersion();

        boolean enabled = NotificationsManagerClient.getEnabledNotificationListenersState(getActivity(), NotificationsListener.class.getName());
        // Unchecking fires onCheckedChanged only if the switch was checked. In that case the
        // loading dots stop and the loading text is cleared.
        mFindWristbandSwitch.setChecked(false);

        // Alarm counting runs on a background thread; Querydatas posts the result back to the UI
        // thread itself.
        Querydatas querydatas = new Querydatas(getActivity());
        querydatas.start();
        if (enabled) {


            // The count shown is the number of selected apps plus one when incoming calls go to
            // the watch. For example, 3 apps with calls enabled shows "4" followed by the space
            // and allowed strings.
            if (mPreference.getApplicatonsSelectIDs() != null && mPreference.getApplicatonsSelectIDs().size() > 0) {



                if (mPreference.getIncomingCallOnWatch()) {

                    mNotifyNumText.setText((mPreference.getApplicatonsSelectIDs().size() + 1) + getResources().getString(R.string.space) + getResources().getString(R.string.allowed));
                } else {

                    mNotifyNumText.setText(mPreference.getApplicatonsSelectIDs().size() + getResources().getString(R.string.space) + getResources().getString(R.string.allowed));
                }
            } else {


                // With no apps selected, "off" is shown unless incoming calls are enabled, in
                // which case the text is replaced with a count of 1.
                mNotifyNumText.setText(getString(R.string.off));

                if (mPreference.getIncomingCallOnWatch()) {

                    mNotifyNumText.setText("1" + getResources().getString(R.string.space) + getResources().getString(R.string.allowed));
                }
            }


        } else {



            mNotifyNumText.setText(getString(R.string.off));


        }


        // Starts at "off" and is overwritten in order. If both camera and music control are
        // enabled with gestures on, the music text wins because it is set last.
        mGestureState.setText(getString(R.string.off));
        if (mPreference.getCameraControlEnabled() && mPreference.getGestrue()) {
            mGestureState.setText(getResources().getString(R.string.camera_on));
        }
        if (mPreference.getMusicControlEnabled() && mPreference.getGestrue()) {
            mGestureState.setText(getResources().getString(R.string.music_on));
        }

        // Repeats the battery logic of mBindReceiver, including the same 0 to 28 clamp, so the
        // screen is correct without waiting for a sync broadcast.
        if (mPreference.getBatteryChargingStatus()) {
            mBatteryText.setText(getString(R.string.charging));
        } else {
            mBatteryText.setText(mPreference.getBatteryLevel() + getResources().getString(R.string.percent));

            long batteryTime = SyncSettingsDataPreference.getInstance(getActivity()).getBatteryTime();

            int batteryDay = (int) batteryTime / 86400;

            LogUtil.i(TAG, "batteryTime = " + batteryTime + ",batteryLevel = " + mPreference.getBatteryLevel() + ",batteryDay = " + batteryDay);
            if (batteryDay >= 0 && batteryDay <= 28) {
                mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), "" + batteryDay));
            } else if (batteryDay > 28 || batteryDay < 0) {
                mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), "28"));
            }

        }

        // Battery views are visible only when BluetoothState reports 12. The remaining-time line
        // is GONE, not just INVISIBLE, so it takes no space.
        if (BluetoothState.getInstance().getBleState() == 12) {
            mBatteryText.setVisibility(View.VISIBLE);
            mSinceChargeText.setVisibility(View.VISIBLE);
        } else {
            mBatteryText.setVisibility(View.INVISIBLE);
            mSinceChargeText.setVisibility(View.GONE);
        }


    }

    /**
     * Created when the find switch turns on and stopped when it turns off. It stays null until the
     * first successful switch-on.
     */
    JumpingBeans jumpingBeans;
    private TextView mWristbandLoadingText;



    /**
     * Unregisters both receivers before calling super. mReceiver is nulled so that a later
     * initView builds a new one.
     */
    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        getActivity().unregisterReceiver(mBindReceiver);
        super.onDestroy();
    }

    /**
     * Help and debug always open. Every other handled row needs BluetoothState to report 12 and
     * otherwise shows the login or pairing dialog. Ids with no case, such as the menu image and
     * content layout, do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_notify:
                // This connection check uses the context-taking getInstance overload, while
                // onResume and onCheckedChanged call the no-argument one.
                if (BluetoothState.getInstance(mContext).getBleState() == 12) {
                    Intent notifyintent = new Intent(getActivity(), NotificationsActivity.class);
                    startActivity(notifyintent);
                } else {
                    showDialog(AccountModel.getInstance().isVisitor());
                }
                break;
            case R.id.rl_gesture:
                if (BluetoothState.getInstance(mContext).getBleState() == 12) {
                    Intent gestureintent = new Intent(getActivity(), GestureActivity.class);
                    startActivity(gestureintent);
                } else {
                    showDialog(AccountModel.getInstance().isVisitor());
                }
                break;
            case R.id.rl_help:
                Intent helpintent = new Intent(getActivity(), HelpActivity.class);
                startActivity(helpintent);

                break;
            case R.id.rl_debug:
                Intent debugintent = new Intent(getActivity(), DebugActivity.class);
                startActivity(debugintent);
                break;
            case R.id.rl_alarm:
                if (BluetoothState.getInstance(mContext).getBleState() == 12) {
                    Intent intent = new Intent(getActivity(), AlarmActivity.class);
                    startActivity(intent);
                } else {
                    showDialog(AccountModel.getInstance().isVisitor());
                }
                break;
            case R.id.rl_moveband_setting:
                if (BluetoothState.getInstance(mContext).getBleState() == 12) {
                    Intent movesetting = new Intent(getActivity(), MovebandSettingActivity.class);
                    // Started with request code 10, so onActivityResult can refresh the title when
                    // the settings screen returns result 10.
                    startActivityForResult(movesetting, 10);
                } else {
                    showDialog(AccountModel.getInstance().isVisitor());
                }
                break;
            case R.id.rl_about_device:
                if (BluetoothState.getInstance(mContext).getBleState() == 12) {
                    Intent abouts = new Intent(getActivity(), AboutDeviceActivity.class);
                    startActivity(abouts);
                } else {
                    showDialog(AccountModel.getInstance().isVisitor());
                }
                break;

        }
    }

    /**
     * Makes the title view editable in place by focusing it, showing the cursor and keeping it to
     * one line.
     */
    private void renameObserve() {
        mRenameTitle.requestFocus();
        mRenameTitle.setCursorVisible(true);
        mRenameTitle.setSingleLine(true);
    }

    /**
     * Ends in-place editing and, when BluetoothState reports 12, checks the trimmed name. If it is
     * valid, the name is saved, a rename-change broadcast is sent and the device record is
     * updated.
     */
    private void saveName() {
        mRenameTitle.clearFocus();
        mRenameTitle.setCursorVisible(false);
        if (BluetoothState.getInstance().getBleState() == 12) {
            String str = mRenameTitle.getText().toString().trim();
            if (str.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.the_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
                return;
            } else if (!str.matches("[^\\/^'^\"*\\n]{1,16}")) {
                Toast.makeText(getActivity(), getString(R.string.str_register_username_error), Toast.LENGTH_SHORT).show();
                return;
            }
            SyncSettingsDataPreference.getInstance(getContext()).setDeviceBandName(str);
            // The broadcast is sent before changeDeviceName, so listeners see the new name in
            // preferences before the device record is updated.
            getContext().sendBroadcast(new Intent("com.cyrero.movebond.models.moveband.renameactivity.renamechange"));
            changeDeviceName(str);

        } else {
            Toast.makeText(getContext(), getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Only request 10 with result 10 refreshes the title. Other results leave the header as it
     * was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 10 && resultCode == 10) {
            refreshTitle();
        }


    }



    /**
     * Builds a Device record for the current device and hands it to DeviceModel.addDevice. The
     * title is updated locally without waiting for that call.
     */
    private void changeDeviceName(String s) {
        Device device = new Device();
        device.setDevice_id(DeviceModel.getInstance().getCurrentDeviceId());
        device.setDevice_model(s);
        // The current device id is used both as the device id and as the Bluetooth address.
        device.setBluetooth_address(DeviceModel.getInstance().getCurrentDeviceId());
        mRenameTitle.setText(s);
        device.setActive(true);
        // DefaultSubscriber is passed with no overrides here, so nothing in this method reacts to
        // the call's result.
        DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<>());

    }

    /**
     * Visitors are offered the login screen and signed-in users the pairing screen. "Not now" in
     * either dialog only dismisses it.
     */
    private void showDialog(boolean isVisitor) {
        if (isVisitor) {
            new CustomDialog.Builder(mContext)
                    .setMessage(R.string.to_start_settings_login_and__add_MoveBand_first)
                    .setPositiveButton(R.string.Login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .createIsBind()
                    .show();
        } else {
            new CustomDialog.Builder(mContext)
                    .setMessage(R.string.to_start_settings_add_MoveBand_first)
                    .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), PairActivity.class));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .createIsBind()
                    .show();
        }

    }


    /**
     * Handles only the find-wristband switch. Switching it on while BluetoothState reports 12
     * opens the find screen. Switching it on in any other state shows a toast and flips it back
     * off. Switching it off stops the loading animation.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        LogUtil.d(TAG, "getBleState-------------" + BluetoothState.getInstance().getBleState());
        // This branch is checked first, so the third branch is reached only when the state is not
        // 12.
        if (mFindWristbandSwitch.getId() == buttonView.getId() && isChecked && BluetoothState.getInstance().getBleState() == 12) {
            jumpingBeans = JumpingBeans.with(mWristbandLoadingText).appendJumpingDots().build();
            if (mContext != null) {
                // The switch is disabled while the find screen starts, so another toggle cannot
                // launch a second screen during that window.
                buttonView.setEnabled(false);
                Intent i = new Intent(mContext, FindMyWatchActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
                // Re-enables the switch after 600 ms. The Handler is created on the calling
                // thread, which is the UI thread for a checked-change callback.
                new Handler().postDelayed(() -> buttonView.setEnabled(true), 600);
            }
        } else if (mFindWristbandSwitch.getId() == buttonView.getId() && !isChecked) {
            if (jumpingBeans != null) {
                jumpingBeans.stopJumping();
            }
            mWristbandLoadingText.setText("");
        } else if (mFindWristbandSwitch.getId() == buttonView.getId() && isChecked && BluetoothState.getInstance().getBleState() != 12) {
            Toast.makeText(getActivity(), R.string.connect_device, Toast.LENGTH_LONG).show();
            mFindWristbandSwitch.setChecked(false);

        }

    }

    /**
     * Reloads the ROM version and shows it. Returns false without touching the text when the
     * version is blank or the literal "Null", and true after showing it.
     */
    public boolean updateLocalVersion() {
        boolean haveVersion = false;
        settingsDataPreference = SyncSettingsDataPreference.getInstance(getActivity());
        str_DeviceVersion = settingsDataPreference.getRomVersion();
        if (TextUtil.isBlank(str_DeviceVersion) || str_DeviceVersion.equals("Null")) {

        } else {
            mBindStateText.setText(str_DeviceVersion);
            haveVersion = true;
        }
        return haveVersion;
    }


    /**
     * Inner receiver that holds the Activity it was registered on, so it can later be unregistered
     * from that Activity.
     */
    class Receiver extends BroadcastReceiver {

        Context mContext;

        public Receiver(Context context) {
            mContext = context;

        }

        /**
         * Each call registers this receiver with a filter for one action, guarded by the same
         * broadcast permission as mBindReceiver.
         */
        public void registerAction(String action) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            mContext.registerReceiver(this, intentFilter, ApkConfig.BROADCAST_PERMISSION, null);
        }

        /**
         * Status 12 shows the battery views and recomputes the remaining-time text. Any other
         * status, including a missing extra read as -1, hides them. Both paths post to the UI
         * thread through getActivity().
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("extra.connect.status", -1);
            if (status == 12) {
                getActivity().runOnUiThread(() -> {



                    mBatteryText.setVisibility(View.VISIBLE);
                    mSinceChargeText.setVisibility(View.VISIBLE);

                    SyncSettingsDataPreference.getInstance(getActivity()).getBatteryLevel();
                    long batteryTime = SyncSettingsDataPreference.getInstance(getActivity()).getBatteryTime();
                    int batteryDay = (int) batteryTime / 86400;
                    LogUtil.i(TAG, "batteryTime = " + batteryTime + ",batteryLevel = " + mPreference.getBatteryLevel() + ",batteryDay = " + batteryDay);
                    if (batteryDay >= 0 && batteryDay <= 28) {
                        mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), "" + batteryDay));
                    } else if (batteryDay > 28 || batteryDay < 0) {
                        mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), "28"));
                    }


                });
            } else {
                getActivity().runOnUiThread(() -> {
                    mBatteryText.setVisibility(View.INVISIBLE);
                    mSinceChargeText.setVisibility(View.GONE);
                });
            }
        }
    }

    /**
     * Thread started from onResume that counts alarms through the content resolver of the given
     * context, then writes the summary text on the UI thread.
     */
    class Querydatas extends Thread {
        private Context mContext;
        private int mAlarmNum;

        public Querydatas(Context context) {
            mContext = context;
        }


        @Override
        public void run() {
            super.run();
            // The query runs on this worker thread, so the content-provider access stays off the
            // UI thread.
            mAlarmNum = Alarm.queryAlarm(mContext.getContentResolver());


            Activity activity = getActivity();
            // Stops before touching views if the activity is gone or the fragment is no longer
            // attached, because the query may finish after the user has left.
            if (activity == null || activity.isDestroyed() || isDetached() || !isAdded()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A count of 0 or less shows "off". Otherwise it shows the count with the
                    // alarms-on text; for example, 2 gives "2" followed by the space and alarms_on
                    // strings.
                    if (mAlarmNum <= 0) {

                        mAlarmNumText.setText(getString(R.string.off));
                    } else {
                        mAlarmNumText.setText(mAlarmNum + getResources().getString(R.string.space) + getResources().getString(R.string.alarms_on));
                    }

                }
            });

        }
    }


}
