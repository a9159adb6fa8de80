/*
 * Pulls stored sport history from a connected band in rounds and writes it to the original-data
 * table. A connect broadcast reads the newest stored timestamp, asks the band for records from
 * that point and starts a repeating timer. Each history batch that arrives on the RxBus is merged
 * into originalDataMap by timestamp, and the next request starts from the batch's greatest entity.
 * An empty batch, an end-of-sync event or a minute with no activity flushes the map to the
 * database and may broadcast that sleep sync is done. Realtime summaries are stored and
 * rebroadcast separately, and broadcasts switch realtime sync on or off.
 */
package com.cyrero.movebond.bleTask.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.HistoryDataList;
import com.cyrero.movebond.ble.model.SportBleModel;
import com.cyrero.movebond.bleTask.sensor.BaseTask;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.schedulers.Schedulers;

public class SyncDataFromBondTask extends BaseTask {
    public static final String TAG = "sport_task_sync";

    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mTimeoutHandler;
    /**
     * Guards mTimer and mTimerTask, which are touched both by the receiver and by the stop called
     * from onDestroy.
     */
    private Object mTimerLock = new Object();

    Observable<HistoryDataList> mSyncSendDataObservable;
    Observable<SportBleEntity> mSyncEndDataObservable;
    Observable<HistoryDataList> mSyncNewSendDataObservable;
    Observable<SportBleEntity> mSportDataObservable;

    /**
     * Wall-clock milliseconds of the last request or received batch; the timeout check measures
     * idle time from this value.
     */
    private long current;
    private Receiver mReceiver;
    private Handler mSLeepHandler;


    public static final String ACTION_REALTIME_SPORT_DATA = "ACTION_REALTIME_SPORT_DATA";
    public static final String KEY_REALTIME_SPORT_DATA = "KEY_REALTIME_SPORT_DATA";

    public static final String START_CALCULATE_SLEEP_DATA = "START_CALCULATE_SLEEP_DATA";
    public static final String START_SYNC_SLEEP_FLAG_FROM_MOVEBOND = "START_SYNC_SLEEP_FLAG_FROM_MOVEBOND";
    public static final String START_SYNC_SPORT_DATA_FROM_MOVEBOND = "START_SYNC_SPORT_DATA_FROM_MOVEBOND";
    public static final String SYNC_SLEEP_DATA_COMPLETE = "SYNC_SLEEP_DATA_COMPLETE";
    public final static String CALC_DATA_FROM_CLOUD = "CALC_DATA_FROM_CLOUD";

    public static final String ALLOW_SYNC_DATA = "ACTION_ALLOW_SYNC_DATA";
    public static final String NOT_ALLOW_SYNC_DATA = "ACTION_NOT_ALLOW_SYNC_DATA";

    /**
     * Buffer for the current round, keyed by timestamp so a record sent twice overwrites the
     * earlier copy; LinkedHashMap keeps arrival order for the database insert.
     */
    private LinkedHashMap<Long, SportBleEntity> originalDataMap = new LinkedHashMap<>();

    /**
     * Set when a round should end with a sleep-complete broadcast; cleared once that broadcast is
     * sent.
     */
    private boolean calc_sleep = false;
    /**
     * Start point for the next request: the newest stored timestamp after a connect, then the
     * greatest entity of each non-empty batch.
     */
    private long biggest_time = 0;

    /**
     * Start timestamp of the last request sent; -1 means none, so the next syncBeginData call
     * always sends.
     */
    private long last_time = -1;


    @Override
    protected void onConnect() {
        super.onConnect();
    }


