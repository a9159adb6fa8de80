package com.cyrero.movebond.fota.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;

import java.util.Arrays;
import java.util.UUID;

/**
 * The steps of an update over the SUOTA GATT service, on the band's link of BleCmdManager. The
 * steps follow each other through the "BluetoothGattUpdate" broadcasts of Callback; the
 * subclass decides the order in processStep.
 */
public abstract class BluetoothManager {

    static final String TAG = "BluetoothManager";

    public static final UUID SPOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID SPOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_MEM_INFO_UUID = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    public static final UUID SPOTA_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // written to MEM_DEV: the image is complete, the band checks its CRC
    public static final int END_SIGNAL = 0xfe000000;
    // written to MEM_DEV: the band restarts on the new image
    public static final int REBOOT_SIGNAL = 0xfd000000;

    // SPI flash pins: MISO P0_5, MOSI P0_6, CS P0_3, SCK P0_0
    public static final int GPIO_MAP_SPI = 0x05060300;

    // bytes per PATCH_DATA write
    private static final int CHUNK_SIZE = 20;

    private static final int WRITE_TRIES = 100;

    protected Context context;
    protected int type;
    protected int step = -1;
    protected int imageBank = 0;
    protected int memoryType;
    protected boolean firstBlock = true;
    // the next block to send is the last one
    protected boolean lastBlock = false;
    protected boolean lastBlockSent = false;
    // the patch length of the last block is written
    protected boolean preparedForLastBlock = false;
    protected boolean endSignalSent = false;
    // the patch length must be set back to the block size before the next block
    protected boolean setNormalLength = false;

    protected BluetoothDevice device;
    private LocalFile file;
    private int blockCounter = 0;

    public BluetoothManager(Context context) {
        this.context = context;
    }

    public abstract void processStep(Intent intent);

    protected abstract int getSpotaMemDev();

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setMemoryType(int memoryType) {
        this.memoryType = memoryType;
    }

    public void setLocalFile(LocalFile file) {
        this.file = file;
    }

    public LocalFile getLocalFile() {
        return file;
    }

    /**
     * Step 1: the band's SUOTA status notifications on; Callback goes to step 2 once written.
     */
    protected void enableNotifications() {
        BluetoothGatt gatt = BleCmdManager.getBleCmdManager().getmBluetoothGatt();
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, SPOTA_SERV_STATUS_UUID);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(SPOTA_DESCRIPTOR_UUID);
        if (descriptor == null) {
            onError(BluetoothGatt.GATT_FAILURE);
            return;
        }
        gatt.setCharacteristicNotification(characteristic, true);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Step 2: the memory the image goes to; the band answers on its status.
     */
    protected void setSpotaMemDev() {
        writeInt(SPOTA_MEM_DEV_UUID, getSpotaMemDev());
    }

    /**
     * Step 3: the pins of the SPI flash.
     */
    protected void setSpotaGpioMap() {
        writeInt(SPOTA_GPIO_MAP_UUID, GPIO_MAP_SPI);
    }

    /**
     * The size of the blocks that follow: the given length, or with 0 the size of the next block.
     */
    protected void setPatchLength(int length) {
        if (length <= 0) {
            length = file.getBlock(blockCounter).length;
        }
        if (lastBlock) {
            preparedForLastBlock = true;
        }
        LogUtil.d(TAG, "setPatchLength " + length);
        write(SPOTA_PATCH_LEN_UUID, new byte[]{(byte) length, (byte) (length >> 8)},
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Writes the next block in chunks; the band answers on its status once it has the block.
     */
    protected void sendBlock() {
        BluetoothGatt gatt = BleCmdManager.getBleCmdManager().getmBluetoothGatt();
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, SPOTA_PATCH_DATA_UUID);
        if (characteristic == null) {
            onError(BluetoothGatt.GATT_FAILURE);
            return;
        }
        byte[] block = file.getBlock(blockCounter);
        LogUtil.d(TAG, "sendBlock " + blockCounter + "/" + file.getNumberOfBlocks() + " size " + block.length);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        for (int i = 0; i < block.length; i += CHUNK_SIZE) {
            characteristic.setValue(Arrays.copyOfRange(block, i, Math.min(i + CHUNK_SIZE, block.length)));
            // the stack takes one write at a time: wait while it is busy
            int tries = 0;
            while (!gatt.writeCharacteristic(characteristic)) {
                if (++tries >= WRITE_TRIES) {
                    onError(BluetoothGatt.GATT_FAILURE);
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    onError(BluetoothGatt.GATT_FAILURE);
                    return;
                }
            }
        }
        blockCounter++;
        if (lastBlock) {
            lastBlockSent = true;
        } else if (blockCounter == file.getNumberOfBlocks() - 1) {
            lastBlock = true;
        }
        Intent intent = new Intent("BluetoothGattUpdateProcess");
        intent.putExtra("progess", blockCounter * 100 / file.getNumberOfBlocks());
        context.sendBroadcast(intent);
    }

    /**
     * Goes on from the block holding this byte offset, which the band reported it has reached.
     */
    protected void sendBlockOffset(int offset) {
        blockCounter = Math.min(offset / file.getFileBlockSize(), file.getNumberOfBlocks() - 1);
        lastBlock = blockCounter == file.getNumberOfBlocks() - 1;
        preparedForLastBlock = false;
        lastBlockSent = false;
        sendBlock();
    }

    protected void sendEndSignal() {
        LogUtil.d(TAG, "sendEndSignal");
        writeInt(SPOTA_MEM_DEV_UUID, END_SIGNAL);
        endSignalSent = true;
    }

    /**
     * The band reports everything on its status notifications, so no characteristic waits to be
     * read back.
     */
    protected void readNextCharacteristic() {
    }

    protected void goToStep(int step) {
        this.step = step;
    }

    /**
     * Ends the update as failed; error is a SUOTA status or a GATT status.
     */
    protected void onError(int error) {
        LogUtil.w(TAG, "onError " + error + " at step " + step);
        step = -1;
        Constants.OTA_IS_RUNING = false;
        Intent intent = new Intent("BluetoothGattUpdateResult");
        intent.putExtra("error", error);
        intent.putExtra("download_result", false);
        context.sendBroadcast(intent);
    }

    /**
     * The band has the whole image: restart it on the new image and report the success.
     */
    protected void onSuccess() {
        LogUtil.d(TAG, "onSuccess");
        step = -1;
        writeInt(SPOTA_MEM_DEV_UUID, REBOOT_SIGNAL);
        Constants.OTA_IS_RUNING = false;
        Intent intent = new Intent("BluetoothGattUpdateResult");
        intent.putExtra("download_result", true);
        context.sendBroadcast(intent);
    }

    private void writeInt(UUID uuid, int value) {
        write(uuid, new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)},
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    private void write(UUID uuid, byte[] value, int writeType) {
        BluetoothGatt gatt = BleCmdManager.getBleCmdManager().getmBluetoothGatt();
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, uuid);
        if (characteristic == null) {
            onError(BluetoothGatt.GATT_FAILURE);
            return;
        }
        characteristic.setWriteType(writeType);
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            onError(BluetoothGatt.GATT_FAILURE);
        }
    }

    private static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(SPOTA_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }
}
