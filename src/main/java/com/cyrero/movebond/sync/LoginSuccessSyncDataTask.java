/*
 * Runs the post-login sync as a background task. It stores the logged-in account's name and
 * profile locally, fetches the avatar if no cached copy exists, picks the current band device,
 * starts a BLE connect and a device sync for it, and asks the cloud for daily goal and achievement
 * info. The worker thread then polls the volatile isPullDataOver flag, showing a progress dialog
 * on the UI thread while it waits. The handler or initCurrentDeviceInfo sets that flag once a
 * device has been handled or none was found. When the wait ends, postExecuteViewUpdate dismisses
 * the dialog and routes to pairing or to the main screen.
 */
package com.cyrero.movebond.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdService;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.CoreService;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.cloud.CloudSyncRequest;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.FileModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.FileM;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.ActivityNavigatorUtil;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.SystemUtil;
import com.cyrero.movebond.util.TextUtil;

import java.io.File;
import java.util.List;

public class LoginSuccessSyncDataTask extends BaseSyncTask {
    public static final String TAG = "LoginSuccessSyncTask";
    private ProgressDialog mProgressDialog;
    private final long LOGIN_DATA_DEAL_WITH_TIME = 60 * 1000;
    private static final int LOGIN_DATA_DEAL_WITH_OVER = 16;
    private static final int MSG_GO_NEW_USER_ACTIVATION = 33;
    private volatile boolean isPullDataOver = false;

    /**
     * Upper bound on polling rounds in doInBackground. Each round sleeps 500 ms, and the loop
     * breaks only once the counter exceeds 200, so the wait is at most 201 sleeps, about 100.5
     * seconds.
     */
    private int TIMEOUT_TIMES = 200;

    public static final int SYNC_DEVICE_DATA_START = 49;

