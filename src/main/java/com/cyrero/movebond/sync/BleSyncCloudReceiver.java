/*
 * Tracks the Bluetooth adapter and the watch connection through broadcasts, and starts a cloud
 * sync when a device connects. A connect-state broadcast carries the device name and address. The
 * receiver builds a Device from them and switches the app's current device through CloudURL when
 * they differ from the stored one. When a logged-in user connects a device, it runs a
 * CurrentDeviceSyncTask on the thread pool.
 */
package com.cyrero.movebond.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.TextUtil;

public class BleSyncCloudReceiver extends BroadcastReceiver {
    private static final String TAG = "BleSyncCloudReceiver";

    public static String ACTION_BLUETOOTH_CONNECT_STATE_CHANGE = "com.cyrero.movebond.watch.action.BLUETOOTH_CONNECT_STATE_CHANGE";
    public static String EVENT_NAME = "EVENT_NAME";
    public static String LBE_BLUETOOEH_DEVICE_NAME = "LBE_BLUETOOEH_DEVICE_NAME";
    public static String LBE_BLUETOOEH_DEVICE_ADDRESS = "LBE_BLUETOOEH_DEVICE_ADDRESS";

    public static String LBE_CONNECT_STATE = "LBE_CONNECT_STATE";
    /**
     * Static, so the whole process shares it. It is set to 2 when the adapter turns on or a device
     * connects, and to 0 when it turns off or disconnects; other states leave it as it was. The
     * values equal BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED.
     */
    public static int bluetoothStatus = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive action :" + action);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Defaults to -1 when the extra is missing, so neither branch matches and the status
            // stays unchanged.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_ON) {
                bluetoothStatus = 2;
            } else if (state == BluetoothAdapter.STATE_OFF) {
                bluetoothStatus = 0;
            }
        } else if (BleSyncCloudReceiver.ACTION_BLUETOOTH_CONNECT_STATE_CHANGE.equals(action)) {
            int state = intent.getIntExtra(LBE_CONNECT_STATE, 0);
            String name = intent.getStringExtra(BleSyncCloudReceiver.LBE_BLUETOOEH_DEVICE_NAME);
            String address = intent.getStringExtra(BleSyncCloudReceiver.LBE_BLUETOOEH_DEVICE_ADDRESS);
            Log.i(TAG, "ACTION_BLUETOOTH_CONNECT_STATE_CHANGE state :" + state + " name :" + name + " address :" + address+" deviceId:"+DeviceModel.getInstance().getCurrDevice().getDevice_id());

            // The address serves as both the device id and the Bluetooth address, and the
            // broadcast name is kept as the model.
            Device device = new Device();
            device.setDevice_id(address);
            device.setBluetooth_address(address);
            device.setDevice_model(name);
            // Switches the current device when the address differs from the stored id, or when a
            // non-blank name differs from the stored model; a blank name alone never causes a
            // switch.
            if (!address.equals(DeviceModel.getInstance().getCurrentDeviceId()) || (!TextUtil.isBlank(name) && !name.equals(DeviceModel.getInstance().getCurrDevice().getDevice_model()))) {
                CloudURL.changeCurrentDeviceID(context, device, false);
            }

            if (state == BluetoothProfile.STATE_CONNECTED) {
                bluetoothStatus = 2;

                if (AccountModel.getInstance().isLogin()) {
                    if (!TextUtil.isBlank(address)) {
                        // No result handler is passed, so the task reports its completion to
                        // nobody.
                        executeAsyncTask(new CurrentDeviceSyncTask(context, device, null));
                    }
                }
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                bluetoothStatus = 0;
            }
        }

    }

    /**
     * Execute the async task by the given the device data.
     *
     * @param task The async task to be executed.
     */
    private void executeAsyncTask(BaseSyncTask task) {
        // An AsyncTask can run only once, so a task that is already running or finished is skipped
        // here instead of throwing.
        if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
            // From Honeycomb on, execute() runs tasks one at a time on a serial executor; the
            // thread pool lets this sync run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

}
