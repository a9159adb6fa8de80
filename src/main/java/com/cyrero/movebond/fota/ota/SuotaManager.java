/*
 * Drives the SUOTA transfer as a step machine fed by intents: each processStep call reads the
 * step, error and memDevValue extras, restarts a 20-second watchdog, then acts on the current
 * step. Steps 1 to 4 enable notifications, write the memory device value, write the GPIO map after
 * a one-second delay, and write the patch length. Step 5 loops over block sends until the last
 * block and the end signal are sent, then reports success. For ROM versions above 56 a status
 * check with the device is inserted before blocks, and its replies arrive through sendBlockFrom,
 * which can resume at an offset the device names. If no step arrives within 20 seconds, the
 * watchdog broadcasts a failed result.
 */
package com.cyrero.movebond.fota.ota;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.OtaBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.OtaBleModel;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

/**
 * for doing SUOTA updates
 */
public class SuotaManager extends BluetoothManager {
    static final String TAG = "SuotaManager";
    public static final int TYPE = 1;

    public static final int HEADER_LENGTH = 36;
    public static final int MEMORY_TYPE_EXTERNAL_I2C = 0x12;
    public static final int MEMORY_TYPE_EXTERNAL_SPI = 19;
    private SyncSettingsDataPreference settingsDataPreference;
    /**
     * Watchdog restarted by every processStep call; finishTimer fires it early and clearTimer
     * drops it.
     */
    private CountDownTimer mTimer = null;
    /**
     * Set at step 1 when the ROM version is above 56; the next block send in step 5 is then
     * replaced once by checkOtaStatus.
     */
    private boolean isFailedAgainDownload = false;
    /**
     * Set once the device asks for a resend from an offset; from then on the last-block
     * preparation uses patch length 36, equal to HEADER_LENGTH, instead of 0.
     */
    private boolean isAgainSend = false;

    public SuotaManager(Context context) {
        super(context);
        type = TYPE;
    }