    public static final int SYNC_DEVICE_DATA_COMPLETE = 50;

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that constructs the task, not on the background worker. The same handler is passed to the
     * cloud requests and also posts the delayed BLE connect.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "handleMessage " + msg.what);
            try {
                switch (msg.what) {
                    case 61609:
                        // Message 61609 only records in the cloud login state that profile
                        // settings are synced; it does not end the wait.
                        CloudLoginStatePreference.getInstance(mContext).setProfileSettingsStateIsSync(true);
                        break;
                    case SYNC_DEVICE_DATA_COMPLETE:
                        Log.d(TAG, "LOGIN_DATA_DEAL_WITH_OVER ");
                        // Written here on the handler's thread and read by the polling loop in
                        // doInBackground, hence the volatile flag. Dismissing the dialog here as
                        // well removes the spinner before the loop notices the flag.
                        isPullDataOver = true;
                        finishSyncData();
                        break;
                }
            } catch (Exception e) {
                // A failure while handling any message is printed and swallowed, so it does not
                // propagate out of the handler's thread.
                e.printStackTrace();
            }
        }
    };

    public LoginSuccessSyncDataTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Called from doInBackground, so the dialog is created via runOnUiThread. It is skipped when
     * the context is not an Activity or the activity is finishing or destroyed; mProgressDialog
     * then stays null and finishSyncData has nothing to dismiss.
     */
    private void showDialog() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.runOnUiThread(() -> {
                    mProgressDialog = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.login_wait_content));
                });
            }
        }

    }

    /**
     * Dismisses any dialog, then navigates. Navigation and finishing both depend on mContext being
     * an Activity; otherwise no screen changes.
     */
    @Override
    protected void postExecuteViewUpdate(String result) {
        Log.d(TAG, "postExecuteViewUpdate ");
        finishSyncData();
        goToHomePage();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so the second call, from the handler or
     * from postExecuteViewUpdate, does nothing.
     */
    private void finishSyncData() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Device selection runs first, inside setLoginSuccessAndPullData. When initCurrentDeviceInfo
     * ran synchronously and found no device, isPullDataOver is already true, so no dialog is shown
     * and the loop is skipped.
     */
    @Override
    protected String doInBackground(Object... params) {
        setLoginSuccessAndPullData();
        // These requests get mHandler for their replies, but the wait below depends only on
        // isPullDataOver, not on them.
        CloudSyncRequest.getDailyGoalInfo(AndroidApplication.getInstance().getContentResolver(), mHandler);
        CloudSyncRequest.getUserAchievementInfo(AndroidApplication.getInstance().getContentResolver(), mHandler);
        int i = 0;
        if (!isPullDataOver) {
            showDialog();
        }

        // Polls every 500 ms until the flag is set or TIMEOUT_TIMES is exceeded; an interrupt also
        // ends the wait. The result is always null and a timeout is not reported, so navigation
        // proceeds either way.
        while (!isPullDataOver) {
            if (i > TIMEOUT_TIMES) {
                break;
            }
            i += 1;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return null;
    }

    /**
     * 检查是否有新用户的绑定设备请求,没有则进入首页
     */
    private void goToHomePage() {
        // The first-connect flag is cleared here whether or not a device was found. With a device,
        // the flow falls through to MainActivity, and later calls skip the pairing branch unless
        // the flag is set again.
        LogUtil.d(TAG, "goToHomePage");
        if (SyncSettingsDataPreference.getInstance(mContext).getSettingsFirstGoConnect()) {
            SyncSettingsDataPreference.getInstance(mContext).setSettingsFirstGoConnect(false);
            if (currentDevice == null) {
                Intent intent = new Intent(mContext, PairActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("key_setting_first_go_connect_value", true);
                if (mContext instanceof Activity) {
                    // All tracked activities are finished before pairing opens, and the early
                    // return skips finish(). If mContext is not an Activity, the method returns
                    // without navigating at all.
                    AppManager.getAppManager().finishAllActivity();
                    Activity activity = (Activity) mContext;
                    intent.putExtra("comefromloginSuccess", true);
                    ActivityNavigatorUtil.navigateToNextTask(activity, PairActivity.class, intent);
                }
                return;
            }
        }
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            ActivityNavigatorUtil.navigateToNextTask(activity, MainActivity.class, intent);
        }
        // Closes the login screen after MainActivity has been started.
        finish();
    }

    private void finish() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            activity.finish();
        }
    }

    /**
     * 设置用户名等，拉取已存在云端的数据
     */
    private void setLoginSuccessAndPullData() {
        // Each line reads the current account again from AccountModel, so the logged-in account
        // must already be set there; a null account would fail here on the background thread.
        Log.i(TAG, "userName :" + AccountModel.getInstance().getCurrentAccount().getUsername());
        CloudLoginStatePreference.getInstance(mContext)
                .setLastLogInUserName(AccountModel.getInstance().getCurrentAccount().getUsername());
        ProfilePreference.getInstance(mContext).saveAllProfileInfo(AccountModel.getInstance().getCurrentAccount());
        ProfilePreference.getInstance(mContext).setProfile(true);
        // The avatar download reports through its subscriber and is not part of the isPullDataOver
        // wait.
        saveAccountIcon();

        initCurrentDevice();
    }

    /**
     * Chosen by initCurrentDevice. Null means no band is known, which sends a first-connect login
     * to the pairing screen in goToHomePage.
     */
    Device currentDevice = null;
    /**
     * Every branch of initCurrentDevice sets this to true, so the connect in initCurrentDeviceInfo
     * is gated in practice only by BLE state and a device id.
     */
    boolean isNeedConnectBle = false;

    /**
     * Picks the device in priority order: the band MAC saved in settings, then the tracker
     * address, then the first entry of the account's cloud device list. For example, a saved MAC
     * becomes both device id and Bluetooth address, with the saved band name as its model.
     */
    private void initCurrentDevice() {
        isNeedConnectBle = false;
        currentDevice = null;
        String deviceIdLocal = SyncSettingsDataPreference.getInstance(mContext).getDeviceBandMac();
        String deviceNameLocal = SyncSettingsDataPreference.getInstance(mContext).getDeviceBandName();
        String deviceAddress = Tracker.getTrackerAddress(mContext);
        if (Tracker.hasTracker(mContext)) {
            isNeedConnectBle = true;
        }
        LogUtil.d(TAG, "isNeedConnectBle=" + isNeedConnectBle + " deviceIdLocal=" + deviceIdLocal
                + " deviceAddress=" + deviceAddress);
        if (!TextUtil.isBlank(deviceIdLocal)) {
            isNeedConnectBle = true;
            currentDevice = new Device();
            currentDevice.setDevice_id(deviceIdLocal);
            currentDevice.setBluetooth_address(deviceIdLocal);
            currentDevice.setDevice_model(deviceNameLocal);
            initCurrentDeviceInfo();
        } else if (!TextUtil.isBlank(deviceAddress)) {
            isNeedConnectBle = true;
            currentDevice = new Device();
            currentDevice.setDevice_id(deviceAddress);
            currentDevice.setBluetooth_address(deviceAddress);
            String name = Tracker.getDeviceNameByAddress(mContext, deviceAddress, deviceAddress);
            currentDevice.setDevice_model(name);
            initCurrentDeviceInfo();
        } else {
            isNeedConnectBle = true;
            // This branch continues through the subscriber, so initCurrentDeviceInfo may run after
            // doInBackground has already checked the flag. An empty list or an error both proceed
            // with currentDevice null, which ends the wait.
            DeviceModel.getInstance().getDeviceList(new DefaultSubscriber<List<Device>>() {
                @Override
                public void onNext(List<Device> deviceList) {
                    super.onNext(deviceList);
                    if (deviceList.size() > 0) {
                        currentDevice = deviceList.get(0);
                    }
                    initCurrentDeviceInfo();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    initCurrentDeviceInfo();
                }
            });
        }
    }

    private void initCurrentDeviceInfo() {
        LogUtil.d(TAG, "bleStatus=" + BluetoothState.getInstance(mContext).getBleState()
                + " isNeedConnectBle=" + isNeedConnectBle
                + " currentDevice=" + currentDevice);
        // A connect is attempted only while the BLE state value is below 7 and a device with an id
        // is known.
        if (BluetoothState.getInstance(mContext).getBleState() < 7) {
            if (currentDevice != null && !TextUtil.isBlank(currentDevice.getDevice_id()) &&
                    isNeedConnectBle) {
                goToConnectBle(currentDevice, false);
            }
        }

        // With a device, the cloud device id is switched, CurrentDeviceSyncTask is started, and
        // completion is signalled through the handler right away rather than when that task
        // finishes. Without one, the flag is set directly, so the poll ends on its next check.
        if (currentDevice != null && !TextUtil.isBlank(currentDevice.getDevice_id())) {
            CloudURL.changeCurrentDeviceID(mContext, currentDevice, false);
            executeAsyncTask(new CurrentDeviceSyncTask(null, currentDevice, null));
            mHandler.sendEmptyMessage(SYNC_DEVICE_DATA_COMPLETE);
        } else {
            isPullDataOver = true;
        }
    }

    private void goToConnectBle(final Device device, final boolean isAutoBind) {
        // Ids that are blank or not exactly 17 characters long are ignored, and nothing is saved
        // or broadcast for them.
        if (device == null || TextUtil.isBlank(device.getDevice_id())) {
            return;
        }
        if (device.getDevice_id().length() != 17) {
            return;
        }
        LogUtil.d(TAG, "goToConnectBle=====>" + device.getDevice_id() + " isAutoBind=" + isAutoBind);
        // The MAC, name and bind flag are saved first, so a later initCurrentDevice finds this
        // device in its first branch.
        SyncSettingsDataPreference.getInstance(mContext)
                .setDeviceBandMac(device.getDevice_id());
        SyncSettingsDataPreference.getInstance(mContext)
                .setDeviceBandName(device.getDevice_model());
        SyncSettingsDataPreference.getInstance(mContext).setDeviceBind(true);
        int delay = 0;
        // If BleCmdService is not among the running services, the service is started and the
        // broadcast goes out 2000 ms later; otherwise it is sent at once.
        if (!SystemUtil.getRunningService(AndroidApplication.getInstance())
                .contains(BleCmdService.class.getName())) {
            CoreService.startSTService(AndroidApplication.getInstance());
            delay = 2000;
        }
        mHandler.postDelayed(() -> {

            // Requests a scan before connecting and automatic reconnection. Auto-bind follows the
            // argument, which is false when called from initCurrentDeviceInfo.
            Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
            intent.putExtra("extra.connect.command",
                    2);
            intent.putExtra("extra.connect.command.device.address",
                    device.getDevice_id());
            intent.putExtra("extra.connect.command.auto.bind",
                    isAutoBind);
            intent.putExtra("extra.connect.command.need.scan",
                    true);
            intent.putExtra("extra.connect.command.auto.reconnect",
                    true);
            mContext.sendBroadcast(intent);
        }, delay);
    }

    private void executeAsyncTask(BaseSyncTask task) {
        if (task == null) {
            return;
        }
        // An AsyncTask can execute only once, so a task that is not PENDING is skipped instead of
        // letting execute throw.
        if (task.getStatus() != AsyncTask.Status.PENDING) {
            return;
        }
        // From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor.
        // The thread pool keeps the device sync from queuing behind a task still running, such as
        // this one while it polls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * 保存用户头像
     */
    private void saveAccountIcon() {
        // The profile value is used as a file id. A download starts only when the id is non-blank,
        // maps to a local file, and that file does not exist yet, so a repeat login reuses the
        // cached icon.
        String uri = AccountModel.getInstance().getCurrentAccount().getProfile();
        File file = ImageShowUtil.getIconFileByFid(uri);
        if (!TextUtil.isBlank(uri) && file != null && !file.exists()) {
            FileM fileM = new FileM();
            fileM.setFid(uri);
            fileM.setType("image");
            fileM.setFile(file);
            FileModel.getInstance().downloadFile(fileM, new DefaultSubscriber<FileM>() {
                @Override
                public void onNext(FileM fileM) {
                    super.onNext(fileM);
                    if (fileM != null) {
                        // An error_id of 0 counts as success and is only logged; any other result
                        // or error gets only the default subscriber handling.
                        if (fileM.getError_id() == 0) {
                            Log.d(TAG, "icon path" + fileM.getFile().getAbsolutePath());
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }
}