    @Override
    public void run() {
        LogUtil.d(TAG, "run");
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        LogUtil.i(TAG, "onCreate" + context + " ");

        if (mContext != null) {
            mReceiver = new Receiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ALLOW_SYNC_DATA);
            filter.addAction(NOT_ALLOW_SYNC_DATA);
            filter.addAction(CALC_DATA_FROM_CLOUD);

            filter.addAction(START_CALCULATE_SLEEP_DATA);
            filter.addAction(START_SYNC_SLEEP_FLAG_FROM_MOVEBOND);
            filter.addAction(START_SYNC_SPORT_DATA_FROM_MOVEBOND);
            filter.addAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
            // The broadcast permission limits delivery to senders that hold it.
            mContext.registerReceiver(mReceiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
        }

        //收到历史数据
        mSyncSendDataObservable = RxBus.get().register(JRDCommand.CMDEnum.SYNC_SEND_DATA.name(), HistoryDataList.class);
        // Batches are handled on the io scheduler, with up to 1000 waiting before backpressure
        // overflows.
        mSyncSendDataObservable.observeOn(Schedulers.io()).onBackpressureBuffer(1000).subscribe(historyDataList -> {

            //更新最后任务时间戳
            current = System.currentTimeMillis();

            List<SportBleEntity> entities = historyDataList.getEntities();
            LogUtil.i(TAG, "entities.size()" + entities.size());

            for (int i = 0; i < entities.size(); i++) {
                SportBleEntity entity = entities.get(i);
                long timestamp = entity.getTimestamp();
                // Locked because the flush and clear paths run on other threads (timeout handler,
                // receiver, timer).
                synchronized (originalDataMap) {
                    originalDataMap.put(timestamp, entity);
                }
            }

            //继续下一轮
            if (entities.size() != 0) {
                // Uses the entities' natural ordering; if the greatest one has timestamp 220, the
                // next request starts at 220, and if 220 equals last_time, syncBeginData sends
                // nothing and the round ends only through SYNC_END_DATA or the timeout.
                SportBleEntity sportBleEntity = Collections.max(entities);
                long timestamp = sportBleEntity.getTimestamp();
                biggest_time = timestamp;
                syncBeginData(timestamp);

            } else {
                // An empty batch means the band has nothing after the requested point, so the
                // round is written out now.
                current = System.currentTimeMillis();
                insertOrignalDB();
            }
        });


        mSyncNewSendDataObservable = RxBus.get().register(JRDCommand.CMDEnum.SYNC_NEW_SEND_DATA.name(), HistoryDataList.class);
        // Same round logic as the handler above, for batches arriving under the SYNC_NEW_SEND_DATA
        // command.
        mSyncNewSendDataObservable.observeOn(Schedulers.io()).onBackpressureBuffer(1000).subscribe(historyDataList -> {

            //更新最后任务时间戳
            current = System.currentTimeMillis();

            List<SportBleEntity> entities = historyDataList.getEntities();
            LogUtil.i(TAG, "entities.size()" + entities.size());

            for (int i = 0; i < entities.size(); i++) {
                SportBleEntity entity = entities.get(i);
                long timestamp = entity.getTimestamp();
                synchronized (originalDataMap) {
                    originalDataMap.put(timestamp, entity);
                }
            }

            //处理完成继续下一轮
            if (entities.size() != 0) {

                SportBleEntity sportBleEntity = Collections.max(entities);
                long timestamp = sportBleEntity.getTimestamp();
                biggest_time = timestamp;

                syncBeginData(timestamp);

            } else {
                current = System.currentTimeMillis();
                insertOrignalDB();
            }

        });

        //实时数据
        mSportDataObservable = RxBus.get().register(JRDCommand.CMDEnum.SYNC_SPORT_DATA.name(), SportBleEntity.class);
        // Realtime summaries bypass the buffer and are written straight away as a summary row.
        mSportDataObservable.observeOn(Schedulers.io()).subscribe(sportBleEntity -> {//收到手环的汇总数据
            SportDataDisposeInterface.insertSportSummary(mContext.getContentResolver(), sportBleEntity);
            Intent intent = new Intent(ACTION_REALTIME_SPORT_DATA);
            // Receivers must read the array in this order: steps, calories, distance, timestamp,
            // all carried as doubles.
            intent.putExtra(KEY_REALTIME_SPORT_DATA, new double[]{sportBleEntity.getSteps(), sportBleEntity.getCalories(), sportBleEntity.getDistance(), sportBleEntity.getTimestamp()});
            AndroidApplication.getContext().sendBroadcast(intent);

        });

        //同步结束
        mSyncEndDataObservable = RxBus.get().register(JRDCommand.CMDEnum.SYNC_END_DATA.name(), SportBleEntity.class);
        // Final signal of a round; whatever is buffered is flushed regardless of the last batch.
        mSyncEndDataObservable.observeOn(Schedulers.io()).subscribe(sportBleEntity -> {
            LogUtil.i(TAG, "syncdatafromband：complete sync count= " + originalDataMap.size());
            LogUtil.i(TAG, "syncdatafromband：complete sync = " + BondDateUtil.getDate(System.currentTimeMillis()));

            current = System.currentTimeMillis();
            insertOrignalDB();
        });
    }


    /**
     * Broadcasts at most once per flagged round, because the flag is reset right after sending.
     */
    private void sendSyncSleepComplete() {
        if (calc_sleep) {
            Intent intent = new Intent(SYNC_SLEEP_DATA_COMPLETE);
            AndroidApplication.getInstance().sendBroadcast(intent);
            calc_sleep = false;
        }

    }

