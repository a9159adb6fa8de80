/*
 * Shows the paired bands and nearby bands in a side menu, scans for nearby ones, and drives
 * connecting, unbinding and deleting by broadcasting ACTION_BLE_CONNECT_COMMAND intents to a
 * separate BLE service. Paired devices live in a preference string that is reconciled with the
 * cloud device list, while scan hits collect in a wave-device list that ViewHandler throttles into
 * the available-device list. The Receiver reacts to the connect-status broadcasts that come back
 * by retrying, failing, or moving the device into the paired list and registering it in the cloud.
 * mHandle, on the main looper, schedules the scan start and stop runnables, the delayed UI
 * refreshes and the connect commands. onCreateView must run before onOpenMenu, onCloseMenu or any
 * callback, because it builds the handlers, lists, adapters and receiver.
 */
package com.cyrero.movebond.models.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdService;
import com.cyrero.movebond.ble.BleCmdServiceManager;
import com.cyrero.movebond.ble.BleScannerManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.CoreService;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.ActInfoModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.uiEntity.ActInfo;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.SleepInfo;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.CommonUtil;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.SystemUtil;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * mCurrentFragmentIsShow and isConnectPairDevice are static, so every instance of this fragment
 * reads and writes the same two values.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "MenuFragment";

    /**
     * Set true by onOpenMenu and false by onCloseMenu; a Bluetooth-on broadcast starts a scan only
     * while it is true.
     */
    public static boolean mCurrentFragmentIsShow;
    /**
     * Found by the same view id as mProgressBar in initViews, so both fields refer to one progress
     * bar view.
     */
    private ProgressBar mProrgessBar;
    private Button mRefresh;
    /**
     * Cleared when BLE is reported unsupported; updateSwitch then keeps the switch unchecked even
     * if the adapter is enabled.
     */
    private boolean enable = true;
    /**
     * Rows of the available (not yet paired) list; DeviceSimpleAdapter holds this same instance,
     * so it is cleared and refilled in place, mostly by updateListview.
     */
    private List<Device> mDeviceList;
    /**
     * Paired devices persisted by saveToSharePreference; PairedAdapter holds this same instance,
     * so code changes it with clear/addAll/remove and never reassigns it.
     */
    private List<Device> mPairDeviceList;
    private ListView mDeviceListView;
    private ListView mPairedListView;
    private LinearLayout mLLMyDevices;
    private Switch mBluetoothSwitch;
    private DeviceSimpleAdapter mDeviceSimpleAdapter;
    private PairedAdapter mPairedAdapter;
    private ProgressBar mProgressBar;
    /**
     * Master list of scan hits, changed only under mLock; the UI and scan callbacks copy it into
     * the two temp lists below and iterate over those copies.
     */
    private List<WaveDevice> mWaveDeviceList;
    /**
     * Snapshot used by updateListview so sorting and row building happen outside the lock.
     */
    private List<WaveDevice> mWaveDeviceListTmpUI;
    /**
     * Snapshot used by the scan callbacks to look up an address without holding mLock while
     * iterating.
     */
    private List<WaveDevice> mWaveDeviceListTmpHeap;
    private Handler mHandle;
    private Object mLock = new Object();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Wait before startScan after Bluetooth turns on, and before updateSwitch after it turns off.
     */
    private final int DELAY = 2000;
    private Receiver mReceiver;
    private static final int LISTVIEW_CHANGE = 1;
    private static final int UPDATE_LISTVIEW = 2;
    private final int SCAN_DELAY = 2000; // 2s
    /**
     * Length of one scan run: mStartRunnable schedules mStopRunnable this long after starting the
     * LE scan.
     */
    private final int SCAN_INTERVAL = 15 * 1000;
    /**
     * startScan schedules mStopAllRunnable this long after it starts, 1 s after a normal scan run
     * ends, to remove any start or stop still pending.
     */
    private final int TIME_OUT = 16 * 1000;
    /**
     * Sent as the scan-time extra of each connect command, 90 000 ms.
     */
    private final int CONNECT_TIME = 90 * 1000;
    /**
     * On a disconnect status while connecting, the stored connect command is re-sent while
     * mConnectCount is below this, so at most two re-sends before connectFail.
     */
    private final int RETRY_MAX = 2;
    private CustomDialog mAlertDialog;
    private int mConnectCount;
    private BluetoothManager mBluetoothManager;
    /**
     * What codes for mHandle; LISTVIEW_CHANGE and UPDATE_LISTVIEW go to viewhandler instead.
     */
    private static final int HANDLER_WHAT_CONNECT_CANCEL_TIMEOUT = 100;
    private static final int HANDLER_WHAT_SCAN_TIMEOUT = 102;
    private static final int HANDLER_WHAT_NOTIFYUI = 104;
    private static final int HANDLER_WHAT_CANCEL_IS_BINGING = 106;
    /**
     * Connect command built by goConnectBle; re-sent on retries, and set to null on connected,
     * failure or handleCancel so a still-pending delayed send is skipped.
     */
    private Intent mScanIntent;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Status label of the available row the user last tapped; stays null until the first tap, so
     * every user checks it.
     */
    private TextView mDeviceStateTextView;
    /**
     * Text shown in the status label of whichever available row matches the bound MAC; getView
     * applies it on every redraw.
     */
    private String mDeviceStateText = "";
    private TextView mDeviceAddressTextView;
    private CustomDialog customDialog;
    private ProgressDialog mProgressDialog;
    /**
     * True from goConnectBle until a connected or failed status; while true updateListview leaves
     * the available list untouched and startConnectClick returns early.
     */
    private boolean mHaveConnecting = false;
    /**
     * Index in mDeviceList of the tapped available row, -1 for none; reset whenever that list is
     * cleared or rebuilt, so the connected handler bounds-checks it before use.
     */
    private int mPosition = -1;
    /**
     * Device of the latest connect attempt; the connected handler marks it active or binds it, and
     * the login-failed status re-checks it.
     */
    private Device mCurrentDevice;
    /**
     * Paired-row taps within 5000 ms of the last accepted one are ignored.
     */
    public long mLastConnectTime = 0;
    private SyncSettingsDataPreference mPreference;
    private static int scanLogCount = 0;
    private static int onScanLogCount = 0;
    private Device mDeleteDevice;
    private int mCurrentDeletePosition;
    private int mCurrentConnectPosition;
    private static final int HANDLER_WHAT_RENAME_CURRENT_DEVICENAME = 108;
    /**
     * The progress dialog of a deletion is dismissed after 10 000 ms even if no result arrives.
     */
    int deleteTimeout = 10 * 1000;
    /**
     * True when the connection was started from the paired list, false from the available list;
     * chooses the branch taken on a connected status and whether connectFail resets the current
     * device id.
     */
    private static boolean isConnectPairDevice = true;
    /**
     * Stops clearBindInfo from deleting local and cloud data twice if DELETE_SUCCESS arrives more
     * than once; hundleUnbindDevice resets it for each deletion.
     */
    private boolean isDeleteSuccess = false;
    private ViewHandler viewhandler;
    /**
     * Time of the last accepted LISTVIEW_CHANGE; starting at 0 means the first request is always
     * accepted.
     */
    private long lastUpdateListTime = 0;
    private long currentUpdateListTime = 0;

    public boolean isConnectPairDevice() {
        return isConnectPairDevice;
    }

    public void setConnectPairDevice(boolean isConnectPairDevice) {
        this.isConnectPairDevice = isConnectPairDevice;
    }


    /**
     * Scan hits weaker than -90 are dropped: -95 is rejected, -85 is kept.
     */
    private int MINI_RSSI = -90;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mMenuLayout = inflater.inflate(R.layout.fragment_menu, container, false);
        // Setting a click listener makes the root view clickable, so taps on empty parts of the
        // menu are consumed here and only logged.
        mMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("onclick", "onClick------------p");
            }
        });

        mPreference = SyncSettingsDataPreference.getInstance(getActivity());
        /**
         * Find paired devices ListView and set the adapter
         */
        mPairedListView = (ListView) mMenuLayout.findViewById(R.id.paired_listview);
        // The adapter keeps this list reference, which is why later code never replaces
        // mPairDeviceList.
        mPairDeviceList = new ArrayList<>();
        mPairedAdapter = new PairedAdapter(getActivity(), mPairDeviceList);
        mPairedListView.setAdapter(mPairedAdapter);

        mLLMyDevices = (LinearLayout) mMenuLayout.findViewById(R.id.ll_my_devices);
        mProrgessBar = (ProgressBar) mMenuLayout.findViewById(R.id.add_device_connect_progressbar);
        mRefresh = (Button) mMenuLayout.findViewById(R.id.btn_refresh_device);

        // Shown while a deletion is in progress and dismissed by dismissDialog or
        // doDeleteActivityDatas.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(getResources().getString(R.string.please_wait));

        // Works only with the adapter enabled; it asks BleScannerManager to stop its own scan
        // first, then runs this fragment's scan, and swaps the refresh button for the spinner.
        mRefresh.setOnClickListener(view -> {
            if (mBluetoothAdapter.isEnabled()) {
                mRefresh.setVisibility(View.GONE);
                startStopScanService();
                startScan();
                mProrgessBar.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the spinner ends the current scan run through mStopRunnable after 1 ms; an
        // already scheduled mStopAllRunnable still runs at its time.
        mProrgessBar.setOnClickListener(v -> {
            mHandle.postDelayed(mStopRunnable, 1);
            mRefresh.setVisibility(View.VISIBLE);
            mProrgessBar.setVisibility(View.INVISIBLE);
        });


        LogUtil.d(TAG, "onCreate");
        // initViews must come before initDatas, which sets the adapter on mDeviceListView found
        // there and creates mHandle, used by every later callback.
        initViews(mMenuLayout);

        checkBluetooth();
        // Visitors are not prompted about a missing network.
        if (!AccountModel.getInstance().isVisitor()) {
            checkNetWork();
        }

        initDatas();
        // registerAction calls registerReceiver once per action, so the one receiver holds six
        // single-action registrations; the single unregisterReceiver in onDestroy removes all of
        // them.
        if (mReceiver == null) {
            mReceiver = new Receiver(getActivity());
        }
        mReceiver.registerAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_SCAN_RESULT);
        mReceiver.registerAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mReceiver.registerAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mReceiver.registerAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mReceiver.registerAction(DELETE_SUCCESS);
        return mMenuLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause " + " mCurrentFragmentIsShow:" + mCurrentFragmentIsShow);
    }

    public void onOpenMenu() {
        // setStatusBarColor exists from API 21; while the menu is open the status bar is black at
        // alpha 102 of 255.
        if (Build.VERSION.SDK_INT > 20) {
            getActivity().getWindow().setStatusBarColor(Color.argb(102, 0, 0, 0));//alpha 40%
        }
        mCurrentFragmentIsShow = true;
        LogUtil.i(TAG, "onOpenMenu" + " mCurrentFragmentIsShow:" + mCurrentFragmentIsShow);
        mProgressBar.setVisibility(View.GONE);
        mRefresh.setVisibility(View.VISIBLE);
        mPreference = SyncSettingsDataPreference.getInstance(getActivity());

        LogUtil.i(TAG, "testdevice:1--" + mPreference.getPairedDeviceList());
        // Reloads the paired list from preferences before the cloud reconcile in loadPairDevices.
        synchronized (mPairDeviceList) {
            mPairDeviceList.clear();
            mPairDeviceList.addAll(getDevicesFromSharePreference());
        }
        LogUtil.i(TAG, "testdevice:2--" + mPreference.getPairedDeviceList());
        loadPairDevices();
        checkGPSisON();
        updateSwitch();

        if (mPairedAdapter != null) {
            notifyPairedAdapter();
            CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
        }
        LogUtil.i(TAG, "mDeviceSimpleAdapter:" + mDeviceSimpleAdapter);
        // Decides whether the bound band appears as a row of the available list. No bound MAC
        // (empty or the text "null") or a bound MAC already paired: the available list is cleared.
        // Otherwise, in state 12 (what isConnected() treats as connected) it is added to the
        // paired list and saved; in states up to 5 except 4 it becomes the only available row
        // labelled not connected; in 6 or 4 it becomes the only row labelled connecting. Any other
        // state leaves the rows unchanged. Example: MAC "AA", empty paired list, state 6 gives
        // mDeviceList [AA], connecting.
        if (mDeviceSimpleAdapter != null) {
            String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
            String deviceModel = DeviceModel.getInstance().getCurrDevice().getDevice_model();
            LogUtil.i(TAG, "address:" + address);
            if (TextUtil.isEmpty(address) || address.equals("null")) {
                mDeviceList.clear();
                mDeviceSimpleAdapter.notifyDataSetChanged();
                CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);
            } else {
                boolean flag = false;
                for (Device device : mPairDeviceList) {
                    if (device.getDevice_id().equals(address)) {
                        mDeviceList.clear();
                        mDeviceSimpleAdapter.notifyDataSetChanged();
                        CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    Device device = new Device();
                    device.setDevice_id(address);
                    device.setDevice_model(deviceModel);
                    LogUtil.i(TAG, "state : " + BluetoothState.getInstance().getBleState());
                    if (BluetoothState.getInstance().getBleState() == 12) {
                        mPairDeviceList.add(device);
                        saveToSharePreference(mPairDeviceList);
                        mDeviceList.clear();
                        // The paired list is redrawn 500 ms later through HANDLER_WHAT_NOTIFYUI
                        // rather than directly.
                        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
                    } else if (BluetoothState.getInstance().getBleState() <= 5
                            && BluetoothState.getInstance().getBleState() != 4) {
                        mDeviceList.clear();
                        mDeviceList.add(device);
                        mDeviceStateText = getString(R.string.str_not_connected);
                    } else if ((BluetoothState.getInstance().getBleState() == 6
                            || BluetoothState.getInstance().getBleState() == 4)) {
                        mDeviceList.clear();
                        mDeviceList.add(device);
                        mDeviceStateText = getString(R.string.str_bluetooth_connecting);
                    }
                    mDeviceSimpleAdapter.notifyDataSetChanged();
                    CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);
                }
            }
        }
    }

    /**
     * Restores a fully transparent status bar and ends the current scan run after 1 ms; a pending
     * mStopAllRunnable is left to run.
     */
    public void onCloseMenu() {
        if (Build.VERSION.SDK_INT > 20) {
            getActivity().getWindow().setStatusBarColor(Color.argb(0, 0, 0, 0));
        }
        mCurrentFragmentIsShow = false;
        LogUtil.i(TAG, "onCloseMenu" + " mCurrentFragmentIsShow:" + mCurrentFragmentIsShow);
        mHandle.postDelayed(mStopRunnable, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume" + " mCurrentFragmentIsShow:" + mCurrentFragmentIsShow);
        // Reloads the paired list from preferences, then reconciles with the cloud when a network
        // is available.
        mPairDeviceList.clear();
        mPairDeviceList.addAll(getDevicesFromSharePreference());
        loadPairDevices();

    }

    /**
     * With a network, fetches the cloud list and reconciles it with the local one in
     * SyncCloudDeviceList; without one, only redraws the local list and resizes the ListView to
     * its rows.
     */
    private void loadPairDevices() {
        if (NetworkUtil.checkNetworkConnection(getActivity())) {
            DeviceModel.getInstance().getDeviceList(new DefaultSubscriber<List<Device>>() {
                @Override
                public void onNext(List<Device> deviecs) {
                    // A non-empty cloud list is reconciled and the local list then saved; a null
                    // or empty result is reconciled and redrawn without saving.
                    if (deviecs != null && deviecs.size() > 0) {
                        LogUtil.i(TAG, "deviecs.size() = " + deviecs.size());
                        super.onNext(deviecs);
                        SyncCloudDeviceList(mPairDeviceList, deviecs);
                        notifyPairedAdapter();
                        CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
                        LogUtil.d(TAG, "mPairDeviceList len:" + mPairDeviceList.size());
                        saveToSharePreference(mPairDeviceList);
                    } else {
                        SyncCloudDeviceList(mPairDeviceList, deviecs);
                        notifyPairedAdapter();
                        CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
                    }
                }
            });
        } else {
            notifyPairedAdapter();
            CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
        }
    }

    /**
     * On the first sync (a preference flag) the local list is replaced by the cloud list, saved,
     * and the flag cleared. After that the local list wins: each local device not equal to any
     * cloud device is uploaded, and each cloud device whose id is not local is deleted from the
     * cloud. Example: local [A, B], cloud [B, C] uploads A and deletes C, leaving the local list
     * unchanged. The parameter hides the field of the same name.
     */
    private void SyncCloudDeviceList(List<Device> mPairDeviceList, List<Device> deviceList) {
        if (SyncSettingsDataPreference.getInstance(getContext()).isFristSyncDeviceList()) {
            synchronized (mPairDeviceList) {
                mPairDeviceList.clear();
                mPairDeviceList.addAll(deviceList);
            }
            saveToSharePreference(deviceList);
            SyncSettingsDataPreference.getInstance(getContext()).setIsFristSyncDeviceList(false);
            return;
        }
        // This pass compares with Device.equals; the pass below compares device ids only.
        for (Device localdevice : mPairDeviceList) {
            boolean isDelete = true;
            for (Device deviece : deviceList) {
                if (deviece.equals(localdevice)) {
                    isDelete = false;
                }
            }
            if (isDelete) {
                // The uploaded copy uses the device id as its Bluetooth address.
                Device mdevice = new Device();
                mdevice.setDevice_id(localdevice.getDevice_id());
                mdevice.setDevice_model(localdevice.getDevice_model());
                mdevice.setBluetooth_address(localdevice.getDevice_id());
                DeviceModel.getInstance().addDevice(mdevice, new DefaultSubscriber<NetStatus>() {
                });

            }
        }
        for (Device cloudDevece : deviceList) {
            boolean isAdd = true;
            for (Device localdevice : mPairDeviceList) {
                if (localdevice.getDevice_id().equals(cloudDevece.getDevice_id())) {
                    isAdd = false;
                }
            }
            if (isAdd) {
                DeviceModel.getInstance().deleteDevice(cloudDevece, new DefaultSubscriber<NetStatus>() {
                });
            }
        }
    }

    /**
     * Removes duplicate ids, keeping the first occurrence, then writes "id,model,active;" per
     * device. Commas and semicolons are removed from the model so the string splits back cleanly;
     * the id is written as is. A null model is set to "" on the device object itself. Example: id
     * "AA", model "Band,1", active true gives "AA,Band1,true;". An empty list stores "".
     */
    private void saveToSharePreference(List<Device> mPairDeviceList) {
        List<Device> mapDevices = new ArrayList<>();
        for (int i = 0; i < mPairDeviceList.size(); i++) {
            if (i != 0) {
                boolean isNotContain = true;
                for (int j = 0; j < mapDevices.size(); j++) {
                    if (mPairDeviceList.get(i).getDevice_id().equals(mapDevices.get(j).getDevice_id())) {
                        isNotContain = false;
                        break;
                    }
                }
                if (isNotContain) {
                    mapDevices.add(mPairDeviceList.get(i));
                }
            } else {
                mapDevices.add(mPairDeviceList.get(i));
            }
        }
        String pairList = "";
        String devicemodel;
        for (Device device : mapDevices) {
            if (device.getDevice_model() == null) {
                device.setDevice_model("");
            }
            String add = device.getDevice_id();
            devicemodel = device.getDevice_model().replace(",", "");
            devicemodel = devicemodel.replace(";", "");
            String isactive = device.isActive() + "";
            String mstring = add + "," + devicemodel + "," + isactive + ";";
            pairList = pairList + mstring;
        }
        mPreference.savePairedDeviceList(pairList);
    }

    /**
     * Parses the format written by saveToSharePreference: entries are split on ";" and parts on
     * ",". Blank entries and 3-part entries with a blank id are skipped; any other part count
     * still adds a Device with its fields unset. Example: "AA,,true;" gives id "AA", model "",
     * active true, because Java's split keeps empty parts between separators.
     */
    private List<Device> getDevicesFromSharePreference() {
        String pairList = mPreference.getPairedDeviceList();
        List<Device> devicesList = new ArrayList<>();
        Device mdevice;
        if (TextUtil.isEmpty(pairList)) {
            return devicesList;
        }
        String[] mapDevices = pairList.split(";");
        for (String mapDevice : mapDevices) {
            mdevice = new Device();
            if (!TextUtil.isBlank(mapDevice)) {
                String[] pairpart = mapDevice.split(",");
                if (pairpart.length == 3) {
                    if (TextUtil.isBlank(pairpart[0])) {
                        continue;
                    }
                    mdevice.setDevice_id(pairpart[0]);
                    mdevice.setDevice_model(pairpart[1]);
                    // Only the exact text "true" marks a device active.
                    mdevice.setActive("true".equals(pairpart[2]) ? true : false);
                }
                devicesList.add(mdevice);
            }
        }
        return devicesList;
    }

    /**
     * Runs 500 ms after a connected status; when the paired entry of the current device has a
     * different model name it takes the new one, and only then is the list saved and redrawn.
     */
    private void renameCurrentDeivce(String currentDeviceName) {
        boolean isUpdate = false;
        for (Device device : mPairDeviceList) {
            if (device.getDevice_id().equals(DeviceModel.getInstance().getCurrDevice().getDevice_id())
                    && !device.getDevice_model().equals(currentDeviceName)) {
                device.setDevice_model(currentDeviceName);
                isUpdate = true;
                LogUtil.i(TAG, "mCurrentDeviceName:->" + currentDeviceName);
            }
        }
        if (isUpdate) {
            saveToSharePreference(mPairDeviceList);
            mHandle.sendEmptyMessage(HANDLER_WHAT_NOTIFYUI);
        }
    }

    /**
     * Returns a new Device copying id and model of the last active entry, with active false; with
     * no active entry the returned Device has no id set. Callers set the active flag afterwards.
     */
    private Device getActiveDevice(List<Device> paireddevices) {
        Device device = new Device();
        for (Device paireddevice : paireddevices) {
            if (paireddevice.isActive()) {
                device.setDevice_id(paireddevice.getDevice_id());
                device.setDevice_model(paireddevice.getDevice_model());
                device.setActive(false);
            }
        }
        return device;

    }

    /**
     * Reflesh the paired devices ListView
     */
    public void notifyPairedAdapter() {
        /**
         * Sort the paired list, active device show first
         */
        if (mPairDeviceList != null && mPairDeviceList.size() >= 2) {
            // The entry whose id equals the bound MAC is swapped into slot 0, not sorted: [A, B,
            // C] with C bound becomes [C, B, A]. The loop keeps going after a swap, so a later
            // duplicate id would be swapped in again.
            String address = SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac();
            for (int i = 1; i < mPairDeviceList.size(); i++) {

                if (mPairDeviceList.get(i).getDevice_id().equals(address)) {
                    Collections.swap(mPairDeviceList, 0, i);
                }
            }
        }
        mPairedAdapter.notifyDataSetChanged();//改变ui
    }

    /**
     * Command 7 is the same command toActiveDevice sends before connecting, which it logs as
     * only-disconnect.
     */
    public void sendDisconnectBroadcast() {
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 7);
        getActivity().sendBroadcast(intent);
    }

    /**
     * When isShowDeleteDialog is true the positive button opens a second confirmation with it
     * false; with false, confirming sends the disconnect command, resets the current device id to
     * an empty id and redraws the paired list after 500 ms.
     */
    private void showUnBindBle(String message, final String positiveButton, final String negativeButton, final boolean isShowDeleteDialog, final int position) {
        new CustomDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    if (isShowDeleteDialog) {
                        showUnBindBle(getResources().getString(R.string.str_ensure_disconnect_moveband),
                                getResources().getString(R.string.str_button_disconnect_moveband),
                                getResources().getString(R.string.button_cancel), false, position);
                    } else {
                        sendDisconnectBroadcast();
                        Device device = new Device();
                        device.setDevice_id("");
                        CloudURL.changeCurrentDeviceID(getContext(), device, true);
                        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(negativeButton, (dialog, which) -> {
                    dialog.dismiss();
                })
                .createIsBind()
                .show();
    }

    /**
     * On confirmation the current device id is reset, command 7 is sent and the row of the bound
     * device is removed, wherever it now sits in mDeviceList.
     */
    private void showUnBindBleAvailable(String message, final String positiveButton, final String negativeButton, final boolean isShowDeleteDialog, final int position) {
        new CustomDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    if (isShowDeleteDialog) {
                        showUnBindBleAvailable(getResources().getString(R.string.str_ensure_disconnect_moveband),
                                getResources().getString(R.string.str_button_disconnect_moveband),
                                getResources().getString(R.string.button_cancel), false, position);
                    } else {
                        // Read before changeCurrentDeviceID runs, so the removal below matches the
                        // id bound when the dialog was confirmed.
                        String boundId = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
                        Device device = new Device();
                        device.setDevice_id("");
                        CloudURL.changeCurrentDeviceID(getContext(), device, true);
                        sendDisconnectBroadcast();
                        // Removal goes through the iterator so rows can be dropped during the walk
                        // without a ConcurrentModificationException; every row with that id goes.
                        Iterator<Device> rows = mDeviceList.iterator();
                        while (rows.hasNext()) {
                            if (rows.next().getDevice_id().equals(boundId)) {
                                rows.remove();
                            }
                        }

                        // Both views come from the last tapped available row and are null until
                        // one was tapped.
                        if (mDeviceStateTextView != null)
                            mDeviceStateTextView.setVisibility(View.INVISIBLE);
                        if (mDeviceAddressTextView != null)
                            mDeviceAddressTextView.setVisibility(View.VISIBLE);
                        mDeviceSimpleAdapter.notifyDataSetChanged();
                        CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(negativeButton, (dialog, which) -> {
                    dialog.dismiss();
                })
                .createIsBind()
                .show();
    }

    /**
     * Broadcast by doBleUnbind and handled by the Receiver, which then clears the deleted device's
     * data.
     */
    private static final String DELETE_SUCCESS = "com.cyrero.movebond.models.moveband.renameactivity.delete_success";

    @Override
    public void onDestroy() {
        // Pending messages and runnables are removed first, then the handler is cleared so that
        // runnables checking mHandle return at once.
        if (mHandle != null) {
            mHandle.removeCallbacksAndMessages(null);
        }
        mHandle = null;
        // stopLeScan uses the default adapter, not mHandle, so it still works after mHandle is
        // cleared.
        stopLeScan();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mHandle = null;
        // Drops viewhandler's pending list refreshes and delayed updateSwitch posts before it is
        // cleared.
        if (viewhandler != null) {
            viewhandler.removeCallbacksAndMessages(null);
        }
        viewhandler = null;
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Only reports; the dialog's positive button opens the system Wi-Fi settings.
     */
    private void checkNetWork() {
        if (!NetworkUtil.checkNetworkConnection(getActivity())) {
            showNetWorkDialog();
        }
    }

    private void showNetWorkDialog() {
        new CustomDialog.Builder(getActivity())
                .setMessage(R.string.str_network_no_connection)
                .setNegativeButton(R.string.ep_friend_request_cancel, (dialog, id) -> dialog.dismiss())
                .setPositiveButton(R.string.ok, (dialog, id) -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                .createIsBind()
                .show();
    }

    /**
     * From API 23 on, any open location prompt is cancelled first so repeated calls do not stack
     * dialogs; a new one is shown only when coarse location is granted but both the GPS and
     * network providers are off. Without the permission nothing is shown.
     */
    public void checkGPSisON() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.cancel();
                mAlertDialog = null;
            }
            if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && !isLocationProviderEnabled(getActivity())) {
                showPermissionAlertDialog();
            }
        }
    }

    private void showPermissionAlertDialog() {
        mAlertDialog = new CustomDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.bt_scan_gps_prompt)
                .setNegativeButton(R.string.ep_friend_request_cancel, (dialog, id) -> dialog.dismiss())
                .setPositiveButton(R.string.str_set_bluetooth_open, (dialog, id) -> {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialog.dismiss();
                })
                .createIsBind();
        mAlertDialog.show();
    }

    /**
     * True when either the GPS or the network provider is enabled; any exception, such as a
     * missing location service, is logged and counts as false.
     */
    public boolean isLocationProviderEnabled(Context ctx) {
        try {
            LocationManager locationManager = (LocationManager)
                    ctx.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean netEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnable || netEnable) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks location after any permission result, whatever the request code.
        checkGPSisON();
    }

    private void initViews(View view) {
        LogUtil.d(TAG, "initViews");
        mDeviceListView = (ListView) view.findViewById(R.id.device_info_list_view);
        mBluetoothSwitch = (Switch) view.findViewById(R.id.bluetooth_switch);
        // Same view id as mProrgessBar, so the two fields hold one view.
        mProgressBar = (ProgressBar) view.findViewById(R.id.add_device_connect_progressbar);
    }

    /**
     * One scan hit: device, name, address, last RSSI and last-seen time. compareTo returns
     * another.mRssi - mRssi, so sorting puts the strongest signal first: -50 against -70 gives
     * -20, placing -50 ahead.
     */
    private class WaveDevice implements Comparable<WaveDevice> {
        private BluetoothDevice mDevice;
        final String mDeviceAddress;
        String mDeviceName;
        int mRssi;
        final int GONE_TIME = 60 * 1000;
        long updateTime;

        WaveDevice(BluetoothDevice device, String name, String address, int rssi) {
            mDevice = device;
            mDeviceAddress = address;
            mDeviceName = name;
            mRssi = rssi;
            updateTime = System.currentTimeMillis();
        }

        public BluetoothDevice getDevice() {
            return mDevice;
        }

        /**
         * Passing gone true sets updateTime to 0, which makes isGone true at once.
         */
        public void update(String name, int rssi, boolean gone) {
            mDeviceName = name;
            mRssi = rssi;
            if (!gone) {
                updateTime = System.currentTimeMillis();
            } else {
                updateTime = 0;
            }
        }

        /**
         * True once more than 60 000 ms passed since the last update.
         */
        public boolean isGone() {
            Boolean flag = (GONE_TIME) < (System.currentTimeMillis() - updateTime);
            return flag;
        }

        @Override
        public int compareTo(WaveDevice another) {
            return another.mRssi - mRssi;
        }
    }

    private void initDatas() {
        LogUtil.d(TAG, "initDatas");
        // Built on the main looper so every message and posted runnable touches views on the UI
        // thread.
        mHandle = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLER_WHAT_NOTIFYUI:
                        notifyPairedAdapter();
                        CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
                        break;
                    case HANDLER_WHAT_CANCEL_IS_BINGING:
                        if (mPairedAdapter != null)
                            mPairedAdapter.setBinding(false);
                        break;
                    // End of a scan run: hides the spinner and shows the refresh button again.
                    case HANDLER_WHAT_SCAN_TIMEOUT:
                        mProgressBar.setVisibility(View.GONE);
                        mRefresh.setVisibility(View.VISIBLE);
                        break;
                    case HANDLER_WHAT_RENAME_CURRENT_DEVICENAME:
                        // Runs 500 ms after a connected status; an empty current device name
                        // leaves the paired list unchanged.
                        String currentDeviceName = DeviceModel.getInstance().getCurrDevice().getDevice_model();
                        LogUtil.i(TAG, "mCurrentDeviceName:" + currentDeviceName);
                        if (!TextUtil.isEmpty(currentDeviceName))
                            renameCurrentDeivce(currentDeviceName);
                        break;
                }
            }
        };

        mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // The three wave lists are created together under mLock, the same lock the scan callbacks
        // take.
        synchronized (mLock) {
            mWaveDeviceList = new ArrayList<>();
            mWaveDeviceListTmpUI = new ArrayList<>();
            mWaveDeviceListTmpHeap = new ArrayList<>();
        }
        // The no-argument Handler binds to the calling thread's looper, here the main thread that
        // runs onCreateView.
        viewhandler = new ViewHandler();

        // The adapter keeps this instance, so later code clears and refills mDeviceList instead of
        // replacing it.
        mDeviceList = new ArrayList<>();
        mDeviceSimpleAdapter = new DeviceSimpleAdapter(getActivity(), mDeviceList);
        mDeviceListView.setAdapter(mDeviceSimpleAdapter);
        CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);
    }

    private void checkBluetooth() {
        // -2: BLE not supported on this device
        if (BluetoothState.getInstance().getBleState() == -2) {
            // With enable false, updateSwitch keeps the switch unchecked even if the adapter
            // reports enabled.
            enable = false;
            showAlertDialog();
        }
    }

    private void showAlertDialog() {
        new CustomDialog.Builder(getActivity())
                .setMessage(R.string.string_ble_not_support)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                })
                .createIsBind()
                .show();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /*
     * description: stops the BLE scan and any classic discovery
     */
    private synchronized void stopLeScan() {
        // Cancels classic discovery if running, then stops the LE scan with the current callback
        // and sets the callback to null, which isScaning reads as not scanning; any exception,
        // such as a null default adapter, is only logged.
        LogUtil.d(TAG, "[MSG] stopLeScan");
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter.isDiscovering()) {
                defaultAdapter.cancelDiscovery();
                LogUtil.d(TAG, "cancelDiscovery");
            }
            if (mLEScanCallback != null) {
                defaultAdapter.stopLeScan(mLEScanCallback);
                LogUtil.d(TAG, "stopLeScan");
                mLEScanCallback = null;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * 开关状态切换
     */
    private void updateSwitch() {
        LogUtil.d(TAG, "updateSwitch");
        // Acts only in the settled ON or OFF states; while the adapter is turning on or off it
        // tries again in 3 s through updateSwitchDelay.
        if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON
                || BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
            //Set display status
            mBluetoothSwitch.setChecked(enable && BluetoothAdapter.getDefaultAdapter().isEnabled());
            if (!mBluetoothSwitch.isChecked()) {
                mProgressBar.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
            }
            // After a toggle the switch is made unclickable and loses its listener, so it cannot
            // act again until updateSwitch runs 3 s later and reinstalls both.
            mBluetoothSwitch.setOnCheckedChangeListener((button, isChecked) -> {
                mBluetoothSwitch.setClickable(false);
                mBluetoothSwitch.setOnCheckedChangeListener(null);
                if (isChecked) {
                    turnOn();
                } else {
                    turnOFF();
                }
                updateSwitchDelay();
            });
            mBluetoothSwitch.setClickable(true);
        } else {
            updateSwitchDelay();
        }
    }

    /**
     * Stops scanning, drops the bound band if it is not paired, disables the adapter, empties the
     * available and wave lists under mLock and redraws the paired list after 500 ms.
     */
    private void turnOFF() {
        LogUtil.d(TAG, "turnOFF");
        stopLeScan();
        clearAvailableDevice();
        BluetoothAdapter.getDefaultAdapter().disable();
        mProgressBar.setVisibility(View.GONE);
        mRefresh.setVisibility(View.VISIBLE);
        mDeviceListView.setVisibility(View.INVISIBLE);
        synchronized (mLock) {
            mDeviceList.clear();
            mPosition = -1;
            mWaveDeviceList.clear();
        }
        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
        mDeviceSimpleAdapter.notifyDataSetChanged();
        CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);
    }

    /**
     * With a bound MAC set: if it is in the paired list the available rows are cleared; if not,
     * the bound band exists only as an available row, so the current device id is reset to empty.
     */
    private void clearAvailableDevice() {
        String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
        if (!TextUtil.isEmpty(address)) {
            boolean flag = true;
            for (Device device : mPairDeviceList) {
                if (device.getDevice_id().equals(address)) {
                    mDeviceList.clear();
                    mDeviceSimpleAdapter.notifyDataSetChanged();
                    CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);
                    flag = false;
                }
            }
            if (flag) {
                Device device = new Device();
                device.setDevice_id("");
                CloudURL.changeCurrentDeviceID(getActivity(), device, true);
            }
        }
    }

    /**
     * Enables the adapter if needed and shows the spinner; the scan itself starts from the
     * ACTION_STATE_CHANGED branch of the Receiver once Bluetooth is on and the menu is shown.
     */
    private void turnOn() {
        notifyPairedAdapter();
        LogUtil.v(TAG, "turnOn");
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!defaultAdapter.isEnabled()) {
            defaultAdapter.enable();
        }
        mDeviceListView.setVisibility(View.VISIBLE);
        mRefresh.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void updateSwitchDelay() {
        // mHandle is null only after onDestroy, when viewhandler is null too.
        if (mHandle == null) {
            return;
        }

        viewhandler.postDelayed(() -> updateSwitch(), 3000);
    }

    /**
     * Copies the wave list under mLock, then, unless a connection is in progress, sorts the copy
     * strongest first and rebuilds mDeviceList. Devices not seen for over 60 s are hidden only
     * while a scan runs; after the scan stops they show again. Example: a band last seen 70 s ago
     * is left out during a scan and reappears once stopLeScan clears the callback.
     */
    private void updateListview() {
        synchronized (mLock) {
            mWaveDeviceListTmpUI.clear();
            mWaveDeviceListTmpUI.addAll(mWaveDeviceList);
        }
        LogUtil.d(TAG, "updateListview " + mHaveConnecting);
        if (mHaveConnecting) return;
        Collections.sort(mWaveDeviceListTmpUI);

        mDeviceList.clear();
        mPosition = -1;
        for (WaveDevice waveDevice : mWaveDeviceListTmpUI) {
            boolean shouldAdd = waveDevice.isGone() && isScaning() ? false : true;
            if (shouldAdd) {
                Device device = new Device();
                device.setDevice_model(waveDevice.mDeviceName);
                device.setDevice_id(waveDevice.mDeviceAddress);
                LogUtil.v(TAG, "name:" + waveDevice.mDeviceName + " address:" + waveDevice.mDeviceAddress);
                mDeviceList.add(device);
            } else {
                LogUtil.i(TAG, "name:" + waveDevice.mDeviceName + " address:");
            }
        }
        mDeviceSimpleAdapter.notifyDataSetChanged();
        CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);
    }

    private boolean isScaning() {
        // stopLeScan sets the callback to null, so a non-null callback means a scan is running.
        return mLEScanCallback != null;
    }

    /**
     * Throttles list rebuilds. LISTVIEW_CHANGE drops duplicate pending requests and, if more than
     * 1 s has passed since the last accepted one, schedules UPDATE_LISTVIEW 1 s later; otherwise
     * the request is discarded. While scanning, each rebuild queues another LISTVIEW_CHANGE 10 s
     * later, so discarded changes appear within about 11 s; refreshes stop once scanning stops or
     * LISTVIEW_CHANGE is removed.
     */
    class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LISTVIEW_CHANGE:
                    removeMessages(LISTVIEW_CHANGE);
                    // The first request always passes, since lastUpdateListTime starts at 0.
                    currentUpdateListTime = System.currentTimeMillis();
                    long subTime = currentUpdateListTime - lastUpdateListTime;
                    if (subTime > 1000) {
                        sendEmptyMessageDelayed(UPDATE_LISTVIEW, 1000);
                        lastUpdateListTime = currentUpdateListTime;
                    }
                    break;
                case UPDATE_LISTVIEW:
                    updateListview();
                    // refresh the list again in 10s while a scan is running
                    if (isScaning()) {
                        sendEmptyMessageDelayed(LISTVIEW_CHANGE, 10000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only with the adapter enabled: stopLeScan first clears the callback, so a fresh
     * LeScanCallback is made each time. The LE scan starts 1 s later and any classic discovery is
     * cancelled 3 s later. Only a NullPointerException is caught.
     */
    private void startLeScan() {
        LogUtil.d(TAG, "[MSG] reLEScan");
        try {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                stopLeScan();
                if (mLEScanCallback == null) {
                    mLEScanCallback = new LeScanCallback();
                }
                mHandle.postDelayed(() -> {
                    LogUtil.d(TAG, "go to scan ble------------->");
                    BluetoothAdapter.getDefaultAdapter().startLeScan(mLEScanCallback);
                }, 1000);
                mHandle.postDelayed(() -> {
                    if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                        BluetoothAdapter.getDefaultAdapter().cancelDiscovery(); // 去掉搜索经典蓝牙的过程
                    }
                }, 3000);
            }
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * After onDestroy clears viewhandler, scan hits no longer request list updates.
     */
    private void viewHandlerSendMessageUpdateListView(int what) {
        if (viewhandler != null) {
            LogUtil.d(TAG, "go to update listView");
            viewhandler.sendEmptyMessage(what);
        }
    }

    /**
     * A failure of a connection started from the available list also resets the current device id.
     * The tapped row shows the bound MAC, or the failure text when none is bound; the disconnect
     * command is sent and the device marked unbound.
     */
    private void connectFail() {
        String str = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
        if (!isConnectPairDevice) {
            Device device = new Device();
            device.setDevice_id("");
            CloudURL.changeCurrentDeviceID(getContext(), device, true);
        }
        LogUtil.i(TAG, "==>connectFail");
        mDeviceStateText = getString(R.string.bt_connection_fail);
        // mDeviceStateTextView is set only by a tap on an available row, so it may still be null.
        if (mDeviceStateTextView != null) {
            mDeviceStateTextView.setText(TextUtil.isEmpty(str) ? mDeviceStateText : str);
        }
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 7);
        getActivity().sendBroadcast(intent);
        SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(false);
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // Clears the available and wave lists and the connecting flag, and scans only when the
        // switch is checked. Timeline from t = 0: the LE scan starts at 1 s, discovery is
        // cancelled at 3 s, mStopRunnable stops the scan at 15 s and restores the refresh button,
        // and mStopAllRunnable removes any leftovers at 16 s.
        LogUtil.v(TAG, "[waveAddDevice] ==>startScan");
        /**
         * 每次开启蓝牙前都清空之前内存的数据
         */
        LogUtil.i(TAG, "yxy clear()+++");
        synchronized (mLock) {
            mDeviceList.clear();
            mPosition = -1;
            mWaveDeviceList.clear();
        }

        mHaveConnecting = false;
        if (mBluetoothSwitch.isChecked()) {
            /**
             * 刷新适配器
             */
            getActivity().runOnUiThread(() -> {
                mDeviceSimpleAdapter.notifyDataSetChanged();
                CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);
                /**
                 * 显示进度条
                 */
                mProgressBar.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
            });
            /**
             * 重新扫描
             */
            mHandle.removeCallbacks(mStopAllRunnable);
            mHandle.postDelayed(mStopAllRunnable, TIME_OUT);
            mStartRunnable.run();

        } else {
            LogUtil.v(TAG, "[waveAddDevice] mBluetoothSwitch.isChecked() is false");
        }
    }

    private class startRunnable implements Runnable {
        @Override
        public void run() {
            // After onDestroy clears mHandle a pending run does nothing.
            if (mHandle == null)
                return;
            LogUtil.d(TAG, "yxy this is startRunnable");
            boolean isBlueToothOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
            if (!isBlueToothOn) {
                return;
            }
            startLeScan();
            // Schedules the end of this scan run 15 s later.
            mHandle.postDelayed(mStopRunnable, SCAN_INTERVAL);
        }
    }

    private class stopRunnable implements Runnable {
        @Override
        public void run() {
            if (mHandle == null)
                return;
            LogUtil.v(TAG, "yxy this is stopRunnable");
            stopLeScan();
            // Lets the main handler swap the spinner back to the refresh button.
            mHandle.sendEmptyMessage(HANDLER_WHAT_SCAN_TIMEOUT);
        }
    }

    private class stopAllRunnable implements Runnable {
        @Override
        public void run() {
            if (mHandle != null) {
                mHandle.removeCallbacks(mStartRunnable);
                mHandle.removeCallbacks(mStopRunnable);
            }
            stopLeScan();
            LogUtil.i(TAG, "yxy this is StopAllRunnable");
        }
    }

    /**
     * The same runnable instances are always posted, so removeCallbacks can find and cancel them.
     */
    private startRunnable mStartRunnable = new startRunnable();
    private stopRunnable mStopRunnable = new stopRunnable();
    private stopAllRunnable mStopAllRunnable = new stopAllRunnable();

    /**
     * Ignores bands already in the stored paired list (re-read from preferences for every hit) and
     * hits below MINI_RSSI. A known address only has its RSSI smoothed and refreshed, with no list
     * update requested; the periodic refresh picks it up. A new address is added only when
     * isMovebond accepts its name.
     */
    class LeScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.i(TAG, "address:" + device.getAddress() + ",name:" + device.getName() + ",rssi:" + rssi);
            List<Device> devicesFromSharePreference = getDevicesFromSharePreference();
            if (device != null) {
                if (devicesFromSharePreference.size() > 0) {
                    for (Device mdevice : devicesFromSharePreference) {
                        if (mdevice.getDevice_id().equals(device.getAddress())) {
                            return;
                        }
                    }
                }
            }
            try {
                if (rssi < MINI_RSSI) {
                    return;
                }
                boolean isSame = false;

                if (mWaveDeviceList.size() != 0) {
                    synchronized (mLock) {
                        mWaveDeviceListTmpHeap.clear();
                        mWaveDeviceListTmpHeap.addAll(mWaveDeviceList);
                    }
                    for (WaveDevice wave : mWaveDeviceListTmpHeap) {
                        if (TextUtil.isBlank(wave.getDevice().getAddress()))
                            continue;
                        if (wave.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                            isSame = true;
                            int nearRssi = wave.mRssi;
                            // A reading within 10 of the stored RSSI keeps the stored value:
                            // stored -60 with a new -65 stays -60, a new -75 replaces it.
                            if (Math.abs(nearRssi - rssi) < 10) {
                                rssi = nearRssi;
                            }
                            synchronized (mLock) {
                                wave.update(wave.getDevice().getName(), rssi, false);
                            }
                            break;
                        }
                    }
                    if (!isSame && BleCmdServiceManager.isMovebond(device.getName())) {
                        LogUtil.v(TAG, "yxy i = " + scanLogCount++);
                        synchronized (mLock) {
                            mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                        }
                        viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                    }
                } else {
                    if (BleCmdServiceManager.isMovebond(device.getName())) {
                        LogUtil.v(TAG, "len = 0 yxy i = " + scanLogCount++);
                        synchronized (mLock) {
                            mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                        }
                        viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }
    }

    private BluetoothAdapter.LeScanCallback mLEScanCallback;

    class DeviceSimpleAdapter extends BaseAdapter {

        private Context mContext;
        private List<Device> mData;
        private LayoutInflater mLayoutInflater;

        public DeviceSimpleAdapter(Context mContext, List<Device> mData) {
            this.mContext = mContext;
            mLayoutInflater = LayoutInflater.from(mContext);
            this.mData = mData;
        }

        @Override
        public int getCount() {

            int size = mData.size();
            return size;
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled, so the position is stored in the row's tag and read back in the click
         * listener.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.list_item_avaliable_device, null);
                holder = new ViewHolder();
                holder.mLinearLayoutInfo = (RelativeLayout) view.findViewById(R.id.device_info_layout);
                holder.deviceStateTextView = (TextView) view.findViewById(R.id.add_device_status);
                holder.addressTextView = (TextView) view.findViewById(R.id.add_device_address);
                holder.deviceNameTextView = (TextView) view.findViewById(R.id.add_device_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.mLinearLayoutInfo.setTag(i);
            // Tapping the bound band's row asks to disconnect. Otherwise, if a bound MAC other
            // than "null" exists but is not paired, the tap is ignored; if not, the row's band
            // becomes the current device, is marked bound with the row labelled connecting, and
            // startConnectClick begins the connection.
            holder.mLinearLayoutInfo.setOnClickListener(v -> {
                String str = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
                int position = (int) v.getTag();
                if (!TextUtil.isEmpty(str) && str.equals(mDeviceList.get(position).getDevice_id())) {
                    showUnBindBleAvailable(getString(R.string.str_ensure_disconnect_moveband), getString(R.string.str_button_disconnect_moveband), getString(R.string.button_cancel), false, position);
                } else {
                    if (!TextUtil.isEmpty(str) && !str.equals("null")) {
                        boolean flag = true;
                        for (Device mPairDevice : mPairDeviceList) {
                            if (str.equals((mPairDevice.getDevice_id()))) {
                                flag = false;
                                break;
                            }
                        }
                        if (flag) return;
                    }
                    mPosition = (int) v.getTag();
                    // Marks this as an available-list connection, so the connected status moves
                    // the band into the paired list and binds it.
                    MenuFragment.this.setConnectPairDevice(false);
                    Device device = new Device();
                    device.setDevice_id(mDeviceList.get(mPosition).getDevice_id());
                    device.setDevice_model(mDeviceList.get(mPosition).getDevice_model());
                    CloudURL.changeCurrentDeviceID(getContext(), device, false);
                    SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(true);
                    LogUtil.d(TAG, "onclick to connect device----->");
                    mDeviceStateText = getString(R.string.str_bluetooth_connecting);
                    getActivity().sendBroadcast(new Intent("com.cyrero.movebond.models.fitness.getconnectstate"));
                    mDeviceAddressTextView = (TextView) v.findViewById(R.id.add_device_address);
                    mDeviceAddressTextView.setVisibility(View.GONE);
                    mDeviceStateTextView = (TextView) v.findViewById(R.id.add_device_status);
                    mDeviceStateTextView.setText(mDeviceStateText);
                    mDeviceStateTextView.setVisibility(View.VISIBLE);
                    startConnectClick(v, mDeviceList.get(i).getDevice_id(), mDeviceList.get(i).getDevice_model());
                }
            });
            holder.deviceNameTextView.setText(mData.get(i).getDevice_model());
            holder.addressTextView.setText(mData.get(i).getDevice_id());
            // An empty bound MAC becomes "null" so rows with an empty id do not match as the bound
            // device.
            String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
            if (TextUtil.isEmpty(address))
                address = "null";
            // The bound band's row shows mDeviceStateText instead of its address.
            if (mData.get(i).getDevice_id().equals(address)) {
                holder.deviceStateTextView.setVisibility(View.VISIBLE);
                holder.addressTextView.setVisibility(View.GONE);
                holder.deviceStateTextView.setText(mDeviceStateText);
            } else {
                holder.addressTextView.setVisibility(View.VISIBLE);
                holder.deviceStateTextView.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            RelativeLayout mLinearLayoutInfo;
            TextView deviceStateTextView, addressTextView, deviceNameTextView;
        }
    }

    private class PairedAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Device> pairDeviceList;
        /**
         * Set true for 3000 ms after a paired tap; in low states it lets the bound row read
         * connecting instead of not connected.
         */
        private boolean isBinding = false;

        public boolean isBinding() {
            return isBinding;
        }

        public void setBinding(boolean binding) {
            isBinding = binding;
        }

        public PairedAdapter(Context context, List<Device> pairedDevicesList) {
            mInflater = LayoutInflater.from(context);
            this.pairDeviceList = pairedDevicesList;
        }

        @Override
        public int getCount() {
            return pairDeviceList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.paired_list_item, null);
                holder = new ViewHolder();
                holder.moveband_text = (TextView) view.findViewById(R.id.moveband_text);
                holder.movebond_mac_text = (TextView) view.findViewById(R.id.movebond_mac_text);
                holder.pair_state_switch = (TextView) view.findViewById(R.id.pair_state_switch);
                holder.rl_item_device = (RelativeLayout) view.findViewById(R.id.rl_item_device);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            LogUtil.d(TAG, "current bt state=" + BluetoothState.getInstance().getBleState());
            // With the adapter on: in state 12 the bound row reads connected and others not
            // connected; in states up to 1 the bound row reads connecting only while isBinding; in
            // 6 or 4 the bound row reads connecting and each redraw broadcasts a connect-state
            // request. Other states keep the text the recycled view had. With the adapter off
            // every row reads not connected.
            if (MenuFragment.this.mBluetoothAdapter.isEnabled()) {
                if (BluetoothState.getInstance().getBleState() == 12) {
                    if (pairDeviceList.get(i).getDevice_id().equals(SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac())) {
                        holder.pair_state_switch.setText(getString(R.string.str_connected));
                    } else {
                        holder.pair_state_switch.setText(getString(R.string.str_not_connected));
                    }
                } else if (BluetoothState.getInstance().getBleState() <= 1) {
                    if (isBinding()) {
                        if (pairDeviceList.get(i).getDevice_id().equals(SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac())) {
                            holder.pair_state_switch.setText(getString(R.string.str_bluetooth_connecting));
                        } else {
                            holder.pair_state_switch.setText(getString(R.string.str_not_connected));
                        }
                    } else {
                        holder.pair_state_switch.setText(getString(R.string.str_not_connected));
                    }

                } else if ((BluetoothState.getInstance().getBleState() == 6
                        || BluetoothState.getInstance().getBleState() == 4)) {
                    if (pairDeviceList.get(i).getDevice_id().equals(SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac())) {
                        holder.pair_state_switch.setText(getString(R.string.str_bluetooth_connecting));
                        getActivity().sendBroadcast(new Intent("com.cyrero.movebond.models.fitness.getconnectstate"));
                    } else {
                        LogUtil.i(TAG, "setText: " + getString(R.string.str_not_connected));
                        holder.pair_state_switch.setText(getString(R.string.str_not_connected));
                    }
                }
            } else {
                holder.pair_state_switch.setText(getString(R.string.str_not_connected));
            }
            holder.moveband_text.setText(pairDeviceList.get(i).getDevice_model());

            holder.movebond_mac_text.setText(pairDeviceList.get(i).getDevice_id());
            holder.rl_item_device.setTag(i);
            // A long press stores the row as the deletion target and opens the first of two delete
            // confirmations.
            holder.rl_item_device.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mCurrentDeletePosition = (int) v.getTag();

                    showAskDialog(getString(R.string.unpair_this_will_delete_all_data), getString(R.string.delete_moveband), getString(R.string.button_cancel), true, mCurrentConnectPosition);
                    return true;
                }
            });

            // Ignored if a bound MAC exists that is not paired. Tapping the bound band while
            // connected asks to disconnect; any other tap connects, at most once per 5 s. Example:
            // last accepted tap at 7000 ms and a tap at 10 000 ms gives 3000, not above 5000, so
            // it is ignored.
            holder.rl_item_device.setOnClickListener(v -> {
                String address = SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac();
                if (!TextUtil.isEmpty(address)) {
                    boolean flag = false;
                    for (Device device : mPairDeviceList) {
                        if (address.equals(device.getDevice_id())) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) return;
                }
                long now = System.currentTimeMillis();
                int position = (int) v.getTag();
                mCurrentConnectPosition = (int) v.getTag();
                MenuFragment.this.setConnectPairDevice(true);
                if (BluetoothState.getInstance().getBleState() == 12 &&
                        pairDeviceList.get(position).getDevice_id().equals(SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac())) {
                    showUnBindBle(getString(R.string.str_ensure_disconnect_moveband), getString(R.string.str_button_disconnect_moveband), getString(R.string.button_cancel), false, position);
                } else {
                    long substrNow = now - mLastConnectTime;
                    if (substrNow > 5000) {
                        mLastConnectTime = now;
                        toActiveDevice(pairDeviceList.get(i), true);
                        pairDeviceList.get(i).setConnectStatus(getString(R.string.str_bluetooth_connecting));
                        MenuFragment.this.mPairedAdapter.setBinding(true);
                        // Binding state ends after 3000 ms and the paired list is redrawn after
                        // 500 ms.
                        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_CANCEL_IS_BINGING, 3000);
                        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
                        getActivity().sendBroadcast(new Intent("com.cyrero.movebond.models.fitness.getconnectstate"));
                    }
                }
            });
            return view;
        }

        /**
         * Steps are spaced by delays: when connected, the disconnect command goes out now and adds
         * 1000 ms; when BleCmdService is not running it is started at the current delay and
         * another 1000 ms added; the connect command comes last. Example: connected with the
         * service stopped gives disconnect at 0, start at 1000 and connect at 2000; neither gives
         * connect at once.
         */
        private void toActiveDevice(Device device, boolean isConnect) {
            LogUtil.d(TAG, "toActiveDevice goConnectBle device=" + device.getDevice_id());
            if (isConnect) {
                int delayStart = 0;
                LogUtil.i(TAG, "click a paired device ");
                CloudURL.changeCurrentDeviceID(getContext(), device, false);
                SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(true);
                DeviceModel.getInstance().setCurrDevice(device);
                if (BluetoothState.getInstance(getActivity()).getBleState() == 12) {
                    LogUtil.d(TAG, "first go to BLE_CONNECT_COMMAND_ONLY_DISCONNECT");
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
                    intent.putExtra("extra.connect.command", 7);
                    getActivity().sendBroadcast(intent);
                    delayStart += 1000;
                }
                if (!SystemUtil.getRunningService(AndroidApplication.getInstance()).contains(BleCmdService.class.getName())) {
                    final int finalDelayStart = delayStart;
                    mHandle.postDelayed(() -> CoreService.startSTService(AndroidApplication.getInstance()), finalDelayStart);
                    delayStart += 1000;
                }
                mCurrentDevice = device;
                mHandle.postDelayed(() -> {
                    LogUtil.d(TAG, "go to BLE_CONNECT_COMMAND_START_CONNECT");
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
                    intent.putExtra("extra.connect.command", 2);
                    intent.putExtra("extra.connect.command.device.address", device.getDevice_id());
                    intent.putExtra("extra.connect.command.scan.time", CONNECT_TIME);
                    intent.putExtra("extra.connect.command.auto.bind", true);
                    intent.putExtra("extra.connect.command.need.scan", true);
                    intent.putExtra("extra.connect.command.auto.reconnect", true);
                    getActivity().sendBroadcast(intent);
                }, delayStart);
            }
        }

        class ViewHolder {
            TextView moveband_text, movebond_mac_text, pair_state_switch;
            RelativeLayout rl_item_device;
        }
    }

    /**
     * Asks BleScannerManager to stop its scan, sent through AndroidOServiceCatch.startService.
     */
    private void startStopScanService() {
        LogUtil.i(TAG, "startStopScanService start");
        final Intent intent = new Intent(getActivity(), BleScannerManager.class);
        intent.setAction(BleScannerManager.ACTION_TO_STOP_SCAN_DEVICE);
        AndroidOServiceCatch.startService(getActivity(), intent);
    }

    /**
     * Redraws the paired list after 500 ms and queues a cancel-timeout message in 3 s even when a
     * connection is already in progress, then returns early in that case. Otherwise scanning stops
     * and, unless the user is a visitor, goConnectBle connects without auto-bind; a visitor only
     * gets a toast and mHaveConnecting stays false.
     */
    private void startConnectClick(View view, String address, String name) {
        LogUtil.d(TAG, "startConnectClick:" + view.getId());
        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_CONNECT_CANCEL_TIMEOUT, 3000);
        mProgressBar.setVisibility(View.GONE);
        mRefresh.setVisibility(View.VISIBLE);
        if (mHaveConnecting) {
            return;
        }
        Device device = new Device();
        device.setDevice_id(address);
        device.setDevice_model(name);
        mCurrentDevice = device;
        initConnecting(view, device);
        if (!AccountModel.getInstance().isVisitor()) {
            goConnectBle(device, false);
        } else {
            Toast.makeText(getActivity(), getString(R.string.please_login_to_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels every scan runnable and pending LISTVIEW_CHANGE so the list is not rebuilt under the
     * row being connected; relies on mDeviceStateTextView, set by the row's click just before. The
     * address and name read here are only logged.
     */
    private void initConnecting(View view, Device device) {
        mHandle.removeCallbacks(mStartRunnable);
        mHandle.removeCallbacks(mStopRunnable);
        mHandle.removeCallbacks(mStopAllRunnable);
        stopLeScan();
        viewhandler.removeMessages(LISTVIEW_CHANGE);
        TextView addressTextView = (TextView) view.findViewById(R.id.add_device_address);
        String string = addressTextView.getText().toString();
        addressTextView.setVisibility(View.GONE);
        mDeviceStateTextView.setVisibility(View.VISIBLE);
        String str = getString(R.string.str_bluetooth_connecting);
        mDeviceStateText = str;
        mDeviceStateTextView.setText(str);
        mProgressBar.setVisibility(View.GONE);
        mRefresh.setVisibility(View.VISIBLE);
        TextView tv = (TextView) view.findViewById(R.id.add_device_name);
        String strName = tv.getText().toString();
        LogUtil.i(TAG, "yxy strName = " + strName);
    }


    /**
     * Example delays: no tracker and service stopped starts the service at 0 and connects at 2000
     * ms; a tracker and service stopped sends disconnect now, starts the service at 3000 and
     * connects at 5000; with the service running the connect goes out at 2000.
     */
    private void goConnectBle(Device device, boolean isNeedBind) {
        LogUtil.d(TAG, "goConnectBle device=" + device.getDevice_id());
        mBluetoothDevice = null;
        LogUtil.v(TAG, "yxy ST");
        int delayStart = 0;
        int delayConnectStart = 0;
        if (Tracker.hasTracker(getActivity())) {
            Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
            intent.putExtra("extra.connect.command", 7);
            getActivity().sendBroadcast(intent);
            delayStart += 3000;
        }
        if (!SystemUtil.getRunningService(AndroidApplication.getInstance()).contains(BleCmdService.class.getName())) {
            delayConnectStart = delayStart + 2000;
            final int finalDelayStart = delayStart;
            mHandle.postDelayed(() -> CoreService.startSTService(AndroidApplication.getInstance()), finalDelayStart);
        } else {
            delayConnectStart += 2000;
        }
        LogUtil.d(TAG, "needDelayStart=" + delayStart + " isDelayConnect=" + delayConnectStart);
        mScanIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        mScanIntent.putExtra("extra.connect.command", 2);
        mScanIntent.putExtra("extra.connect.command.device.address", device.getDevice_id());
        mScanIntent.putExtra("extra.connect.command.scan.time", CONNECT_TIME);
        mScanIntent.putExtra("extra.connect.command.auto.bind", isNeedBind);
        mHandle.postDelayed(() -> {
            // Skipped if a status broadcast or handleCancel cleared mScanIntent meanwhile.
            if (mScanIntent != null) {
                getActivity().sendBroadcast(mScanIntent);
            }
        }, delayConnectStart);
        // Set right away, before the delayed send, so list rebuilds and further taps are held off;
        // the retry counter restarts.
        mHaveConnecting = true;
        mConnectCount = 0;
    }

    public void doBind() {
        SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(true);
    }

    /**
     * Uploads the band as active with its id as Bluetooth address. On each result it becomes the
     * current, bound device and the paired list reloads; error id 0 also triggers a token write.
     * On completion the device is fetched, then both sync services start their login action.
     */
    private void goBindDevice(final Device device) {
        device.setBluetooth_address(device.getDevice_id());
        device.setActive(true);
        DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus netStatus) {
                super.onNext(netStatus);
                CloudURL.changeCurrentDeviceID(getContext(), device, false);
                SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(true);
                DeviceModel.getInstance().setCurrDevice(device);
                loadPairDevices();
                LogUtil.i(TAG, netStatus.toString());
                LogUtil.i("readToken", "addDevice()onNext :id = " + netStatus.getError_id());
                if (netStatus.getError_id() == 0) {
                    Intent intent = new Intent(Constants.INTENT_ACTION_WRITE_TOKEN);
                    getActivity().sendBroadcast(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.d(TAG, e.getMessage());

            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                DeviceModel.getInstance().getDevice(device, new DefaultSubscriber<Device>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        ServiceDataSyncService.startActionLogin(getActivity());
                        CloudDataSyncService.startActionLogin(getActivity());
                    }
                });
            }
        });
    }

    private void goToNewComer() {
        Intent intent = new Intent("achievement_badg_command");
        intent.putExtra(Statics.BADGE_NAME,
                "action_new_commer");
        LogUtil.d(TAG, "BADGE_NAME=action_new_commer");
        // The badge broadcast is sent 5000 ms later.
        mHandle.postDelayed(() -> getActivity().sendBroadcast(intent), 5000);
    }

    /**
     * The first confirmation only opens a second one with isShowDeleteDialog false. The second
     * shows progress, takes the device at mCurrentDeletePosition and decides
     * currentDeleteDeviceId: the device id when connected and it is not the tracker's address,
     * empty otherwise. doBleUnbind later sends command 6 when it is blank and BleCmdService runs,
     * else DELETE_SUCCESS directly.
     */
    public void showAskDialog(String message, final String positiveButton, final String negativeButton, final boolean isShowDeleteDialog, final int position) {
        customDialog = new CustomDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    if (isShowDeleteDialog) {
                        showAskDialog(getResources().getString(R.string.unpair_are_you_sure),
                                getResources().getString(R.string.delete_moveband),
                                getResources().getString(R.string.cancel), false, position);
                    } else {

                        mProgressDialog.show();
                        LogUtil.i(TAG, "isConnected() = " + isConnected());
                        mDeleteDevice = mPairDeviceList.get(mCurrentDeletePosition);
                        currentDeleteDeviceId = "";
                        if (isConnected()) {
                            currentDeleteDeviceId = mDeleteDevice.getDevice_id();
                            if (Tracker.getTrackerAddress(getContext()).equals(currentDeleteDeviceId)) {
                                currentDeleteDeviceId = "";
                            }
                        }
                        hundleUnbindDevice(mDeleteDevice);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(negativeButton, (dialog, which) -> {
                    dialog.dismiss();
                })
                .createIsDelete();
        customDialog.show();
    }

    /**
     * With a network the cloud copy is deleted first and doBleUnbind follows on success; on a
     * cloud error, or with no network, the unbind still goes ahead if the band is connected and
     * bound, otherwise a failure toast. In every non-empty case the dialogs are dismissed 10 s
     * later anyway.
     */
    private void hundleUnbindDevice(Device mDeleteDevice) {
        isDeleteSuccess = false;
        if (mDeleteDevice == null || TextUtil.isBlank(mDeleteDevice.getDevice_id())) {
            dismissDialog();
            Toast.makeText(getContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        if (NetworkUtil.checkNetworkConnection(getContext())) {
            DeviceModel.getInstance().deleteDevice(mDeleteDevice, new DefaultSubscriber<NetStatus>() {
                @Override
                public void onNext(NetStatus netStatus) {
                    super.onNext(netStatus);
                    doBleUnbind();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // The progress dialog is dismissed before a possible unbind, so that path
                    // continues without it.
                    dismissDialog();
                    String str = SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac();
                    if (isConnected() && !TextUtil.isEmpty(str) && str.equals(mDeleteDevice.getDevice_id())) {
                        doBleUnbind();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            String str = SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac();
            if (isConnected() && !TextUtil.isEmpty(str) && str.equals(mDeleteDevice.getDevice_id())) {
                doBleUnbind();
            } else {
                dismissDialog();
                Toast.makeText(getContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            }
        }
        mHandle.postDelayed(() -> {
            dismissDialog();
        }, deleteTimeout);
    }

    /**
     * Deletes the data once per deletion, even if DELETE_SUCCESS arrives again.
     */
    private void clearBindInfo() {
        if (!isDeleteSuccess) {
            doDeleteActivityDatas();
        }
        isDeleteSuccess = true;
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    private boolean isConnected() {
        // 12 is the one state this class treats as connected.
        return BluetoothState.getInstance().getBleState() == 12;
    }

    /**
     * Deletes mDeleteDevice, matched by its id, wherever it now sits in the paired list.
     */
    private void doDeleteActivityDatas() {
        LogUtil.d(TAG, "doDeleteActivityDatas");
        Device deleteDevice = mDeleteDevice;
        String mDeleteDeviceAddress = deleteDevice.getDevice_id();
        // Local sport data for this device and the current user is removed first.
        SportDataDisposeInterface.deleteLocalCurrentData(getContext(), mDeleteDeviceAddress, CloudURL.USER_ID());
        String currentDeviceIdAddress = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
        // If the deleted band is the bound one, the current device id is reset to empty.
        if (deleteDevice != null && !TextUtil.isEmpty(currentDeviceIdAddress)
                && currentDeviceIdAddress.equals(deleteDevice.getDevice_id())) {
            Device device = new Device();
            device.setDevice_id("");
            CloudURL.changeCurrentDeviceID(getContext(), device, true);
        }
        Iterator<Device> it = mPairDeviceList.iterator();
        while (it.hasNext()) {
            if (mDeleteDeviceAddress.equals(it.next().getDevice_id())) {
                it.remove();
            }
        }
        saveToSharePreference(mPairDeviceList);
        // The paired list is saved right away but redrawn 1000 ms later.
        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 1000);
        mProgressDialog.dismiss();
        ActInfoModel actInfoModel = ActInfoModel.getInstance();
        ActInfo actInfo = new ActInfo();
        actInfo.setDelete_type(1);
        // Today's activity, from day start to day end in seconds, is deleted from the cloud for
        // this device.
        actInfo.setStart_time(TimeUtil.getDayStart() / 1000);
        actInfo.setEnd_time(TimeUtil.getDayEndTimestamp() / 1000);
        actInfo.setDevice_id(mDeleteDeviceAddress);
        actInfoModel.deleteActInfoInfo(actInfo, new DefaultSubscriber<NetStatus>() {
        });

        SleepInfoModel sleepInfoModel = SleepInfoModel.getInstance();
        SleepInfo sleepInfo = new SleepInfo();
        // The sleep window runs from 8 h before today's start to 16 h after it, in seconds,
        // formatted as yyyyMMddHHmm; with day start at 00:00 that is 16:00 yesterday to 16:00
        // today.
        long startTime = (TimeUtil.getDayStartTimestamp() - 8 * 60 * 60 * 1000) / 1000;
        long endTime = (TimeUtil.getDayStartTimestamp() + 16 * 60 * 60 * 1000) / 1000;
        sleepInfo.setStart_time(BondDateUtil.getConstantDate(startTime, "yyyyMMddHHmm"));
        sleepInfo.setDevice_id(mDeleteDeviceAddress);
        sleepInfo.setEnd_time(BondDateUtil.getConstantDate(endTime, "yyyyMMddHHmm"));
        sleepInfo.setDelete_type(1);
        sleepInfoModel.deleteSleepInfo(sleepInfo, new DefaultSubscriber<NetStatus>() {
        });
    }

    /**
     * Empty unless the deleted band is connected and not the tracker; doBleUnbind uses it to
     * choose between command 6 and DELETE_SUCCESS.
     */
    private String currentDeleteDeviceId = "";

    private void doBleUnbind() {
        if (TextUtil.isBlank(currentDeleteDeviceId) && SystemUtil.getRunningService(getContext()).contains(BleCmdService.class.getName())) {
            Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
            intent.putExtra("extra.connect.command", 6);
            getActivity().sendBroadcast(intent);
            SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(false);
        } else {
            Intent intent = new Intent(DELETE_SUCCESS);
            getActivity().sendBroadcast(intent);
        }
    }

    class Receiver extends BroadcastReceiver {
        Context mContext;

        public Receiver(Context context) {
            mContext = context;
        }

        /**
         * Each call registers this receiver again with a filter for one action.
         */
        public void registerAction(String action) {
            IntentFilter intent = new IntentFilter();
            intent.addAction(action);
            mContext.registerReceiver(this, intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "[waveAddDevice]onReceive:" + intent);
            try {
                String action = intent.getAction();
                if (action.equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                    int connectState = intent.getIntExtra("extra.connect.status", -1);
                    LogUtil.i(TAG, "status:" + connectState);
                    switch (connectState) {
                        // The login-failed status re-checks the band's registration;
                        // checkDeviceInfo may reconnect with auto-bind or fail.
                        case 17:
                            LogUtil.i(TAG, "TEST_BLE_LOGIN:CONNECT_CONNECTING_LOGIN_FAILED");
                            checkDeviceInfo(mCurrentDevice);
                            break;
                        // Connected: the connecting state and stored command clear. On the UI
                        // thread the previous active band is re-uploaded as inactive, then the
                        // paired or the available branch runs, and the device name is checked 500
                        // ms later.
                        case 12:
                            LogUtil.i(TAG, "yxy BluetoothState.CONNECT_STATE_CONNECTED");
                            mHaveConnecting = false;
                            mScanIntent = null;
                            getActivity().runOnUiThread(() -> {
                                Device device = getActiveDevice(mPairDeviceList);
                                LogUtil.i(TAG, "device mac:" + device.getDevice_id() + ",name:" + device.getDevice_model());

                                device.setActive(false);
                                device.setBluetooth_address(device.getDevice_id());
                                DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<NetStatus>() {
                                });
                                if (isConnectPairDevice) {
                                    LogUtil.i(TAG, "testdevice:3--" + mPreference.getPairedDeviceList());
                                    // Rebuilt from preferences, then the entry matching
                                    // mCurrentDevice, the tapped device, becomes the only
                                    // active one.
                                    mPairDeviceList.clear();
                                    mPairDeviceList.addAll(getDevicesFromSharePreference());
                                    for (int i = 0; i < mPairDeviceList.size(); i++) {
                                        if (mCurrentDevice != null && mCurrentDevice.getDevice_id().equals(mPairDeviceList.get(i).getDevice_id())) {
                                            mPairDeviceList.get(i).setActive(true);
                                            mPairDeviceList.get(i).setConnectStatus(getString(R.string.str_connected));
                                        } else {
                                            mPairDeviceList.get(i).setActive(false);
                                            mPairDeviceList.get(i).setConnectStatus(getString(R.string.str_not_connected));
                                        }
                                    }
                                    // The band marked just above is uploaded as active; error id 0
                                    // triggers a token write. This branch does not save the paired
                                    // list.
                                    device = getActiveDevice(mPairDeviceList);
                                    device.setActive(true);
                                    device.setBluetooth_address(device.getDevice_id());
                                    LogUtil.i("readToken", "addDevice()");
                                    DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<NetStatus>() {
                                        @Override
                                        public void onNext(NetStatus netStatus) {
                                            super.onNext(netStatus);
                                            LogUtil.i("readToken", "addDevice()onNext :id = " + netStatus.getError_id());
                                            if (netStatus.getError_id() == 0) {
                                                Intent intent = new Intent(Constants.INTENT_ACTION_WRITE_TOKEN);
                                                getActivity().sendBroadcast(intent);
                                            }
                                        }
                                    });
                                    notifyPairedAdapter();
                                    LogUtil.i(TAG, "testdevice:4--" + mPreference.getPairedDeviceList());
                                } else {
                                    // The tapped row moves from the available list into the paired
                                    // list. Example: mPosition 0, available [X], paired [A] gives
                                    // available [] and paired [A not connected, X connected],
                                    // saved; with a network the band is then bound in the cloud
                                    // and a newcomer badge requested.
                                    Device device1 = new Device();
                                    if (mPosition > -1 && mPosition < mDeviceList.size()) {
                                        device1.setDevice_id(mDeviceList.get(mPosition).getDevice_id());
                                        device1.setDevice_model(mDeviceList.get(mPosition).getDevice_model());
                                    }
                                    if (mDeviceList != null && mPosition > -1 && mPosition < mDeviceList.size()) {
                                        mDeviceList.remove(mPosition);
                                    }
                                    mPosition = -1;
                                    mDeviceSimpleAdapter.notifyDataSetChanged();
                                    CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);

                                    for (Device mDevice : mPairDeviceList) {
                                        mDevice.setConnectStatus(getString(R.string.str_not_connected));
                                    }
                                    if (!TextUtil.isEmpty(device1.getDevice_id())) {
                                        device1.setConnectStatus(getString(R.string.str_connected));
                                        mPairDeviceList.add(device1);
                                    }
                                    saveToSharePreference(mPairDeviceList);
                                    notifyPairedAdapter();
                                    LogUtil.i(TAG, "testdevice:5--" + mPreference.getPairedDeviceList());
                                    CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
                                    LogUtil.d(TAG, "mPairDeviceList len:" + mPairDeviceList.size());
                                    if (NetworkUtil.checkNetworkConnection(getActivity())) {
                                        doBind();
                                        if (mCurrentDevice != null) {
                                            goBindDevice(mCurrentDevice);
                                            goToNewComer();
                                        }
                                    }
                                }
                            });
                            mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_RENAME_CURRENT_DEVICENAME, 500);

                            break;
                        case 6:
                            mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
                            break;
                        case 1:
                            LogUtil.d(TAG, "CONNECT_STATE_DISCONNECTED mHaveConnecting=" + mHaveConnecting);
                            // Example with RETRY_MAX 2: the first and second disconnects re-send
                            // the command (count 0 to 1, 1 to 2), the third calls connectFail and
                            // clears the attempt.
                            if (mHaveConnecting) {
                                if (mConnectCount < RETRY_MAX && (mScanIntent != null
                                        || mBluetoothDevice != null)) {
                                    mConnectCount++;
                                    if (mScanIntent != null) {
                                        getActivity().sendBroadcast(mScanIntent);
                                    }
                                } else {
                                    connectFail();
                                    mHaveConnecting = false;
                                    mScanIntent = null;
                                    mBluetoothDevice = null;
                                }
                            }

                            break;
                        // -1 and 0, logged as connect failures, end an attempt in progress; for
                        // paired-list connections the paired list is redrawn after 500 ms.
                        case -1:
                        case 0:
                            LogUtil.d(TAG, "CONNECT_STATE_CONNECT_FAIL mHaveConnecting=" + mHaveConnecting);
                            if (mHaveConnecting) {
                                connectFail();
                                mHaveConnecting = false;
                                mScanIntent = null;
                            }
                            if (isConnectPairDevice) {
                                mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    LogUtil.i(TAG, "yxy action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)");
                    // Only settled ON or OFF states count. A switch that disagrees is updated
                    // after 2000 ms when Bluetooth is off, or at once when it is on; with
                    // Bluetooth on and the menu visible a scan starts after 2000 ms.
                    if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF
                            || BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
                        int delayTime = 0;
                        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            delayTime = DELAY;
                        }
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled() != mBluetoothSwitch.isChecked()) {
                            viewhandler.postDelayed(() -> updateSwitch(), delayTime);
                        } else {
                            viewhandler.post(() -> updateSwitch());
                        }

                        if (BluetoothAdapter.getDefaultAdapter().isEnabled() && mCurrentFragmentIsShow) {
                            mHandle.postDelayed(() -> {
                                if (mHandle != null)
                                    startScan();
                            }, DELAY);
                        }

                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // A missing RSSI extra becomes 0, which passes the MINI_RSSI check.
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    final int rssi = intent.getIntExtra(BluetoothDevice.EXTRA_RSSI, 0);
                    onScan(device, rssi, null);
                    LogUtil.i(TAG, "ACTION_FOUND " + device + " " + device.getType());
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                } else if (intent.getAction().equals(DELETE_SUCCESS)) {

                    // Confirms the deletion, closes dialogs and removes the band's data once.
                    Toast.makeText(context, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    clearBindInfo();
                }
            } catch (NullPointerException e) {
                LogUtil.w(TAG, "", e);
            }
        }
    }

    /**
     * Same filtering as LeScanCallback except that RSSI is not smoothed and a new device is also
     * accepted when its type is not 2, whatever its name.
     */
    private void onScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        LogUtil.i(TAG, "address:" + device.getAddress() + ",name:" + device.getName() + ",rssi:" + rssi);
        List<Device> devicesFromSharePreference = getDevicesFromSharePreference();
        if (device != null) {
            if (devicesFromSharePreference.size() > 0) {
                for (Device mdevice : devicesFromSharePreference) {
                    if (mdevice.getDevice_id().equals(device.getAddress())) {
                        return;
                    }
                }
            }
        }
        try {
            LogUtil.i(TAG, "onScan yxy j = " + onScanLogCount++);
            if (rssi < MINI_RSSI) {
                LogUtil.i(TAG, "yxy MINI_RSSI++++");
                return;
            }
            boolean isSame = false;
            if (mWaveDeviceList.size() != 0) {
                LogUtil.v(TAG, "yxy ++++");
                synchronized (mLock) {
                    mWaveDeviceListTmpHeap.clear();
                    mWaveDeviceListTmpHeap.addAll(mWaveDeviceList);
                }
                for (WaveDevice wave : mWaveDeviceListTmpHeap) {
                    LogUtil.v(TAG, "yxy ------");
                    if (TextUtil.isBlank(wave.getDevice().getAddress())) continue;
                    if (wave.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                        String name = wave.getDevice().getName();

                        LogUtil.i(TAG, "yxy isSame true Name = " + name);
                        wave.update(wave.getDevice().getName(), rssi, false);
                        isSame = true;
                        break;
                    }
                }
                if (!isSame && (BleCmdServiceManager.isMovebond(device.getName()) || device.getType() != 2)) {
                    LogUtil.v(TAG, "yxy i = " + scanLogCount++);
                    synchronized (mLock) {
                        mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                    }
                    viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                }
            } else {//The len of mWaveDeviceList is 0
                if (BleCmdServiceManager.isMovebond(device.getName()) || device.getType() != 2) {
                    LogUtil.v(TAG, "len = 0 yxy i = " + scanLogCount++);
                    synchronized (mLock) {
                        mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                    }
                    viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
    }

    /**
     * Clearing mScanIntent first makes any pending delayed send in goConnectBle do nothing;
     * command 1 then goes to the service.
     */
    private void handleCancel() {
        mScanIntent = null;
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 1);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Asks the cloud whether the band is registered: to another account, the attempt fails with a
     * toast; unregistered or registered to this user, it becomes the current device and
     * goConnectBle reconnects with auto-bind. On an error the attempt stops, the current device id
     * is reset and the tapped row shows the failure.
     */
    private void checkDeviceInfo(final Device dev) {
        if (dev == null) {
            return;
        }

        LogUtil.i(TAG, "TEST_BLE_LOGIN:dev_id = " + dev.getDevice_id());
        DeviceModel.getInstance().checkDeviceIsExist(dev.getDevice_id(), new DefaultSubscriber<HaveRegisterEntity>() {
            String deviceId = dev.getDevice_id();

            @Override
            public void onNext(HaveRegisterEntity haveRegisterEntity) {
                super.onNext(haveRegisterEntity);

                LogUtil.i(TAG, "TEST_BLE_LOGIN:isRegistered = " + haveRegisterEntity.isRegistered() + ",isMe = " + haveRegisterEntity.isme());
                if (haveRegisterEntity.isRegistered() && !haveRegisterEntity.isme()) {
                    mHaveConnecting = false;
                    connectFail();
                    Toast.makeText(getActivity(), getString(R.string.this_band_is_already_binded), Toast.LENGTH_SHORT).show();
                    LogUtil.d(TAG, "isRegistered-------!!not me");
                } else if (!haveRegisterEntity.isRegistered()) {
                    mCurrentDevice = dev;
                    goConnectBle(dev, true);
                    DeviceModel.getInstance().setCurrDevice(dev);
                    LogUtil.i(TAG, "!!isRegistered-------!!isme");
                } else if (haveRegisterEntity.isRegistered() && haveRegisterEntity.isme()) {
                    mCurrentDevice = dev;

                    DeviceModel.getInstance().setCurrDevice(dev);

                    goConnectBle(dev, true);
                    LogUtil.i(TAG, "isRegistered-------isme");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.i(TAG, "TEST_BLE_LOGIN: onError：" + e.toString());
                String str = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
                mHaveConnecting = false;
                Device device = new Device();
                device.setDevice_id("");
                CloudURL.changeCurrentDeviceID(getContext(), device, true);
                // The available list is redrawn only when it holds exactly one row.
                if (mDeviceList != null && mDeviceList.size() == 1) {
                    mDeviceSimpleAdapter.notifyDataSetChanged();
                    CommonUtil.setListViewHeightBasedOnChildren(mDeviceListView);
                }
                LogUtil.i(TAG, "==>connectFail" + " + str:" + str);
                mDeviceStateText = getString(R.string.bt_connection_fail);
                if (mDeviceStateTextView != null) {
                    mDeviceStateTextView.setText(TextUtil.isEmpty(str) ? mDeviceStateText : str);
                }
                Toast.makeText(getActivity(), getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }


}
