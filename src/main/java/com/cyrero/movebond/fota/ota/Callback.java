package com.cyrero.movebond.fota.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.util.LogUtil;

import java.util.UUID;

/**
 * Gets the band's GATT events while an update runs (BleCmdManager hands them on) and turns the
 * SUOTA ones into "BluetoothGattUpdate" broadcasts for OtaUpdateService: the next step, the
 * memory device answer or an error.
 */
public class Callback extends BluetoothGattCallback {

    static final String TAG = "OtaCallback";

    // SUOTA status values of the band
    private static final int SPOTAR_SRV_STARTED = 0x01;
    private static final int SPOTAR_CMP_OK = 0x02;
    private static final int SPOTAR_IMG_STARTED = 0x10;

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (descriptor.getCharacteristic() == null
                || !BluetoothManager.SPOTA_SERV_STATUS_UUID.equals(descriptor.getCharacteristic().getUuid())) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            send("step", 2);
        } else {
            send("error", status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        boolean gpioMap = BluetoothManager.SPOTA_GPIO_MAP_UUID.equals(uuid);
        boolean patchLength = BluetoothManager.SPOTA_PATCH_LEN_UUID.equals(uuid);
        if (status != BluetoothGatt.GATT_SUCCESS && (gpioMap || patchLength
                || BluetoothManager.SPOTA_MEM_DEV_UUID.equals(uuid)
                || BluetoothManager.SPOTA_PATCH_DATA_UUID.equals(uuid))) {
            send("error", status);
        } else if (gpioMap) {
            send("step", 4);
        } else if (patchLength) {
            send("step", 5);
        }
        // memory device and block writes wait for the band's status
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (!BluetoothManager.SPOTA_SERV_STATUS_UUID.equals(characteristic.getUuid())
                || characteristic.getValue() == null || characteristic.getValue().length == 0) {
            return;
        }
        int value = characteristic.getValue()[0] & 0xff;
        LogUtil.d(TAG, "SUOTA status " + value);
        if (value == SPOTAR_SRV_STARTED || value == SPOTAR_IMG_STARTED) {
            // the memory device is set up
            send("memDevValue", 1);
        } else if (value == SPOTAR_CMP_OK) {
            // the block, or the whole image after the end signal, is taken
            send("step", 5);
        } else {
            send("error", value);
        }
    }

    private void send(String extra, int value) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("BluetoothGattUpdate");
        intent.putExtra(extra, value);
        context.sendBroadcast(intent);
    }
}