    /**
     * Copies the buffered values under the lock, inserts them in arrival order and then clears the
     * map. With an empty map nothing is written, but the sleep broadcast and the last_time reset
     * still happen.
     */
    private void insertOrignalDB() {
        LogUtil.d(TAG, "start insertOrignalDB ========> orignal data size=" + originalDataMap.size());

        List<SportBleEntity> entities = new ArrayList<>();
        synchronized (originalDataMap) {
            if (originalDataMap.size() != 0) {

                Collection<SportBleEntity> values = originalDataMap.values();
                Iterator<SportBleEntity> iterator = values.iterator();
                while (iterator.hasNext()) {
                    SportBleEntity sportBleEntity = iterator.next();
                    entities.add(sportBleEntity);
                }

                SportDataDisposeInterface.insertOriginalData(mContext.getContentResolver(), entities);

                clearBufferList();
            }
        }

        sendSyncSleepComplete();

        // Resetting lets the next syncBeginData resend even a start point equal to the previous
        // request's.
        last_time = -1;
        LogUtil.d(TAG, "end insertOrignalDB ========>");
    }

    private void clearBufferList() {
        synchronized (originalDataMap) {
            if (originalDataMap != null && originalDataMap.size() != 0) {
                originalDataMap.clear();
            }
        }
    }


