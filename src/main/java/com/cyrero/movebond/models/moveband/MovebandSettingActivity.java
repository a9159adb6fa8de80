/*
 * Runs the settings screen for a paired wrist band: renaming it, unbinding it, resetting it,
 * opening device details and checking for and installing band firmware. One broadcast receiver,
 * mBindReceiver, collects the results of work done elsewhere (bind state changes, rename results,
 * cloud delete success, firmware version refresh) and updates views and stored preferences to
 * match. Two more receivers, created in onCreate, follow the OTA service's progress and final
 * result. Firmware work runs in order: check_new_version sets the VersionUtil need-download and
 * need-update flags, showUpdateDialog and initUpdate act on them, startDownloadFotaFirmware
 * fetches the package, and update_software_to_device hands it to OtaUpdateService. Most actions
 * first require a BLE state of 12, the same test isConnected() makes, and are ignored while an OTA
 * is running.
 */
package com.cyrero.movebond.models.moveband;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.ActInfoModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.uiEntity.ActInfo;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.SleepInfo;
import com.cyrero.movebond.fota.ota.OtaUpdateService;
import com.cyrero.movebond.fota.ota.RoundProgressBarWidthNumber;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.activity.RenameActivity;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.util.VersionUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.android.fota.jni.FotaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the firmware check row, the about-device row and both rename
 * views; the back, unbind and reset views get their own listeners in initViews.
 */
