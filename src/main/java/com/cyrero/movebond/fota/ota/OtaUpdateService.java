/*
 * Runs an over-the-air firmware update for the paired tracker over Bluetooth LE. When onStart gets
 * the download action, it builds a SuotaManager and points it at the tracker's MAC address and the
 * .img file in the FOTA download folder. It then broadcasts step 1, and the receiver registered in
 * onCreate feeds each "BluetoothGattUpdate" broadcast back into SuotaManager.processStep, so the
 * update advances as a chain of broadcasts. OTA_CHECK_STATE replies arriving on RxBus are passed
 * to sendBlockFrom. Constants.OTA_IS_RUNING is the shared flag set while the service lives and
 * cleared on destroy, when no image file is found, or by an explicit change broadcast.
 */
package com.cyrero.movebond.fota.ota;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.ble.bleEntity.OtaBleEntity;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.movebond.util.TextUtil;
import com.android.fota.jni.FotaManager;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * init the S-UOTAManager
 */
public class OtaUpdateService extends Service {

    public static final String TAG = "OtaUpdateService";
    private static final String ACTION_UPDATE_DEVICE = "com.cyrero.movetime.wifiwatch.action.UPDATE_DEVICE";

    /**
     * Set in onCreate and returned by getInstance; nothing in this class resets it.
     */
    static OtaUpdateService instance;
    //the memory type of the device
    private int memoryType;
    //suota for now
    public SuotaManager bluetoothManager;
    public BroadcastReceiver bluetoothGattReceiver;
    /**
     * Kept so onDestroy can unregister the same stream from RxBus under the OTA_CHECK_STATE key.
     */
    Observable<OtaBleEntity> otaBleCheckStatusObservable;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        Constants.OTA_IS_RUNING = true;
        // Gives the shared BLE command callback this service as its context; onStart repeats this
        // on every start.
        BleCmdManager.getBleCmdManager().callback.setContext(this);
        instance = this;
        bluetoothGattReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action;
                action = intent.getAction();
                if (BluetoothState.ACTION_BLE_CONNECT_STATUS.equals(action)) {
                    int status = intent.getIntExtra("extra.connect.status", -1);
                    LogUtil.i(TAG, "status:" + status);
                    // A connect status of 1 calls finishTimer, which fires the timer's failure
                    // broadcast at once instead of waiting out the 20 seconds; before a manager
                    // exists it is ignored.
                    if (status == 1 && null != bluetoothManager) {
                        bluetoothManager.finishTimer();
                    }
                } else if ("BluetoothGattUpdate".equals(action)) {
                    if (null != bluetoothManager) {
                        LogUtil.d(TAG, "processStep===" + intent.getIntExtra("step", -1));
                        // Every step broadcast, including the step 1 sent by updateDevice, drives
                        // the manager's state machine.
                        bluetoothManager.processStep(intent);
                    }
                } else if (Statics.ACTION_OTA_CHANGE_STATU.equals(action)) {
                    Constants.OTA_IS_RUNING = intent.getBooleanExtra(Statics.OTA_IS_RUNNING, false);
                }

            }
        };
        // The same receiver is registered once per action, three filters in all, so the single
        // unregisterReceiver call in onDestroy removes all of them.
        IntentFilter iFilter = new IntentFilter("BluetoothGattUpdate");
        registerAppReceiver(bluetoothGattReceiver, iFilter);
        iFilter = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        registerAppReceiver(bluetoothGattReceiver, iFilter);
        iFilter = new IntentFilter(Statics.ACTION_OTA_CHANGE_STATU);
        registerAppReceiver(bluetoothGattReceiver, iFilter);

        otaBleCheckStatusObservable =  RxBus.get().register(
                JRDCommand.CMDEnum.OTA_CHECK_STATE.name(),OtaBleEntity.class );
        // Replies are handled on an io scheduler thread, so sendBlockFrom runs off the main
        // thread; replies that arrive before onStart creates the manager are dropped.
        otaBleCheckStatusObservable.subscribeOn(Schedulers.io())
                .subscribe(otaBleEntity -> {
                    LogUtil.d(TAG, "otaBleEntity -->" + otaBleEntity);
                    if (bluetoothManager!=null){
                        bluetoothManager.sendBlockFrom(otaBleEntity);
                    }
                });

    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and later the receiver is registered as not exported, so other apps cannot
        // deliver these actions to it; below API 33 the app's signature permission keeps them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d(TAG, "onStart");
        BleCmdManager.getBleCmdManager().callback.setContext(this);
        Constants.OTA_IS_RUNING = true;
        // Service's default onStartCommand calls onStart, so this runs for each start request;
        // only the download action starts an update, and updateDevice is skipped when
        // initialisation returns false.
        if (intent != null && Constants.download_action.equals(intent.getAction())) {
            if (init_bluetoothDevice()) {
                updateDevice();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static OtaUpdateService getInstance() {
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand() executed");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "ondestroy");
        Constants.OTA_IS_RUNING = false;
        try {
            // Unregistering an unknown receiver throws IllegalArgumentException; it is logged so
            // super.onDestroy still runs.
            RxBus.get().unregister(JRDCommand.CMDEnum.OTA_CHECK_STATE.name(), otaBleCheckStatusObservable);
            unregisterReceiver(bluetoothGattReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * init bluetoothManager
     */
    private boolean init_bluetoothDevice() {
        boolean result = true;
        // Get the BluetoothDevice object for the Mac address
        bluetoothManager = new SuotaManager(this);
        String mac_add =
                Tracker.getTrackerAddress(OtaUpdateService.this);
        // The address must be six colon-separated hex pairs, 17 characters, as getRemoteDevice
        // requires; anything else ends initialisation without the failure broadcast.
        if (TextUtil.isBlank(mac_add) || mac_add.length() != 17) {
            LogUtil.d(TAG, "inivaild mac_add");
            return false;
        }
        LogUtil.d(TAG, "mac_add=" + mac_add);
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac_add);
        this.bluetoothManager.setDevice(bluetoothDevice);
        File downloadFolder = FotaManager.getInstance().getDownloadFolder();
        //init bluetoothManager localFile
        LocalFile localFile;
        //set Filecontent
        boolean hasFile = false;
        File[] files = downloadFolder.listFiles();
        // listFiles returns null when the folder cannot be read; that is treated as an empty
        // folder and leads to the no-file path.
        for (File filePath : files != null ? files : new File[0]) {
            LogUtil.d(TAG, "filePath=" + filePath.getPath());
            // Each .img file found is handed to the manager in listing order; hasFile is set even
            // when reading one fails, so an unreadable image returns false without the no-file
            // broadcast.
            if (filePath.getName().endsWith(".img")) {
                String fileName = filePath.getName();
                try {
                    localFile = LocalFile.getByFileName(fileName);
                    bluetoothManager.setLocalFile(localFile);
                    LogUtil.d(TAG, "fileName=" + fileName);
                    hasFile = true;
                } catch (IOException e) {
                    LogUtil.d(TAG, "inivaild file path");
                    e.printStackTrace();
                    result = false;
                    hasFile = true;
                }
            }
        }

        // Tells listeners of BluetoothGattUpdateResult that the update failed before any BLE step
        // started.
        if (!hasFile) {
            LogUtil.d(TAG, "cannot find the file");
            //init the state flag
            Constants.OTA_IS_RUNING = false;
            Intent uIntent = new Intent();
            uIntent.setAction("BluetoothGattUpdateResult");
            uIntent.putExtra("error", "Cannot find the file");
            uIntent.putExtra("download_result", false);
            sendBroadcast(uIntent);
            return false;
        }
        // The image is split into 512-byte blocks for transfer.
        this.bluetoothManager.getLocalFile().setFileBlockSize(512);
        LogUtil.d(TAG, "setFileBlockSize=");

        // Support only for SPI-based memory devices
        memoryType = 3;

        //all use one memoryType
        this.bluetoothManager.setMemoryType(memoryType);

        // Records memoryType, as the string "3", through Statics.setPreviousInput with 100.
        Statics.setPreviousInput(this, 100, String.valueOf(memoryType));
        return result;
    }

    /**
     * starts the update by broadcasting the first step
     */
    private void updateDevice() {
        // Step 1 goes out as a broadcast rather than a direct call, so it reaches processStep
        // through the receiver registered in onCreate.
        Intent updateIntent = new Intent();
        LogUtil.d(TAG, "updateDevice");
        updateIntent.setAction("BluetoothGattUpdate");
        updateIntent.putExtra("step", 1);
        sendBroadcast(updateIntent);
    }

}
