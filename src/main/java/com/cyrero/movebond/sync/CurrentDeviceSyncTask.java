/*
 * Pulls the current device's sport and sleep data from the cloud, blocking the background thread
 * until a private handler thread reports that the sync ended or timed out. onPreExecute starts a
 * HandlerThread with a DeviceStatusHandler on it. doInBackground asks CloudSyncRequest for the
 * latest upload timestamps, arms a 60-second timeout message and polls the isCheckOver flag. The
 * handler receives the replies as messages: it requests sport and sleep details, counts their two
 * replies, retries once after a failure, then broadcasts CALC_DATA_FROM_CLOUD and sets
 * isCheckOver. postExecuteViewUpdate then stops the thread and tells the caller's handler, if one
 * was given.
 */
package com.cyrero.movebond.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.cloud.CloudSyncRequest;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Syncs the sport and sleep data of the current device from the cloud.
 */
public class CurrentDeviceSyncTask extends BaseSyncTask {
    private static final String TAG = "CurrentDeviceSyncTask";
    private static final String PAGE = "";
    /**
     * Optional caller handler; it stays null when none is given, and then completion is not
     * reported.
     */
    private Handler mBackHandle;
    private final Device mDevice;
    /**
     * Delay in milliseconds of the timeout message. Each request round re-arms it, so a round that
     * gets no reply for 60 seconds ends the sync.
     */
    private final long LOGIN_DATA_DEAL_WITH_TIME = 60000;
    private static final int LOGIN_DATA_DEAL_WITH_OVER = 16;
    private static final int MSG_GO_NEW_USER_ACTIVATION = 33;

    public static final int MSG_GET_SPORT_COMPLETE = 61601;
    public static final int MSG_GET_SPORT_FAILED = 61617;
    public static final int MSG_GET_SLEEP_COMPLETE = 61602;
    public static final int MSG_GET_SLEEP_FAILED = 61618;
    public static final int MSG_GET_PERSONALCONFIG_COMPLETE = 61609;

    public static final int SYNC_DEVICE_DATA_START = 49;
    public static final int SYNC_DEVICE_DATA_COMPLETE = 50;

    /**
     * Static, so every instance of this task shares the count of sport and sleep replies; it is
     * reset at the start of each round and on finish.
     */
    private static int mSyncRetrunAccount = 0;
    private DeviceStatusHandler mHandler;
    private MyHandleThread mHandlerThread;

    private long lastSportUpdateLocalTime = 0;
    private long lastSleepUpdateLocalTime = 0;

    /**
     * Written on the handler thread and read by the polling loop in doInBackground, hence
     * volatile.
     */
    private volatile boolean isCheckOver = false;
    private int count;
    /**
     * Counts 500 ms sleeps, not seconds: the loop gives up once count exceeds 400, after about 200
     * seconds.
     */
    private int TIMEOUT_SECONDS = 400;
    private boolean syncDataFailed = false;
    /**
     * Ensures that a failed round is retried only once.
     */
    private boolean syncDataFailedReconnect = false;