public class MovebandSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MovebandSettingActivity.class.getSimpleName();
    /**
     * Message codes handled by mHandler: MSGDISMISSDIALOG closes the rename spinner and
     * MSGSHOWDIALOG opens it.
     */
    private static int MSGDISMISSDIALOG = 100;
    private static int MSGSHOWDIALOG = 101;
    public static final String ACTION_DELETE_BOND = "com.cyrero.movebond.models.moveband.deletebond";
    /**
     * Received by mBindReceiver, which then clears local and cloud bind data and closes this
     * screen.
     */
    public static final String ACTION_DELETE_SUCCESS = "com.cyrero.movebond.models.moveband.renameactivity.delete_success";
    /**
     * Rename outcome broadcasts; both close the spinner opened when a new name came back from
     * RenameActivity.
     */
    public static final String RENAMERESULTSUCCESSBROADCAST = "com.cyrero.movebond.models.moveband.movebandsetting.renamesuccess";
    public static final String RENAMERESULTFAILBROADCAST = "com.cyrero.movebond.models.moveband.movebandsetting.renamefail";
    /**
     * Sent from onActivityResult with the chosen name under the extra "name"; the receiver is
     * expected to answer with one of the two rename result broadcasts.
     */
    public static final String RENAMECHANGE = "com.cyrero.movebond.models.moveband.renameactivity.renamechange";
    /**
     * Sent on the second confirmation of a reset, before the local and cloud cleanup in
     * showAskDialog1.
     */
    public static final String RESETBANDBROADCAST = "com.cyrero.movebond.models.moveband.movebandsetting.resetband";
    private TextView mResetText, mUnbindText;
    private ImageView mBackImg;
    private RelativeLayout mAboutDevice;
    private LinearLayout mUnBindLayout, mResetLayout;
    private TextView mRenameText, mRenameEdite;
    private LinearLayout mRenameLayoutll;
    /**
     * Time in milliseconds (10 * 1000 = 10000) after which hundleUnbindDevice closes every dialog,
     * whether or not the unbind has finished.
     */
    int deleteTimeout = 10 * 1000;
    /**
     * Keeps the most recent unbind confirmation dialog so dismissDialog can close it; reset
     * dialogs from showAskDialog1 are not stored here.
     */
    private CustomDialog customDialog;
    /**
     * Spinner created and dismissed only through mHandler messages during a rename.
     */
    private ProgressDialog mDialog;

    /**
     * RenameActivity is started with RENAME_REQUEST_CODE; onActivityResult acts only when it
     * returns RENAME_RESULT_CODE_DONE, so any other result code leaves the name unchanged.
     */
    private static final int RENAME_REQUEST_CODE = 27;
    private static final int RENAME_RESULT_CODE_EXIT = 7;
    private static final int RENAME_RESULT_CODE_DONE = 17;

    /**
     * mProgressDialog is built in initViews but replaced by a new dialog each time
     * check_new_version runs; hide_progress and dismissDialog close whichever instance is current.
     */
    private ProgressDialog mProgressDialog, mDownloadingDialog;
    /*for offline unbind*/
    private ProgressDialog mProgressDialogWait;
    /*for check new version updates*/
    private LinearLayout checkFirmwareVersionView;
    /**
     * Version of the firmware package already downloaded to the phone, refreshed in
     * updateLocalVersion, check_new_version and after a successful download.
     */
    private String str_LocalVersion;
    /**
     * Firmware version reported by the band as stored in preferences; the text "Null" is treated
     * like a missing version.
     */
    private String str_DeviceVersion;
    private TextView firmware_version;
    private TextView firmware_version_ic;
    /**
     * Shown and advanced by progressUpdateReceiver during an OTA, hidden again when the result
     * broadcast arrives.
     */
    public RoundProgressBarWidthNumber progressBar;
    private TextView appVersionView;

    /*FOTA*/
    private SyncSettingsDataPreference settingsDataPreference, mPreference;
    /*check new version*/
    private String fotaServerVersion;
    /**
     * Set once a successful OTA result arrives, and from then on it suppresses the
     * connection-interrupted dialog for a later failure result while the band is not in state 12.
     */
    private boolean updateSuccess = false;
    /**
     * Guards check_new_version against starting a second background check before the first one's
     * onPostExecute clears it.
     */
    private boolean mChecking = false;
    private boolean manual_check = true;
    private boolean mIsUpgrading = false;
    /**
     * True from startDownloadFirmwareUi until stopDownloadFirmwareUi; while true, onBackPressed
     * does nothing.
     */
    private boolean isDownloadingFirmware = false;
    private TextView new_app_version_ic;
    private int sendToDeviceFailedCount = 0;
    private String mDeleteDeviceId;
    private boolean isDeleteSuccess = false;
    /**
     * Runs on the thread that created the activity, so the broadcast receiver and onActivityResult
     * can open or close the rename spinner by message instead of touching it directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSGDISMISSDIALOG) {
                // Clearing the reference after dismiss lets a later MSGSHOWDIALOG build a fresh
                // dialog.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } else if (msg.what == MSGSHOWDIALOG) {
                // A new spinner is built on every show message; if one is already open, the old
                // reference is overwritten and only the newest can then be dismissed through this
                // handler.
                mDialog = new ProgressDialog(MovebandSettingActivity.this);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.setCancelable(false);// dialog layout outside touch event, prohibiting cancel
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        }
    };

    /**
     * One receiver handles six actions, each registered with its own filter in onCreate and all
     * removed with the single unregisterReceiver call in onDestroy.
     */
    private BroadcastReceiver mBindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothState.ACTION_BLE_CONNECT_COMMAND)) {
                // A missing command extra defaults to 6 and is handled as an unbind.
                int command = intent.getIntExtra("extra.connect.command", 6);

                // Command 3 marks the band bound and re-enables the rename, reset and unbind
                // controls.
                if (command == 3) {
                    SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).setDeviceBind(true);
                    bindStateViews();
                } else if (command == 6) {
                    SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).setDeviceBind(false);
                    unBindStateViews();
                    hide_progress();
                    LogUtil.d(TAG, "mBindReceiver");
                } else {
                    //determine whether is bind
                    boolean isBind = SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).isSetDeviceBind();
                    if (isBind) {
                        bindStateViews();
                    }
                }
            } else if (intent.getAction().equals("com.cyrero.movebond.models.fitness.sendrename")) {
                // Reloads the shown name from the current device model held in DeviceModel, not
                // from preferences.
                mRenameEdite.setText(DeviceModel.getInstance().getCurrDevice().getDevice_model());
            } else if (intent.getAction().equals(RENAMERESULTSUCCESSBROADCAST)) {
                mHandler.sendEmptyMessage(MSGDISMISSDIALOG);
                Toast.makeText(MovebandSettingActivity.this, getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
                // mRenameEdite already holds the new name, because onActivityResult wrote it there
                // before broadcasting RENAMECHANGE.
                String deviceBandName = mRenameEdite.getText().toString().trim();
                SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).setDeviceBandName(deviceBandName);
                // The new name is written to the paired-device list in preferences, then to the
                // in-memory current device and the cloud record through changeDeviceName.
                updateDeviceName(deviceBandName);
                changeDeviceName(deviceBandName);
                // After a successful rename the main screen is opened; this activity is not
                // finished here.
                Intent intent1 = new Intent(MovebandSettingActivity.this, MainActivity.class);
                startActivity(intent1);
            } else if (intent.getAction().equals(RENAMERESULTFAILBROADCAST)) {
                mHandler.sendEmptyMessage(MSGDISMISSDIALOG);
                Toast.makeText(MovebandSettingActivity.this, getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals(ACTION_DELETE_SUCCESS)) {
                LogUtil.i(TAG, "bandUnbindClearHandler()");
                Toast.makeText(context, getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
                // Removes today's cloud records, local current data and the paired-list entry, and
                // clears the current device before the screen closes.
                clearBindInfo();
                dismissDialog();
                finish();
            } else if (intent.getAction().equals("com.cyrero.movebond.models.fragment.updateversion")) {
                // Shows the band's stored firmware version; a blank value leaves the old text in
                // place.
                String versions = settingsDataPreference.getRomVersion();
                if (!TextUtil.isBlank(versions)) {
                    firmware_version.setText(versions);
                }
            }
        }
    };


    /**
     * Registers all receivers before any view work, then builds the views, then reads versions;
     * updateLocalVersion must follow initViews because it writes to firmware_version and
     * firmware_version_ic.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate====>");
        setContentView(R.layout.activity_moveband_setting);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        // The same preferences singleton is also stored in settingsDataPreference by
        // updateLocalVersion; later code uses both fields.
        mPreference = SyncSettingsDataPreference.getInstance(this);
        IntentFilter filter = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        IntentFilter mRenameReceiverFilter = new IntentFilter("com.cyrero.movebond.models.fitness.sendrename");
        IntentFilter renameResultFilter = new IntentFilter(RENAMERESULTSUCCESSBROADCAST);
        IntentFilter renameFailfilter = new IntentFilter(RENAMERESULTFAILBROADCAST);
        IntentFilter deleteFilter = new IntentFilter(ACTION_DELETE_SUCCESS);
        IntentFilter updateVersionFilter = new IntentFilter("com.cyrero.movebond.models.fragment.updateversion");
        // Each filter carries one action, so the same receiver is registered six times and Android
        // delivers each action to it once.
        registerAppReceiver(mBindReceiver, deleteFilter);
        registerAppReceiver(mBindReceiver, filter);
        registerAppReceiver(mBindReceiver, mRenameReceiverFilter);
        registerAppReceiver(mBindReceiver, renameResultFilter);
        registerAppReceiver(mBindReceiver, renameFailfilter);
        registerAppReceiver(mBindReceiver, updateVersionFilter);
        initViews();
        updateLocalVersion();
        progressUpdateReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // The extra key "progess" must match what the OTA sender puts in the progress
                // broadcast; a missing extra shows 0.
                int progress = intent.getIntExtra("progess", 0);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        };
        // Handles the final OTA result: it always closes dialogs first and always ends with
        // stopDownloadFirmwareUi, which restores the back button.
        downloadResultReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                dismissDialog();
                Boolean result = intent.getBooleanExtra("download_result", false);
                Log.d(TAG, "downloadResultReceiver result============" + result);
                if (result) {
                    // Writing "Null" makes updateLocalVersion and check_new_version treat the band
                    // version as unknown until the band reports a new one.
                    settingsDataPreference.setRomVersion("Null");
                    manual_check = true;
                    checkFirmwareVersionView.setEnabled(true);
                    // The installed package is removed and both VersionUtil flags are cleared
                    // below, so the next check starts from a clean state.
                    VersionUtil.deleteDownloadedFileVersion(MovebandSettingActivity.this);
                    updateSuccess = true;
                    progressBar.setVisibility(View.GONE);

                    CustomDialog.Builder builder = new CustomDialog.Builder(MovebandSettingActivity.this);
                    builder.setTitle(R.string.update).setMessage(R.string.update_finished)
                        .setPositiveButton(R.string.done, null).createIsBind().show();

                    // Hides the new-firmware badge that updateLocalVersion shows when an update is
                    // pending.
                    firmware_version_ic.setVisibility(View.INVISIBLE);
                    //cancel notification
                    Intent i = new Intent(BluetoothState.ACTION_CANCEL_NOTIFICAL);
                    // Asks whoever posted the update notification to remove it.
                    sendBroadcast(i);
                    VersionUtil.setNeedDownload(false);
                    VersionUtil.setRomNeedUpdate(false);
                } else {
                    progressBar.setVisibility(View.GONE);
                    // When the band is not in state 12 the failure is reported as an interrupted
                    // connection, but only if no success has been seen yet; in state 12 it is
                    // reported as a plain update failure.
                    if (BluetoothState.getInstance().getBleState() != 12) {
                        if (!updateSuccess) {
                            CustomDialog.Builder builder =
                                new CustomDialog.Builder(MovebandSettingActivity.this);
                            builder.setTitle(R.string.update).setMessage(R.string.connected_interrupted)
                                .setPositiveButton(R.string.done, null).createIsBind().show();
                        }
                    } else {
                        CustomDialog.Builder builder = new CustomDialog.Builder(MovebandSettingActivity.this);
                        builder.setTitle(R.string.update).setMessage(R.string.update_failed)
                            .setPositiveButton(R.string.done, null).createIsBind().show();
                    }
                    // Re-enables the check row that initUpdate disabled, so the user can try
                    // again.
                    checkFirmwareVersionView.setEnabled(true);
                    manual_check = false;
                }
                stopDownloadFirmwareUi();
            }
        };
        // The OTA service reports on these two plain action strings; both receivers go through
        // registerAppReceiver like the others.
        registerAppReceiver(downloadResultReceiver, new IntentFilter("BluetoothGattUpdateResult"));
        registerAppReceiver(progressUpdateReceiver, new IntentFilter("BluetoothGattUpdateProcess"));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 on, receivers must declare their export state. Not exported means broadcasts
        // from other apps are not delivered here; this app's own sendBroadcast calls still are.
        // Below API 33 the app's signature permission keeps other apps out the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
        }
    }

    BroadcastReceiver progressUpdateReceiver;
    BroadcastReceiver downloadResultReceiver;

    /**
     * Looks up every view, fills the device name and wires click handling; OTA-related views are
     * started hidden or invisible.
     */
    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mUnBindLayout = (LinearLayout) findViewById(R.id.unbind_ll);
        mResetLayout = (LinearLayout) findViewById(R.id.reset_ll);
        mRenameText = (TextView) findViewById(R.id.rename_text);
        mRenameLayoutll = (LinearLayout) findViewById(R.id.rename_ll);
        mRenameEdite = (TextView) findViewById(R.id.rename_edit);
        // With state saving off, the framework does not restore this text after recreation, so the
        // name always comes from DeviceModel or preferences below.
        mRenameEdite.setSaveEnabled(false);
        String deviceBandName = SyncSettingsDataPreference.getInstance(this).getDeviceBandName();
        String deviceBondName = DeviceModel.getInstance().getCurrDevice().getDevice_model();
        LogUtil.w(TAG, "deviceBandName---------->" + deviceBandName + " device_model------>" + deviceBondName);

        // The model name from DeviceModel wins when it is non-empty; an empty model leaves the
        // field untouched, and only a null model falls back to the stored band name.
        if (deviceBondName != null) {
            /*
             * If model != null, and model != "", then display model.
             * Display deviceBondName fisrt.
             */
            if (!TextUtil.isEmpty(deviceBondName)) {
                mRenameEdite.setText(deviceBondName);
            }
        } else {
            /*
             * If model == null then display BandName
             */
            mRenameEdite.setText(deviceBandName);
        }
        mAboutDevice = (RelativeLayout) findViewById(R.id.rl_about_device);
        mResetText = (TextView) findViewById(R.id.reset_text);
        mUnbindText = (TextView) findViewById(R.id.unbind_movebond_text);
        // Spinner dialogs are built here but shown later: mProgressDialog for the version check
        // and mDownloadingDialog while the firmware package downloads.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
        mDownloadingDialog = new ProgressDialog(this);
        mDownloadingDialog.setTitle(null);
        mDownloadingDialog.setMessage(getResources().getString(R.string.downloading));
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Returns result code 10 to the caller when the back image is used; the system
                // back button goes through onBackPressed and sets no result.
                setResult(10);
                finish();
            }
        });
        // Unbinding is blocked during an OTA and needs BLE state 12; otherwise a toast asks the
        // user to connect.
        mUnBindLayout.setOnClickListener((view) -> {
            if (BluetoothState.getInstance().isOtaRunning()) {
                return;
            }
            BluetoothState s = BluetoothState.getInstance(this);
            int state = s.getBleState();
            // Starts a two-step confirmation: the first dialog's positive button opens a second
            // one with isFisrt set to false.
            if (state == 12) {
                showAskDialog(getString(R.string.unpair_this_will_delete_all_data),
                              getString(R.string.delete_moveband), getString(R.string.button_cancel), true);
            } else {
                Toast.makeText(this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
            }
        });
        // Reset follows the same guards and two-step confirmation as unbind, through
        // showAskDialog1.
        mResetLayout.setOnClickListener((view)-> {
            if(BluetoothState.getInstance().isOtaRunning()){
                return;
            }
            int state = BluetoothState.getInstance().getBleState();
            if (state == 12) {
                showAskDialog1(getString(R.string.reset_this_will_delete_all_data),
                                   getString(R.string.erase_all_data_and_reset), getString(R.string.button_cancel), true);
            } else {
                Toast.makeText(this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
            }
        });
        checkFirmwareVersionView = (LinearLayout) findViewById(R.id.check_firmware_version_layout);
        appVersionView = (TextView) findViewById(R.id.appVersion_view);
        firmware_version = (TextView) findViewById(R.id.firmware_version);
        firmware_version_ic = (TextView) findViewById(R.id.new_firmversion_ic);
        new_app_version_ic = (TextView) findViewById(R.id.new_app_version_ic);
        firmware_version_ic.setVisibility(View.INVISIBLE);
        new_app_version_ic.setVisibility(View.INVISIBLE);
        progressBar = (RoundProgressBarWidthNumber) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        // The activity's own onClick handles these four views by id.
        checkFirmwareVersionView.setOnClickListener(this);
        mRenameLayoutll.setOnClickListener(this);
        mRenameEdite.setOnClickListener(this);
        mAboutDevice.setOnClickListener(this);
    }

    /**
     * Reads the shared BluetoothState singleton; state 12 is the value every connection check in
     * this class compares with.
     */
    private boolean isConnected() {
        BluetoothState s = BluetoothState.getInstance();
        int state = s.getBleState();
        return state == 12;
    }

    /**
     * With isFisrt true the positive button only opens a second confirmation; with it false the
     * positive button performs the unbind.
     */
    public void showAskDialog(String msg, String ok, String cancel, boolean isFisrt) {
        CustomDialog.Builder builder =
            new CustomDialog.Builder(MovebandSettingActivity.this).setMessage(msg);
        builder.setPositiveButton(ok, (dialog, which) -> {
            if (isFisrt) {
                showAskDialog(getResources().getString(R.string.unpair_are_you_sure),
                              getResources().getString(R.string.delete_moveband),
                              getResources().getString(R.string.cancel), false);
            } else {
                // Visitor accounts skip the cloud delete and unbind over BLE straight away.
                if (AccountModel.getInstance().isVisitor()) {
                    doBleUnbind();
                    unBindStateViews();
                } else {
                    // A fresh wait dialog is created for each unbind so dismissDialog can close it
                    // from the cloud callbacks or the timeout.
                    mProgressDialogWait = new ProgressDialog(MovebandSettingActivity.this);
                    mProgressDialogWait.setTitle(null);
                    mProgressDialogWait.setMessage(getResources().getString(R.string.please_wait));
                    mProgressDialogWait.show();
                    unBindStateViews();
                    LogUtil.i(TAG, "isConnected() = " + isConnected());
                    Device d = new Device();
                    // The cloud delete uses the band MAC stored in preferences as the device id; a
                    // blank MAC makes hundleUnbindDevice fail at once with a toast.
                    d.setDevice_id(
                        SyncSettingsDataPreference.getInstance(this).getDeviceBandMac());
                    hundleUnbindDevice(d);
                }
            }
            // Closes the confirmation itself; when isFisrt was true the second dialog opened above
            // stays visible.
            dialog.dismiss();
        });

        builder.setNegativeButton(cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        // Stored in customDialog so dismissDialog can close it, which also means each new
        // confirmation replaces the previous reference.
        customDialog = builder.createIsDelete();
        customDialog.show();
    }

    /**
     * Closes each of the four dialogs this screen may have open, checking null and visibility
     * first so it can be called repeatedly from callbacks, timers and onDestroy.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        if (mProgressDialogWait != null && mProgressDialogWait.isShowing()) {
            mProgressDialogWait.dismiss();
        }
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.dismiss();
        }
    }

    /**
     * Same two-step confirmation as showAskDialog, but the final step resets the band and its
     * data.
     */
    public void showAskDialog1(String msg, String ok, String cancel, boolean isFisrt) {
        CustomDialog.Builder builder =
            new CustomDialog.Builder(MovebandSettingActivity.this).setMessage(msg);
        builder.setPositiveButton(ok, (dialog, which) -> {
            if (isFisrt) {
                showAskDialog1(getString(R.string.reset_are_you_sure),
                               getString(R.string.erase_all_data_and_reset), getString(R.string.button_cancel),
                               false);
            } else {
                /*reset device*/
                if (BluetoothState.getInstance().getBleState() == 12) {
                    sendBroadcast(new Intent(RESETBANDBROADCAST));
                    doDeleteCloudDatas();
                    SportDataDisposeInterface.deleteLocalCurrentData(this, CloudURL.DEVICE_ID(),
                                                                     CloudURL.USER_ID());
                    // The paired-list entry is removed by the MAC from preferences, while the
                    // current device is then reset using the id from DeviceModel.
                    deleteDevicesFromSharePreference(mPreference.getDeviceBandMac());
                    Device d = new Device();
                    d.setDevice_id(DeviceModel.getInstance().getCurrentDeviceId());
                    d.setDevice_model("Movebond");
                    // Unlike clearBindInfo, which clears the id and model, a reset keeps the
                    // current device id and only sets a fixed model name.
                    CloudURL.changeCurrentDeviceID(this, d, true);
                    finish();
                }
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.createIsDelete().show();
    }

    /**
     * Serialises the list as one "id,model,active;" record per device and stores the whole string
     * in preferences.
     */
    private void saveToSharePreference(List<Device> list) {
        String result = "";
        for (Device dd : list) {
            // A null model is turned into an empty string so the record still has three fields and
            // the replace calls below do not fail.
            if (dd.getDevice_model() == null) {
                dd.setDevice_model("");
            }
            // Commas and semicolons are removed from the model because they are the field and
            // record separators; for example id "id1", model "My,Band", active true is stored as
            // "id1,MyBand,true;".
            String line = dd.getDevice_id() + ","
                + dd.getDevice_model().replace(",", "").replace(";", "") + "," + dd.isActive() + ";";
            //prevent comma from being split, replace "," with "" when save to SharedPreferences
            result += line;
        }
        // Overwrites the previous list completely, so records dropped by the callers disappear
        // from storage.
        mPreference.savePairedDeviceList(result);
        LogUtil.d(TAG, "savePairedDeviceList()=" + result);
    }

    /**
     * Parses the stored paired list, renames the record whose id equals the band MAC, and writes
     * the list back; an empty stored list leaves storage unchanged.
     */
    private void updateDeviceName(String deviceBandName) {
        String deviceMac = SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).getDeviceBandMac();
        String versions = mPreference.getPairedDeviceList();
        if (TextUtil.isEmpty(versions)) {
            return;
        }
        String[] devices = versions.split(";");
        List<Device> devicesList = new ArrayList<>();
        for (String device : devices) {
            Device dd = new Device();
            String str[] = device.split(",");
            // Only records that split into exactly three fields are kept; "id1,,true" still splits
            // into three because split keeps inner empty strings.
            if (str.length == 3) {
                dd.setDevice_id(str[0]);
                dd.setDevice_model(str[1]);
                dd.setActive(str[2].equals("true"));
                // Every record whose id matches the MAC gets the new name, so duplicate entries
                // for the same MAC are all renamed.
                if (dd.getDevice_id().equals(deviceMac)) {
                    dd.setDevice_model(deviceBandName);
                }
                devicesList.add(dd);
            }
        }
        saveToSharePreference(devicesList);
    }

    /**
     * Rebuilds the paired list without the records whose id equals the given MAC; an empty stored
     * list leaves storage unchanged.
     */
    private void deleteDevicesFromSharePreference(String deviceMac) {
        String versions = mPreference.getPairedDeviceList();
        if (TextUtil.isEmpty(versions)) {
            return;
        }
        String[] devices = versions.split(";");
        List<Device> devicesList = new ArrayList<>();
        for (String device : devices) {
            Device dd = new Device();
            String str[] = device.split(",");
            // A record that does not split into three fields leaves the new Device with no id set
            // before the comparison below.
            if (str.length == 3) {
                dd.setDevice_id(str[0]);
                dd.setDevice_model(str[1]);
                dd.setActive(str[2].equals("true"));
            }
            if (!dd.getDevice_id().equals(deviceMac)) {
                devicesList.add(dd);
            }
        }
        saveToSharePreference(devicesList);
    }

    /**
     * Broadcasts connect command 7 on the same action that mBindReceiver listens to, so that
     * receiver sees it too and, finding neither 3 nor 6, only refreshes the enabled look if the
     * band is still bound.
     */
    private void sendDisconnectBroadcast() {
        Intent i = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        i.putExtra("extra.connect.command", 7);
        sendBroadcast(i);
    }

    /**
     * Deletes the device in the cloud when a network is available and then unbinds over BLE; with
     * no network, or when the cloud call fails, it still unbinds over BLE if the band is in state
     * 12, otherwise it shows a failure toast.
     */
    private void hundleUnbindDevice(Device device) {
        isDeleteSuccess = false;
        // A null device or blank id ends the unbind at once, with the dialogs closed and no
        // timeout scheduled.
        if (device == null || TextUtil.isBlank(device.getDevice_id())) {
            dismissDialog();
            Toast.makeText(this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        mDeleteDeviceId = device.getDevice_id();
        // Network presence is tested with the application context before any cloud call is made.
        if (NetworkUtil.checkNetworkConnection(AndroidApplication.getContext())) {
            DeviceModel.getInstance().deleteDevice(device, new DefaultSubscriber<NetStatus>() {
                @Override public void onNext(NetStatus netStatus) {
                    super.onNext(netStatus);
                    // BLE unbind happens only after the cloud confirms the delete; its command 6
                    // broadcast then reaches mBindReceiver.
                    doBleUnbind();
                    isDeleteSuccess = true;
                }

                // On a cloud failure the band is still unbound over BLE when connected, so the
                // band and the cloud record can end up in different states.
                @Override public void onError(Throwable e) {
                    super.onError(e);
                    dismissDialog();
                    if (isConnected()) {
                        doBleUnbind();
                    } else {
                        Toast.makeText(MovebandSettingActivity.this,
                                       getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                    }
                }

                // onCompleted closes the wait dialog after a successful delete; the delete-success
                // broadcast later closes the screen.
                @Override public void onCompleted() {
                    super.onCompleted();
                    dismissDialog();
                }
            });
        } else {
            if (isConnected()) {
                doBleUnbind();
            } else {
                dismissDialog();
                Toast.makeText(AndroidApplication.getContext(), getString(R.string.delete_fail),
                               Toast.LENGTH_SHORT).show();
            }
        }

        // Scheduled on every path that gets this far, so dialogs close within deleteTimeout even
        // if no callback or broadcast arrives; it does not cancel the unbind itself.
        mHandler.postDelayed(()->{
            dismissDialog();
        }, deleteTimeout);
    }

    /**
     * Cleans up after a confirmed cloud delete: today's cloud activity and sleep records, local
     * current data, the paired-list record, and then the current device is set to an empty id and
     * model.
     */
    private void clearBindInfo(){
        doDeleteCloudDatas();
        SportDataDisposeInterface.deleteLocalCurrentData(this, CloudURL.DEVICE_ID(),
                                                         CloudURL.USER_ID());
        deleteDevicesFromSharePreference(
            mPreference.getDeviceBandMac());
        Device d = new Device();
        d.setDevice_id("");
        d.setDevice_model("");
        CloudURL.changeCurrentDeviceID(this, d, true);
    }

    /**
     * Sends two delete requests for the current device with delete type 1 and ignores their
     * results, since both subscribers override nothing.
     */
    private void doDeleteCloudDatas() {
        ActInfoModel actInfoModel = ActInfoModel.getInstance();
        ActInfo actInfo = new ActInfo();
        actInfo.setDelete_type(1);
        // Activity bounds are today's start and end converted from milliseconds to seconds.
        actInfo.setStart_time(TimeUtil.getDayStart() / 1000);
        actInfo.setEnd_time(TimeUtil.getDayEndTimestamp() / 1000);
        actInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        actInfoModel.deleteActInfoInfo(actInfo, new DefaultSubscriber<NetStatus>() {
        });

        SleepInfoModel sleepInfoModel = SleepInfoModel.getInstance();

        SleepInfo sleepInfo = new SleepInfo();
        // The sleep window runs from 8 hours before the day start to 16 hours after it, formatted
        // as yyyyMMddHHmm; with a day start of 00:00 that is 16:00 the previous day to 16:00
        // today, a 24-hour span.
        sleepInfo.setStart_time(BondDateUtil.getConstantDate(
            (TimeUtil.getDayStartTimestamp() - 8 * 60 * 60 * 1000) / 1000, "yyyyMMddHHmm"));
        sleepInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        sleepInfo.setEnd_time(BondDateUtil.getConstantDate(
            (TimeUtil.getDayStartTimestamp() + 16 * 60 * 60 * 1000) / 1000, "yyyyMMddHHmm"));
        sleepInfo.setDelete_type(1);
        sleepInfoModel.deleteSleepInfo(sleepInfo, new DefaultSubscriber<NetStatus>() {
        });
    }

    /**
     * Asks the BLE side to unbind with command 6 and marks the band unbound in preferences
     * immediately, without waiting for any reply.
     */
    private void doBleUnbind() {
        Intent i = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        i.putExtra("extra.connect.command", 6);
        sendBroadcast(i);
        SyncSettingsDataPreference.getInstance(this).setDeviceBind(false);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters receivers, tells listeners OTA is no longer running, closes dialogs and stops
     * the OTA service and any FOTA download, so nothing keeps running for this screen after it is
     * gone.
     */
    @Override protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy=====>");
        unregisterReceiver(mBindReceiver);
        cancelOta();
        dismissDialog();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps teardown going to stopService and stopDownload.
        try {
            unregisterReceiver(progressUpdateReceiver);
            unregisterReceiver(downloadResultReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClass(this, OtaUpdateService.class);
        this.stopService(intent);
        FotaManager.getInstance().stopDownload();
        super.onDestroy();
    }

    /**
     * Broadcasts that OTA is not running; the OTA guards in this class read
     * BluetoothState.isOtaRunning, which this broadcast is meant to clear.
     */
    private void cancelOta() {
        Intent i = new Intent(Statics.ACTION_OTA_CHANGE_STATU);
        i.putExtra(Statics.OTA_IS_RUNNING, false);
        sendBroadcast(i);
    }

    /**
     * Restores normal text colours and makes unbind and reset clickable again; the rename row's
     * clickability is not changed here.
     */
    private void bindStateViews() {
        mRenameText.setTextColor(getResources().getColor(R.color.black_text));
        mResetText.setTextColor(getResources().getColor(R.color.black_text));
        mUnBindLayout.setClickable(true);
        mResetLayout.setClickable(true);
    }

    /**
     * Greys out the rename and reset labels and stops unbind and reset from reacting to clicks;
     * the rename row itself stays clickable.
     */
    private void unBindStateViews() {
        mRenameText.setTextColor(getResources().getColor(R.color.gray_9));
        mResetText.setTextColor(getResources().getColor(R.color.gray_9));
        mUnBindLayout.setClickable(false);
        mResetLayout.setClickable(false);
    }

    @Override public void onClick(View v) {
        // Every click handled here is ignored while an OTA is running, including the firmware
        // check.
        if (BluetoothState.getInstance().isOtaRunning()) {
            return;
        }
        switch (v.getId()) {
            case R.id.check_firmware_version_layout:
                if (BluetoothState.getInstance(this).getBleState() == 12) {
                    // listFiles returns null when the session folder is missing or not a
                    // directory, and an empty array when it holds nothing; both mark the stored
                    // package as not installable.
                    File file = FotaManager.getInstance().getSessionFolder();
                    if (file.listFiles() == null || file.listFiles().length < 1) {
                        LogUtil.d(TAG, "===============> need download to update... ");
                        VersionUtil.setRomCanUpdate(false);
                    }
                    LogUtil.d(TAG, "needDownload=" + VersionUtil.getNeedDownload()
                        + " needUpdate=" + VersionUtil.getRomNeedUpdate());
                    //pop out software update dialog
                    if (VersionUtil.getNeedDownload() || VersionUtil.getRomNeedUpdate()) {
                        showUpdateDialog();
                    } else {
                        check_new_version();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_about_device:
                if (BluetoothState.getInstance(this).getBleState() == 12) {
                    startActivity(new Intent(this, AboutDeviceActivity.class));
                } else {
                    Toast.makeText(this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
                }
                break;
            // Tapping either the name text or its row opens RenameActivity, but only in BLE state
            // 12.
            case R.id.rename_edit:
            case R.id.rename_ll:
                if (BluetoothState.getInstance(this).getBleState() == 12) {
                    renameObserve();
                } else {
                    Toast.makeText(this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * While firmware is being sent to the band the back button does nothing; otherwise dialogs are
     * closed before the normal back handling finishes the activity.
     */
    @Override public void onBackPressed() {
        if (!isDownloadingFirmware) {
            dismissDialog();
            super.onBackPressed();
        }
    }

    //rename edit
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RENAME_RESULT_CODE_DONE, including RENAME_RESULT_CODE_EXIT, is
        // ignored, so data is only read when a name was chosen.
        if (requestCode == RENAME_REQUEST_CODE && (resultCode == RENAME_RESULT_CODE_DONE)) {
            String rename = data.getStringExtra("rename");
            mRenameEdite.setText(rename);
            // The spinner is opened by message and closed only when a rename result broadcast
            // arrives.
            mHandler.sendEmptyMessage(MSGSHOWDIALOG);
            Intent intent = new Intent(RENAMECHANGE);
            intent.putExtra("name", rename);
            sendBroadcast(intent);
        }
    }

    /**
     * Passes the currently shown name, trimmed, so RenameActivity can prefill it.
     */
    private void renameObserve() {
        Intent intent1 = new Intent(this, RenameActivity.class);
        intent1.putExtra("name", mRenameEdite.getText().toString().trim());
        startActivityForResult(intent1, RENAME_REQUEST_CODE);
    }

    /**
     * Updates the name in the in-memory current device and the visible text, then sends the device
     * to the cloud with addDevice as active, using the current device id as both the device id and
     * the Bluetooth address.
     */
    private void changeDeviceName(String name) {
        Device deviceBind = new Device();
        deviceBind.setDevice_id(DeviceModel.getInstance().getCurrentDeviceId());
        deviceBind.setDevice_model(name);
        deviceBind.setBluetooth_address(DeviceModel.getInstance().getCurrentDeviceId());
        DeviceModel.getInstance().getCurrDevice().setDevice_model(name);
        mRenameEdite.setText(name);
        deviceBind.setActive(true);
        // The default subscriber ignores the cloud result, so a failed upload is not reported to
        // the user here.
        DeviceModel.getInstance().addDevice(deviceBind, new DefaultSubscriber<>());
    }

    /**
     * Reads the stored band version and the downloaded package version, shows the update prompt
     * and badge when a flag is already set, and returns false only when the band version is blank
     * or "Null".
     */
    private boolean updateLocalVersion() {
        boolean content_ok = true;
        settingsDataPreference = SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this);
        str_DeviceVersion = settingsDataPreference.getRomVersion();
        str_LocalVersion = VersionUtil.getDownloadedFileVersion(this);
        // Same empty-folder check as onClick: no files in the session folder means the package
        // cannot be installed yet.
        File file = FotaManager.getInstance().getSessionFolder();
        if (file.listFiles() == null || file.listFiles().length < 1) {
            LogUtil.d(TAG, "===============> need download to update... ");
            VersionUtil.setRomCanUpdate(false);
        }
        LogUtil.d(TAG, "needDownload=" + VersionUtil.getNeedDownload() + " needUpdate="
            + VersionUtil.getRomNeedUpdate());
        // Runs during onCreate, so a pending update from an earlier check is offered as soon as
        // the screen opens.
        if (VersionUtil.getNeedDownload() || VersionUtil.getRomNeedUpdate()) {
            showUpdateDialog();
            firmware_version_ic.setVisibility(View.VISIBLE);
        }

        // The "Null" marker written after a successful OTA is handled like a missing version, so
        // the old text is not replaced.
        if (TextUtil.isBlank(str_DeviceVersion) || str_DeviceVersion.equals("Null")) {
            LogUtil.d(TAG, "device version is null");
            content_ok = false;
        } else {
            LogUtil.d(TAG, "str_DeviceVersion=" + str_DeviceVersion);
            firmware_version.setText(str_DeviceVersion);
        }
        return content_ok;
    }

    /**
     * Offers the update; the positive button closes the dialog and hands over to initUpdate, which
     * re-checks connection and battery first.
     */
    private void showUpdateDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this)
            .setMessage(R.string.new_firmware_is_update)
            .setPositiveButton(R.string.update, new android.content.DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    initUpdate();
                }
            })
            .setNegativeButton(R.string.not_now, new android.content.DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        builder.createIsBind().show();
    }

    private void showNoUpdateDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this).setMessage(R.string.lastest_version_no_update).setPositiveButton(R.string.smartband_setting_wallpaper_ok, new android.content.DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.createIsBind().show();
    }

    /**
     * A title and message dialog whose only button closes it, used for the preconditions
     * initUpdate enforces.
     */
    private void showAlertDialog(String title, String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.smartband_setting_wallpaper_ok, null);
        builder.createIsBind().show();
    }

    /**
     * Refuses to start unless the band is in state 12 and its stored battery level is at least 20;
     * for example a level of 19 shows the battery warning and nothing else happens.
     */
    private void initUpdate() {
        int binder_level = settingsDataPreference.getBatteryLevel();
        if (BluetoothState.getInstance().getBleState() != 12) {
            showAlertDialog(getResources().getString(R.string.update),
                            getResources().getString(R.string.make_sure_your_moveband_is_nearby));
        } else if (binder_level < 20) {
            showAlertDialog(getResources().getString(R.string.update),
                            getResources().getString(R.string.make_sure_your_battery_level));
        } else {
            // Records which package version is being installed before any download or transfer
            // starts.
            SyncSettingsDataPreference.getInstance(this).setCurrentDownloadVersion(str_LocalVersion);
            // The check row stays disabled until a result arrives; the download result receiver
            // and check_new_version re-enable it.
            checkFirmwareVersionView.setEnabled(false);
            LogUtil.d(TAG, "needDownload=" + VersionUtil.getNeedDownload() + " needUpdate="
                + VersionUtil.getRomNeedUpdate());
            // Downloading takes priority: when both flags are set the package is fetched first,
            // and the transfer to the band starts from the download task's success branch.
            if (VersionUtil.getNeedDownload()) {
                mDownloadingDialog.show();
                startDownloadFotaFirmware();
            } else if (VersionUtil.getRomNeedUpdate()) {
                update_software_to_device();
            }
        }
    }

    /**
     * Strips dots and the letters V and M, parses both strings as integers, and returns true only
     * when the first is strictly greater; for example "V1.2.4" against "V1.2.3" compares 124 with
     * 123 and returns true.
     */
    private boolean compareVersion(String currentVersion, String assetVersion) {
        boolean result = false;
        int current          = -1;
        int prepare          = -1;
        try {
            // A null argument throws NullPointerException here, which the IllegalArgumentException
            // catch below does not handle.
            currentVersion = currentVersion.replace(".", "").replace("V", "").replace("M", "");
            assetVersion = assetVersion.replace(".", "").replace("V", "").replace("M", "");
            current        = Integer.valueOf(currentVersion);
            prepare        = Integer.valueOf(assetVersion);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // A value that fails to parse leaves its variable at -1, which makes the result false.
        if (current != -1 && prepare != -1) {
            if (current > prepare) {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Switches the screen into transfer mode, then starts OtaUpdateService with the download
     * action if the band is in state 12; otherwise it leaves transfer mode at once and shows a
     * toast.
     */
    private void update_software_to_device() {
        // connected need update software
        startDownloadFirmwareUi();
        Intent intent = new Intent(this, OtaUpdateService.class);
        intent.setAction(Constants.download_action);
        LogUtil.d(TAG, "update_software_to_device");

        // The warning text stays visible until stopDownloadFirmwareUi hides it when the OTA result
        // arrives or the connection check fails.
        appVersionView.setVisibility(View.VISIBLE);
        appVersionView.setText(R.string.update_warming);
        if (BluetoothState.getInstance().getBleState() != 12) {
            manual_check = true;
            stopDownloadFirmwareUi();
            Toast.makeText(this, R.string.connected_interrupted, Toast.LENGTH_LONG)
                .show();
        } else {
            // The service is started through AndroidOServiceCatch rather than startService
            // directly.
            AndroidOServiceCatch.startService(this, intent);
        }
    }

    /**
     * Downloads the firmware package in the background and maps the outcome to one result code;
     * onPostExecute turns that code into a toast or, on success, starts the transfer to the band.
     */
    private void startDownloadFotaFirmware() {
        AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {
            // Result codes returned by doInBackground; only CODE_ERROR_UNKOWN and
            // CODE_ERROR_TIMEOUT are decided after the polling loop, all others by a break inside
            // it.
            private final int CODE_ERROR_UNKOWN = -1;
            private final int CODE_SUCCESS = 0;
            private final int CODE_ERROR_STORAGE = 1;
            private final int CODE_ERROR_NETWORK = 2;
            private final int CODE_ERROR_SERVER = 3;
            private final int CODE_ERROR_TIMEOUT = 4;
            private final int CODE_ERROR_BTDISCONNECT = 5;

            // Written by the download thread and read by the polling loop on the task's thread.
            boolean isDownloadFinished = false;
            boolean isDownloadSuccess = false;

            @Override protected void onPreExecute() {
                final String message =
                    String.format(getString(R.string.dfu_upgrade_start_download_firmware),
                                  fotaServerVersion);
            }

            @Override protected void onProgressUpdate(Integer... values) {
                int percent = 0;
                if (values != null) {
                    percent = values[0];
                }
            }

            // Polls a separate download thread every 2 seconds, stopping early on a BLE state
            // other than 12, on completion, on network loss or on low storage, in that order of
            // checks.
            @Override protected Integer doInBackground(Void... params) {
                int code = CODE_ERROR_UNKOWN;
                if (!NetworkUtil.checkNetworkConnection(MovebandSettingActivity.this)) {
                    Log.d(TAG, "FOTA: Downloading do not start for the network connection error");
                    return CODE_ERROR_NETWORK;
                }

                LogUtil.i(TAG, "FOTA: startDownloadFotaFirmware");
                // The blocking download runs on its own thread so this task can keep polling and
                // cancel it with stopDownload.
                Thread dThread = new Thread() {
                    @Override public void run() {
                        isDownloadSuccess = FotaManager.getInstance(MovebandSettingActivity.this).downloadFotaVersion();
                        isDownloadFinished = true;
                    }
                };
                dThread.start();

                // The counter rises by 200 per pass up to 600 * 1000, giving at most 3000 passes;
                // each pass sleeps 2000 ms first, so the poll can run for up to 6,000,000 ms.
                for (int i = 0; i < 600 * 1000; i += 200) {
                    try {
                        Thread.currentThread();
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The percent is read and logged on each pass but not published to the UI.
                    int percent = FotaManager.getInstance(MovebandSettingActivity.this).getDownloadPercent();
                    LogUtil.d(TAG, "------>percent=" + percent);

                    // The connection check runs before the completion check, so a download that
                    // has finished is still reported as a disconnect if the band has left state
                    // 12.
                    if (BluetoothState.getInstance().getBleState() != 12) {
                        FotaManager.getInstance(MovebandSettingActivity.this).stopDownload();
                        code = CODE_ERROR_BTDISCONNECT;
                        break;
                    }

                    // A finished download decides the result: success gives CODE_SUCCESS, and
                    // failure gives a server error unless mFotaStatus equals 999, which gives the
                    // unknown-error code.
                    if (isDownloadFinished) {
                        if (isDownloadSuccess) {
                            LogUtil.i(TAG, "doInBackground DownloadSuccess");
                            code = CODE_SUCCESS;
                            break;
                        } else {
                            if (FotaManager.getInstance(MovebandSettingActivity.this).mFotaStatus
                                != 999) {
                                LogUtil.i(TAG, "doInBackground server error = "
                                    + FotaManager.getInstance(MovebandSettingActivity.this).mFotaStatus);
                                code = CODE_ERROR_SERVER;
                                manual_check = true;
                                break;
                            }
                            code = CODE_ERROR_UNKOWN;
                            break;
                        }
                    }

                    //Cancel download when network is unavailable.
                    if (!NetworkUtil.checkNetworkConnection(MovebandSettingActivity.this)) {
                        LogUtil.i(TAG, "doInBackground Network is not connection");
                        FotaManager.getInstance(MovebandSettingActivity.this).stopDownload();
                        code = CODE_ERROR_NETWORK;
                        break;
                    }

                    // Running out of free space stops the download and reports the storage code.
                    if (!FotaManager.getInstance(MovebandSettingActivity.this).isFreeSpaceForDownload()) {
                        LogUtil.i(TAG, "doInBackground have not free space for download");
                        FotaManager.getInstance(MovebandSettingActivity.this).stopDownload();
                        code = CODE_ERROR_STORAGE;
                        break;
                    }
                }
                LogUtil.i(TAG, "isDownloadFinished " + isDownloadFinished +
                    " isDownloadSuccess " + isDownloadSuccess + " code " + code);
                // Reaching the end of the loop without finishing and without another code means
                // the poll ran out of passes, so the download is stopped and reported as a
                // timeout.
                if (!isDownloadFinished && code == CODE_ERROR_UNKOWN) {
                    FotaManager.getInstance(MovebandSettingActivity.this).stopDownload();
                    code = CODE_ERROR_TIMEOUT;
                }
                hide_downloading_progress();
                LogUtil.i(TAG, "FOTA: isDownloadFinished " + isDownloadFinished +
                    " isDownloadSuccess " + isDownloadSuccess + " code " + code);
                return code;
            }

            // Closes the downloading dialog and reacts to the code; only CODE_SUCCESS continues
            // the update, every other code ends it with a toast.
            @Override protected void onPostExecute(Integer code) {
                hide_downloading_progress();
                switch (code) {
                    case CODE_ERROR_UNKOWN:
                        manual_check = true;
                        Toast.makeText(MovebandSettingActivity.this,
                                       R.string.downloading_failed_from_fota_server, Toast.LENGTH_LONG).show();
                        break;
                    case CODE_SUCCESS:
                        // Clears the need-download flag first so a later check does not download
                        // the same package again.
                        VersionUtil.setNeedDownload(false);
                        // Reads the downloaded OTA file and checks the uboot and bootloader parts
                        // against the versions stored for the band; the results are logged.
                        boolean read_success = VersionUtil.readRealOtaFile(MovebandSettingActivity.this);
                        LogUtil.d(TAG, "temp1=" + read_success);
                        boolean temp1 = VersionUtil.checkCanUpdate("uboot",
                                                                   SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).getRomUBootVersion()) >= 0;
                        LogUtil.d(TAG, "temp2=" + temp1);
                        boolean temp2 = VersionUtil.checkCanUpdate("bootload",
                                                                   SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).getRomBootLoaderVersion()) >= 0;
                        LogUtil.d(TAG, "temp3=" + temp2);
                        str_LocalVersion = VersionUtil.getDownloadedFileVersion(
                            MovebandSettingActivity.this);
                        // The package is used only when its version is neither blank nor
                        // VersionUtil.defaultDeviceVersion; it is then marked installable and the
                        // transfer to the band starts straight away.
                        if (!str_LocalVersion.equals(VersionUtil.defaultDeviceVersion) && !TextUtil.isBlank(
                            str_LocalVersion)) {
                            VersionUtil.setRomCanUpdate(true);
                            LogUtil.d(TAG, " CODE_SUCCESS setRomCanUpdate true");
                            progressBar.setProgress(0);
                            manual_check = false;
                            hide_downloading_progress();
                            update_software_to_device();
                        } else {
                            //current not update or not download
                            VersionUtil.setRomCanUpdate(false);
                            LogUtil.d(TAG, "setRomCanUpdate false");
                            Toast.makeText(MovebandSettingActivity.this,
                                           R.string.downloading_failed_from_fota_server, Toast.LENGTH_LONG).show();
                            manual_check = true;
                        }
                        break;
                    case CODE_ERROR_NETWORK:
                        manual_check = true;
                        Toast.makeText(MovebandSettingActivity.this, R.string.version_check_network_err,
                                       Toast.LENGTH_LONG).show();
                        break;
                    case CODE_ERROR_SERVER:
                    case CODE_ERROR_TIMEOUT:
                        manual_check = true;
                        Toast.makeText(MovebandSettingActivity.this,
                                       R.string.downloading_failed_from_fota_server, Toast.LENGTH_LONG).show();
                        break;
                    case CODE_ERROR_BTDISCONNECT:
                        Toast.makeText(MovebandSettingActivity.this, R.string.connected_interrupted,
                                       Toast.LENGTH_LONG).show();
                        break;
                    case CODE_ERROR_STORAGE:
                        Toast.makeText(MovebandSettingActivity.this,
                                       R.string.downloading_failed_from_fota_server, Toast.LENGTH_LONG).show();
                        FotaManager.getInstance(MovebandSettingActivity.this).stopDownload();
                        manual_check = true;
                        break;
                    default:
                        break;
                }
            }
        };
        task.execute();
    }

    /**
     * Asks the FOTA server for the latest version in the background, compares it with the band and
     * downloaded-package versions, sets the two VersionUtil flags, and then shows either the
     * update prompt or the up-to-date dialog.
     */
    private void check_new_version() {
        if (!NetworkUtil.checkNetworkConnection(this)) {
            Toast.makeText(this, getResources().getString(R.string.str_network_no_connection),
                           Toast.LENGTH_SHORT).show();
            return;
        }
        // Both flags are cleared before the mChecking guard, so a second tap during a running
        // check still clears them and returns without a new check.
        VersionUtil.setRomNeedUpdate(false);
        VersionUtil.setNeedDownload(false);

        if (mChecking) {
            return;
        }
        // A new dialog replaces the one built in initViews; hide_progress closes it when the check
        // ends.
        mProgressDialog =
            ProgressDialog.show(this, null, getResources().getString(R.string.check_new_version));
        new AsyncTask<Void, Void, Boolean>() {

            // Version strings are read on the UI thread before the background work, and mChecking
            // is set here so that overlapping calls return early.
            @Override protected void onPreExecute() {
                str_LocalVersion = VersionUtil.getDownloadedFileVersion(MovebandSettingActivity.this);
                str_DeviceVersion = settingsDataPreference.getRomVersion();
                LogUtil.d(TAG, "str_DeviceVersion==" + str_DeviceVersion + "  str_LocalVersion=="
                    + str_LocalVersion);
                mChecking = true;
            }

            @Override protected Boolean doInBackground(Void... params) {
                LogUtil.d(TAG, "null");
                // fotaServerVersion keeps its previous value when the network is gone at this
                // point; a blank value ends the check with no update.
                if (NetworkUtil.checkNetworkConnection(MovebandSettingActivity.this)) {
                    fotaServerVersion = FotaManager.getInstance(MovebandSettingActivity.this).getFotaVersion();
                }
                if (TextUtil.isBlank(fotaServerVersion)) {
                    LogUtil.d(TAG, "fotaServerVersion is null");
                    VersionUtil.setRomNeedUpdate(false);
                    VersionUtil.setNeedDownload(false);
                    return true;
                }
                LogUtil.i(TAG, "FOTA:" + fotaServerVersion + " ASSET:" + str_LocalVersion
                    + " WATCH:" + str_DeviceVersion);
                int current = -1;
                int prepare = -1;
                int deviceVer = -1;
                try {
                    // A blank or unparsable downloaded-file version requests a new download,
                    // because there is no local package worth keeping, unless the band is
                    // already up to date.
                    if (!TextUtil.isBlank(str_LocalVersion)) {
                        String localVersion = str_LocalVersion.replace(".", "").replace("V", "").replace("M", "");
                        current = Integer.valueOf(localVersion);
                    } else {
                        VersionUtil.setNeedDownload(true);
                    }
                } catch (IllegalArgumentException e) {
                    VersionUtil.setNeedDownload(true);
                    e.printStackTrace();
                }

                // Integer.valueOf throws NumberFormatException, a subclass of
                // IllegalArgumentException, so an unparsable server or band version such as "Null"
                // clears both flags and reports no update.
                try {
                    String serverVersion = fotaServerVersion.replace(".", "").replace("V", "").replace("M", "");
                    String deviceVersion = str_DeviceVersion.replace(".", "").replace("V", "").replace("M", "");
                    prepare = Integer.valueOf(serverVersion);
                    deviceVer = Integer.valueOf(deviceVersion);
                } catch (IllegalArgumentException e) {
                    VersionUtil.setRomNeedUpdate(false);
                    VersionUtil.setNeedDownload(false);
                    e.printStackTrace();
                    return true;
                }
                LogUtil.d(TAG, "deviceVer=" + deviceVer + " localVer==" + current + " serverVer==" +
                    prepare);

                // Example: band "V1.0.5", package "V1.0.5" and server "V1.0.7" give 105, 105 and
                // 107, so both the band and the package are older, the stale package is deleted,
                // and both flags are set.
                if (deviceVer != -1 && prepare != -1) {
                    // When the local version could not be parsed, current stays -1 and is always
                    // below a parsed server version, so a download is requested.
                    if (deviceVer < prepare && current < prepare) {
                        VersionUtil.setNeedDownload(true);
                        // The stale package is deleted only when a local version was parsed as
                        // above 1; a -1 from a blank or bad version skips the delete.
                        if (current > 1) {
                            VersionUtil.deleteDownloadedFileVersion(MovebandSettingActivity.this);
                        }
                    }
                    // The band needs an update whenever it is older than the server, even when the
                    // local package is already current; for example band 105, package 107 and
                    // server 107 set only the update flag, and initUpdate goes straight to the
                    // transfer.
                    if (deviceVer < prepare) {
                        VersionUtil.setRomNeedUpdate(true);
                    } else {
                        // A band at or above the server version cancels any download requested
                        // above, including one requested because the local package was blank.
                        VersionUtil.setNeedDownload(false);
                    }
                } else {
                    VersionUtil.setNeedDownload(false);
                    VersionUtil.setRomNeedUpdate(false);
                }

                return true;
            }

            // Clears mChecking first so later checks can run, whatever this one decided.
            @Override protected void onPostExecute(Boolean result) {
                mChecking = false;
                if (mIsUpgrading) {
                    return;
                }
                LogUtil.i(TAG, "onPostExecute  Show Button");
                // When the activity is closing, only the spinner is closed and the check row
                // re-enabled; no dialog is shown on a window that is going away.
                if (isFinishing() || isDestroyed()) {
                    hide_progress();
                    checkFirmwareVersionView.setEnabled(true);
                    LogUtil.i(TAG, "Activity Destroyed or isFinishing");
                } else {
                    // A set flag opens the update prompt; otherwise the user is told the firmware
                    // is current.
                    if (VersionUtil.getNeedDownload() || VersionUtil.getRomNeedUpdate()) {
                        manual_check = false;
                        checkFirmwareVersionView.setEnabled(true);
                        showUpdateDialog();
                        hide_progress();
                    } else {
                        showNoUpdateDialog();
                        checkFirmwareVersionView.setEnabled(true);
                        manual_check = true;
                        hide_progress();
                    }
                }
            }
        }.execute();
    }

    /**
     * Closes only the version-check spinner; other dialogs are left to dismissDialog.
     */
    private void hide_progress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void hide_downloading_progress() {
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.dismiss();
        }
    }

    /**
     * Enters transfer mode: back navigation is blocked through isDownloadingFirmware, the back
     * image is hidden, and the progress ring restarts at 0.
     */
    private void startDownloadFirmwareUi() {
        isDownloadingFirmware = true;
        mBackImg.setVisibility(View.GONE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves transfer mode by clearing the flag, hiding the warning text and showing the back
     * image again; the progress ring is hidden separately by the result receiver.
     */
    private void stopDownloadFirmwareUi() {
        isDownloadingFirmware = false;
        appVersionView.setVisibility(View.INVISIBLE);
        mBackImg.setVisibility(View.VISIBLE);
    }
}