    public void clearTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Unlike clearTimer, this runs onFinish by hand, so the failure broadcast goes out at once;
     * onFinish then sets mTimer to null.
     */
    public void finishTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.onFinish();
        }
    }

    @Override
    public void processStep(Intent intent) {
        Log.d(TAG, "step " + step);
        int newStep = intent.getIntExtra("step", -1);
        int error = intent.getIntExtra("error", -1);
        int memDevValue = intent.getIntExtra("memDevValue", -1);
        // Only one watchdog is live: the previous countdown is cancelled and a fresh 20-second
        // one, ticking each second, is started for every step, error or value intent.
        if (mTimer != null) {
            mTimer.cancel();
        }
            mTimer = new CountDownTimer(20000L, 1000L) {
                @Override
                public void onTick(long leftTime) {
                }

                @Override
                public void onFinish() {
                    Intent uIntent = new Intent();
                    uIntent.setAction("BluetoothGattUpdateResult");
                    Constants.OTA_IS_RUNING = false;
                    // The error extra here is a string resource id, not text.
                    uIntent.putExtra("error", R.string.update_failed);
                    uIntent.putExtra("download_result", false);
                    LogUtil.d(TAG, "time is more than 20s");
                    context.sendBroadcast(uIntent);
                    mTimer = null;
                }
            };
            mTimer.start();

        // An error extra cancels the watchdog and reports the failure; the switch below still runs
        // on the current step.
        if (error >= 0) {
            clearTimer();
            onError(error);

        } else if (memDevValue >= 0) {
            processMemDevValue(memDevValue);
        }

        // Without a step extra the step stays unchanged and the next characteristic is read; the
        // characteristic and value extras are read but not used.
        if (newStep >= 0) {
            step = newStep;
        } else {
            int characteristic = intent.getIntExtra("characteristic", -1);
            String value = intent.getStringExtra("value");
            readNextCharacteristic();
        }

        Log.d(TAG, "step " + step);

        switch (step) {
            case 0:
                // Step 0 parks the machine at -1, which no case handles.
                step = -1;
                break;
            case 1: {
                String deviceVer = SyncSettingsDataPreference.getInstance(context).getRomVersion();
                //get before the version
                try {
                    // Strips dots, V and M before parsing: a version of "V0.5.7" becomes "057",
                    // which is 57 and above 56, so the status check is enabled. A non-numeric
                    // remainder throws NumberFormatException, an IllegalArgumentException, which
                    // leaves the check off.
                    int deviceVerInt = Integer.valueOf(deviceVer.replace(".", "").replace("V", "").replace("M", ""));
                    LogUtil.d(TAG, "deviceVer=" + deviceVerInt);
                    if (deviceVerInt > 56) {
                        isFailedAgainDownload = true;
                        LogUtil.d(TAG, "isFailedAgainDownload=" + isFailedAgainDownload);
                    }
                } catch (IllegalArgumentException e) {
                    isFailedAgainDownload = false;
                    e.printStackTrace();
                }


                enableNotifications();
            }
            break;
            case 2:
                setSpotaMemDev();
                break;
            case 3: {
                //Need Time To wait
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs one second after step 3, on the Looper of the thread that called
                        // processStep.
                        setSpotaGpioMap();
                    }
                }, 1000L);
            }
            break;
            case 4: {
                setPatchLength(0);
            }
            break;
            case 5: {
                //write 0 put inside sendBlock
                Log.d(TAG, "lastBlock=" + lastBlock + " lastBlockSent=" + lastBlockSent);
                // Before the last block, the first send is replaced by the status check when it is
                // enabled; a pending setNormalLength is handled by rewriting patch length 0 before
                // block sends resume.
                if (!lastBlock) {
                    if (isFailedAgainDownload) {
                        checkOtaStatus();
                        isFailedAgainDownload=false;
                    } else {
                        firstBlock = false;
                        if (setNormalLength) {
                            setPatchLength(0);
                            setNormalLength = false;
                        } else {
                            sendBlock();
                        }
                    }
                } else {
                    // For the last block the patch length is written first, then the block, then
                    // the end signal; only the step after the end signal reports success.
                    if (!preparedForLastBlock) {
                        if (isAgainSend) {
                            setPatchLength(36);
                        } else {
                            setPatchLength(0);
                        }
                        LogUtil.d(TAG, "setPatchLength");
                    } else {
                        if (!lastBlockSent) {
                            if (isFailedAgainDownload) {
                                checkOtaStatus();
                                isFailedAgainDownload=false;
                            } else {
                                sendBlock();
                            }
                        } else {
                            if (!endSignalSent) {
                                sendEndSignal();
                            } else {
                                //update that is suceess
                                clearTimer();
                                onSuccess();
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    LogUtil.d(TAG, "download finished time is cancel");
                                }
                            }
                        }
                    }
                }
            }
            break;
        }

    }

    private boolean isChecked = false;

    //check the ota status with the device, for roms newer than version 56
    private void checkOtaStatus() {
        // Once isChecked is set, each later call sends a block before sending the status response
        // again.
        if (isChecked) {
            sendBlock();
        }
        isChecked = true;
        OtaBleEntity otaBleEntity = new OtaBleEntity();
        // The device is told which firmware version is being downloaded; its answer comes back as
        // an OTA_CHECK_STATE reply that OtaUpdateService passes to sendBlockFrom.
        otaBleEntity.setVersion(SyncSettingsDataPreference.getInstance(context).getCurrentDownloadVersion());
        LogUtil.d(TAG, "getCurrentDownloadVersion() = " + SyncSettingsDataPreference.getInstance(context).getCurrentDownloadVersion());
        LogUtil.d(TAG, "checkOtaStatus otaBleEntity=" + otaBleEntity);
        OtaBleModel.getInstance().bleSendOtaStatusResponse(otaBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            @Override
            public void onNext(BaseBleEntity baseBleEntity) {
                super.onNext(baseBleEntity);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        });
    }

    @Override
    protected int getSpotaMemDev() {
        int memDev = 0;

        // Packs the memory type into the top byte and the image bank into the low bits: memoryType
        // 3 maps to 19 (0x13), so with bank 0 the result is 0x13000000. Any other type leaves -1,
        // whose shift sets the whole top byte to 0xFF.
        memDev |= imageBank;

        int memoryType = -1;
        switch (this.memoryType) {
            case 4:
                memoryType = 18;
                break;
            case 3:
                memoryType = 19;
                break;
        }

        memDev |= memoryType << 24;

        return memDev;
    }

    private void processMemDevValue(int memDevValue) {
        Log.d(TAG, "processMemDevValue() step: " + step + ", value: " + String.format("%#10x", memDevValue));

        switch (step) {
            case 2:
                // After the step 2 write, a reply of 1 moves on to step 3; any other value stops
                // the watchdog and reports error 0.
                if (memDevValue == 0x00000001) {
                    goToStep(3);
                } else {
                    clearTimer();
                    onError(0);
                }
                break;
            default:
                break;
        }
    }

    //for the check protocol of ImgID
    public void sendBlockFrom(OtaBleEntity otaBleEntity) {
        LogUtil.d(TAG, "otaBleEntity.getOffsetIndex()==" + otaBleEntity.getOffsetIndex() + "  otaBleEntity.getFlag()=" + otaBleEntity.getFlag());
        // Flag 0 or 2 continues with the next block; flag 1 resends from the given offset and
        // switches last-block preparation to patch length 36; other flags do nothing.
        if (otaBleEntity.getFlag() == 0 || otaBleEntity.getFlag() == 2) {
            sendBlock();
            firstBlock = false;
        } else if (otaBleEntity.getFlag() == 1) {
            sendBlockOffset(otaBleEntity.getOffsetIndex());
            isAgainSend = true;
            firstBlock = false;
            if (setNormalLength) {
                setPatchLength(0);
                setNormalLength = false;
            }
        }
    }
}