    public CurrentDeviceSyncTask(Context context, Device device, Handler handle) {
        super(context);
        mDevice = device;
        if (handle != null) {
            mBackHandle = handle;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // onPreExecute runs on the main thread before doInBackground, so the handler thread exists
        // before any request is sent through mHandler.
        if (mHandlerThread == null || mHandlerThread.getState() == Thread.State.TERMINATED) {
            mHandlerThread = new MyHandleThread("syncDeviceData");
            mHandlerThread.start();
        }
        mHandler = new DeviceStatusHandler(mHandlerThread);
    }

    @Override
    protected String doInBackground(Object... params) {
        LogUtil.d(TAG, "doInBackground -->");
        initCurrentDeviceSyncStatus();
        removeOtherBindedDevice(mDevice);

        // Dereferences mHandler, so it depends on onPreExecute having built it.
        syncCloudDataToLocal();
        // Blocks this worker thread until the handler calls sendFinishSyncData. The loop also
        // stops on the poll limit or an interrupt, and the method returns null in every case.
        while (isCheckOver == false) {
            if (count > TIMEOUT_SECONDS) {
                break;
            }
            count++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        LogUtil.d(TAG, "doInBackground isCheckOver :" + isCheckOver);
        return null;
    }

    @Override
    protected void postExecuteViewUpdate(String result) {
        LogUtil.d(TAG, "postExecuteViewUpdate -->");
        // mHandler is still set when the sync ended through the timeout or the poll limit rather
        // than through finishSyncThread. In that case the pending timeout is dropped and the
        // handler thread is stopped here.
        if (mHandler != null) {
            mHandler.removeMessages(LOGIN_DATA_DEAL_WITH_OVER);
            mHandlerThread.quit();
        }
        if (mBackHandle != null)
            mBackHandle.sendEmptyMessage(SYNC_DEVICE_DATA_COMPLETE);
    }

    private void sendFinishSyncData() {
        LogUtil.d(TAG, "sendFinishSyncData -->");
        // Releases the polling loop in doInBackground.
        isCheckOver = true;
        mSyncRetrunAccount = 0;
    }

    private void finishSyncThread() {
        if (mHandler != null) {
            LogUtil.i(TAG, " mHandler.getLooper().quit()");
            // Quitting the looper stops the handler thread; nulling mHandler tells
            // postExecuteViewUpdate there is nothing left to stop.
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    class DeviceStatusHandler extends Handler {
        public DeviceStatusHandler(HandlerThread mHandlerThread) {
            super(mHandlerThread.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.i(TAG, "handleMessage " + msg.what);
            try {
                switch (msg.what) {
                    // The timeout fired because the round got no reply within 60 seconds, so the
                    // task ends without the CALC_DATA_FROM_CLOUD broadcast.
                    case LOGIN_DATA_DEAL_WITH_OVER:
                        LogUtil.d(TAG, "LOGIN_DATA_DEAL_WITH_OVER ");
                        sendFinishSyncData();
                        break;

                    // the latest upload timestamps have been received
                    case 21845:
                        // Cancels the timeout of the timestamp round; the next call arms a new one
                        // for the detail requests.
                        removeMessages(LOGIN_DATA_DEAL_WITH_OVER);
                        LogUtil.d(TAG, "handleMessage MSG_GET_LASTUPDATE_TIMESTAMP");
                        syncCloudDataToLocalByUpdateTime();
                        break;

                    case MSG_GET_SPORT_COMPLETE:
                    case MSG_GET_SLEEP_COMPLETE:
                    case MSG_GET_PERSONALCONFIG_COMPLETE:
                    case MSG_GET_SPORT_FAILED:
                    case MSG_GET_SLEEP_FAILED:
                        // The profile reply only marks settings as synced and returns, so it never
                        // counts toward the two replies.
                        if (msg.what == MSG_GET_SPORT_FAILED || msg.what == MSG_GET_SLEEP_FAILED) {
                            syncDataFailed = true;
                        } else if (msg.what == MSG_GET_PERSONALCONFIG_COMPLETE) {
                            CloudLoginStatePreference.getInstance(AndroidApplication.getInstance()).setProfileSettingsStateIsSync(true);
                            return;
                        }
                        mSyncRetrunAccount++;
                        LogUtil.i(TAG,
                                "mSyncRetrunAccount : " + mSyncRetrunAccount + " msg.what" + msg.what);
                        // Two replies mean that both sport and sleep answered. For example, a
                        // sport-complete reply makes the count 1 and a sleep-failed reply makes it
                        // 2 with syncDataFailed set, so the details are requested again with the
                        // count back at 0. When the second round also reaches 2,
                        // syncDataFailedReconnect is true and the sync finishes even if it failed
                        // again.
                        if (mSyncRetrunAccount >= 2) {
                            if (syncDataFailed && !syncDataFailedReconnect) {
                                syncDataFailedReconnect = true;
                                mSyncRetrunAccount = 0;
                                syncCloudDataToLocalByUpdateTime();
                            } else {
                                LogUtil.d(TAG, "MSG_GET_HEARTRATE_SUMMARY_COMPLETE "
                                        + mSyncRetrunAccount);
                                removeMessages(LOGIN_DATA_DEAL_WITH_OVER);
                                syncDataFailedReconnect = false;
                                syncDataFailed = false;
                                // The finishing steps run in order: clear the flags, notify
                                // listeners through the broadcast, release the polling loop, then
                                // stop this handler thread.
                                final Intent intent = new Intent("CALC_DATA_FROM_CLOUD");
                                AndroidApplication.getContext().sendBroadcast(intent);
                                sendFinishSyncData();
                                finishSyncThread();
                            }
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initCurrentDeviceSyncStatus() {
        CloudLoginStatePreference curPreference = CloudLoginStatePreference.getInstance(AndroidApplication.getInstance());

        lastSportUpdateLocalTime = curPreference.getSyncDataTCloudSportLastTime();
        lastSleepUpdateLocalTime = curPreference.getSyncDataTCloudSleepLastTime();
        LogUtil.i(TAG, "lastSleepUpdateLocalTime=" + lastSleepUpdateLocalTime);
        LogUtil.i(TAG, "lastSportUpdateLocalTime=" + lastSportUpdateLocalTime);
    }

    private void removeOtherBindedDevice(Device device) {
        LogUtil.d(TAG, "removeOtherBindedDevice :" + device.getDevice_id());
        boolean isExist = false;

        // The list is only read: the loop looks for a bound device whose non-blank id equals the
        // given one and logs whether it was found.
        List devices = DeviceModel.getInstance().getAllDeviceList();
        LogUtil.d(TAG, "removeOtherBindedDevice devices size :" + devices.size());
        if (TextUtil.isEmpty(devices)) {
            return;
        }

        Iterator iterator = devices.iterator();
        while (iterator.hasNext()) {
            Device bindedDevice = (Device) iterator.next();
            if (TextUtil.isBlank(bindedDevice.getDevice_id())) {
                continue;
            }

            if (bindedDevice.getDevice_id().equals(device.getDevice_id())) {
                isExist = true;
                break;
            }
        }
        LogUtil.d(TAG, "removeOtherBindedDevice isExist :" + isExist + " size :" + devices.size());
    }

    class MyHandleThread extends HandlerThread {
        public MyHandleThread(String name) {
            super(name);
        }

    }

    private void syncCloudDataToLocal() {
        LogUtil.d(TAG, "syncCloudDataToLocal start");
        mSyncRetrunAccount = 0;
        // The reply is expected on mHandler and leads to the detail requests; the timeout posted
        // next ends the sync if the reply does not come within 60 seconds.
        CloudSyncRequest.getLatestUploadTimestampAll(mHandler);
        mHandler.sendEmptyMessageDelayed(LOGIN_DATA_DEAL_WITH_OVER, LOGIN_DATA_DEAL_WITH_TIME);
        LogUtil.d(TAG, "syncCloudDataToLocal completed!");
    }

    private void syncCloudDataToLocalByUpdateTime() {
        LogUtil.d(TAG, "syncCloudDataToLocalByUpdateTime start");
        LogUtil.i(TAG, "lastSportUpdateLocalTime=" + lastSportUpdateLocalTime);
        LogUtil.i(TAG, "lastSleepUpdateLocalTime=" + lastSleepUpdateLocalTime);
        // Arms the timeout before sending both detail requests, whose complete or failed replies
        // are counted in handleMessage.
        mHandler.sendEmptyMessageDelayed(LOGIN_DATA_DEAL_WITH_OVER,
                LOGIN_DATA_DEAL_WITH_TIME);

        CloudSyncRequest.checkCloudSportDetailInfo(mHandler, mContext,
                AndroidApplication.getInstance().getContentResolver());
        CloudSyncRequest.checkCloudSleepDetailInfo(mHandler, mContext,
                AndroidApplication.getInstance().getContentResolver());
    }
}