    /**
     * Stops any existing timer first, because a TimerTask that was cancelled cannot be scheduled
     * again. A fresh timer and task are then built and run first after one interval and then every
     * interval.
     */
    private void startTimer() {
        LogUtil.i(TAG, "startTimer()");
        stopTimer();
        synchronized (mTimerLock) {
            if (mTimer == null) {
                mTimer = new Timer("sport_task_sync timer");
            }
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {

                        if (isConnect()) {
                            // Calls the base class's changed hook only while connected.
                            changed();
                        }

                        // Called even when disconnected; syncBeginData itself drops the request
                        // unless the state is 12.
                        syncBeginData(biggest_time);
                    }
                };
            }
            mTimer.schedule(mTimerTask, EVERY_SYNC_HISTORY_DATA, EVERY_SYNC_HISTORY_DATA);
        }
    }

    /**
     * Nulls both fields so the next startTimer builds a new Timer and TimerTask instead of reusing
     * cancelled ones.
     */
    private void stopTimer() {
        LogUtil.i(TAG, "stopTimer()");
        synchronized (mTimerLock) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
                mTimerTask = null;
            }
        }
    }

    /**
     * Sends a SET_SYNC command carrying only the realtime switch.
     */
    private void setSyncRealtime(boolean enable) {
        SportBleEntity requestSportEntity = new SportBleEntity();
        requestSportEntity.setRealTimeSyncSwitch(enable);
        SportBleModel.getInstance().bleSensorRealtime(requestSportEntity, new BleDefaultSubscriber<>(), JRDCommand.CMDEnum.SET_SYNC);
    }


    /**
     * Runs on the thread the context delivers broadcasts to and drives every round start and stop.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            LogUtil.i(TAG, "onReceive action:" + action);

            if (ALLOW_SYNC_DATA.equals(action)) {
                setSyncRealtime(true);
            } else if (NOT_ALLOW_SYNC_DATA.equals(action)) {
                setSyncRealtime(false);
            } else if (START_SYNC_SLEEP_FLAG_FROM_MOVEBOND.equals(action)) {
                syncBeginData(biggest_time);
                // The flag is set after the request, so the sleep broadcast follows this round's
                // flush.
                calc_sleep = true;
            } else if (START_SYNC_SPORT_DATA_FROM_MOVEBOND.equals(action)) {
                syncBeginData(biggest_time);
            } else if (BluetoothState.ACTION_BLE_CONNECT_STATUS.equals(action)) {//状态
                // A missing extra yields -1, which matches neither branch and is ignored.
                int state = intent.getIntExtra("extra.connect.status", -1);

                if (state == 12) {
                    LogUtil.d(TAG, "BluetoothState.CONNECT_STATE_CONNECTED");
                    LogUtil.i(TAG, "syncdatafromband：start" +
                            "sync = " + BondDateUtil.getDate(System.currentTimeMillis()));

                    // Clearing last_time and reloading biggest_time from the database makes the
                    // first request after a reconnect always go out.
                    last_time = -1;
                    calc_sleep = true;
                    biggest_time = getBiggestTimestamp();
                    syncBeginData(biggest_time);

                    startTimer();

                } else if (state == 1) {
                    LogUtil.i(TAG, "BluetoothState.CONNECT_STATE_DISCONNECTED");
                    last_time = -1;
                    // A disconnect drops buffered but unflushed records without writing them and
                    // cancels the pending timeout check.
                    clearBufferList();
                    stopTimer();
                    if (mTimeoutHandler != null) {
                        mTimeoutHandler.removeCallbacksAndMessages(null);
                        mTimeoutHandler = null;
                    }

                }
            }
        }
    }


    /**
     * Sends a begin request only while the state is 12, which the log calls connected. The same
     * start as last_time is skipped: when the timer fires mid-round, biggest_time already equals
     * the last request, so no duplicate goes out.
     */
    private void syncBeginData(final long timestamp) {
        if (!Constants.OTA_IS_RUNING) {
            LogUtil.d(TAG, "syncBeginData isConnect = " + (BluetoothState.getInstance().getBleState() == 12));
        }
        if (BluetoothState.getInstance().getBleState() == 12) {
            LogUtil.d(TAG, "sync begin  " + timestamp + "last_time = " + last_time);

            if (last_time != timestamp) {
                current = System.currentTimeMillis();
                // Rearms the idle timeout for every request that is actually sent.
                checkRequestTimeout();

                SportBleEntity transferSportEntity = new SportBleEntity();
                transferSportEntity.setStartSyncTime(timestamp);

                //兼容历史
                if (Tracker.getProtocolVersionCheck(AndroidApplication.getContext()) > 0) {
                    SportBleModel.getInstance().bleSensorBeginSend(transferSportEntity, new BleDefaultSubscriber<>(), JRDCommand.CMDEnum.SYNC_NEW_BEGIN_DATA, true);
                } else {
                    SportBleModel.getInstance().bleSensorBeginSend(transferSportEntity, new BleDefaultSubscriber<>(), JRDCommand.CMDEnum.SYNC_BEGIN_DATA, false);
                }

                last_time = timestamp;
            }
        }
    }


    /**
     * Keeps a single pending check by removing earlier ones. Example: a request at 0 s and a batch
     * at 40 s set current to 40 s, so the check at 60 s sees 20 s idle and does not flush; no
     * further check is queued until another request is sent.
     */
    private void checkRequestTimeout() {
        if (mTimeoutHandler == null) {
            // A Handler built without a Looper binds to the calling thread's looper.
            mTimeoutHandler = new Handler();
        }
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mTimeoutHandler.postDelayed(() -> {

            LogUtil.i(TAG, "interval = " + (System.currentTimeMillis() - current));

            if (System.currentTimeMillis() - current >= 60 * 1000) {
                insertOrignalDB();
            }
        }, (60 * 1000));
    }

    @Override
    protected void sendSyncHistoryData() {

    }

    /**
     * 15 minutes in milliseconds, used as both the timer's first delay and its period.
     */
    private static final int EVERY_SYNC_HISTORY_DATA = 15 * 60 * 1000;

    /**
     * Releases each bus subscription, pending handler callbacks, the receiver and the timer before
     * the base class tears down.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "mSLeepHandler onDestroy()" + System.currentTimeMillis() + " ");

        RxBus.get().unregister(JRDCommand.CMDEnum.SYNC_SPORT_DATA.name(), mSportDataObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.SYNC_SEND_DATA.name(), mSyncSendDataObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.SYNC_END_DATA.name(), mSyncEndDataObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.SYNC_NEW_SEND_DATA.name(), mSyncNewSendDataObservable);

        if (mSLeepHandler != null) {
            mSLeepHandler.removeCallbacksAndMessages(null);
            mSLeepHandler = null;
        }

        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            mTimeoutHandler = null;
        }
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
        }

        stopTimer();
        super.onDestroy();
    }

    /**
     * Returns 0 when either id is null, so the band is asked from the start; otherwise it reads
     * MAX(timestamp) for this user and device.
     */
    private long getBiggestTimestamp() {
        String user_id = CloudURL.USER_ID();
        String device_id = CloudURL.DEVICE_ID();

        LogUtil.i(TAG, "getBiggestTimestamp user_id" + user_id + "device_id : " + device_id);
        long max = 0;
        if (device_id == null || user_id == null) {
            return max;
        }

        Cursor query = mContext.getContentResolver().query(DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                new String[]{"MAX(timestamp) AS max_time"},
                "user_id=? and device_id=?", new String[]{user_id, device_id}, null);

        // Old rows are deleted after the query is issued but before its row is read.
        SportDataDisposeInterface.deleteOverTenday(AndroidApplication.getContext());
        if (query.moveToFirst()) {
            int max_time = query.getColumnIndex("max_time");
            max = query.getLong(max_time);
        }

        // Caps the result at the current time in seconds; with now at 5,000,000 ms, a stored
        // maximum of 6,000 becomes 5,000, so a future-dated record cannot push the start past now.
        if (max > System.currentTimeMillis() / 1000) max = System.currentTimeMillis() / 1000;

        LogUtil.i(TAG, "getBiggestTimestamp max = " + max);
        query.close();
        return max;
    }
}
