/*
 * Links the find-me features between app screens and the watch's BLE commands. A broadcast
 * receiver registered in onCreate turns start and stop requests for finding the watch into
 * FindMeBleModel sends, and each failed send is resent once. Four RxBus streams keyed by command
 * names carry events. A find-me start opens PopFindMeNoticeActivity, and a cancel broadcasts
 * PopFindMeNoticeActivity.ACTION_CANCEL_FINDME. Both result streams broadcast
 * FindMyWatchActivity.ACTION_FIND_MY_WATCH_RESULT. onDestroy undoes the receiver registration and
 * all four RxBus registrations under the same keys.
 */
package com.cyrero.movebond.bleTask.peripheral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.FindMeBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.FindMeBleModel;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.data.exception.BleSendFailException;
import com.cyrero.movebond.models.activity.PopFindMeNoticeActivity;
import com.cyrero.movebond.models.moveband.FindMyWatchActivity;
import com.cyrero.movebond.util.DebugUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PerPheralActionTask extends Task {

    private static final String TAG = "PerPheralActionTaskTag";

    public static final String ACTION_FINDMYWATCH_START = "com.cyrero.movebond.bleTask.peripheral.findMyWatchStart";
    public static final String ACTION_FINDMYWATCH_STOP = "com.cyrero.movebond.bleTask.peripheral.findMyWatchStop";
    public static final String ACTION_FINDMEPHONE_START = "com.cyrero.movebond.bleTask.peripheral.findMePhoneStart";
    public static final String ACTION_FINDMEPHONE_RESULT = "com.cyrero.movebond.bleTask.peripheral.findMePhoneResult";
    public static final String ACTION_FINDMEPHONE_CANCEL = "com.cyrero.movebond.bleTask.peripheral.findMePhoneCancel";
    /**
     * Each stream returned by RxBus.register is kept in a field so onDestroy can unregister it
     * under the command name it was registered with.
     */
    Observable<FindMeBleEntity> findMeBleEntityObservable;

    int countTime = 0;

    Observable<FindMeBleEntity> findMeBleEntityObservableStart;
    Observable<FindMeBleEntity> findMeBleEntityObservableResult;
    Observable<FindMeBleEntity> findMeBleEntityObservableCancel;

    @Override
    public void onCreate(Context _context) {
        super.onCreate(_context);
        LogUtil.d(TAG, "onCreat  ");
        // mContext is Task's field, checked after super.onCreate. When it is null no receiver is
        // registered, and onDestroy skips unregistering under the same check.
        if (mContext != null) {
            // Only the two FINDMYWATCH actions go into the filter, and only senders holding
            // ApkConfig.BROADCAST_PERMISSION can deliver them.
            IntentFilter it = new IntentFilter();
            it.addAction(ACTION_FINDMYWATCH_START);
            it.addAction(ACTION_FINDMYWATCH_STOP);

            mContext.registerReceiver(mFindMyWatchReceiver, it, ApkConfig.BROADCAST_PERMISSION, null);
        }

        /**
         * eventBus 部分！！
         */
        findMeBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.SEND_FINE_MY_WATCH_RESULT.name(), FindMeBleEntity.class);
        findMeBleEntityObservableStart = RxBus.get().register(JRDCommand.CMDEnum.SEND_FINE_ME_START.name(), FindMeBleEntity.class);
        findMeBleEntityObservableResult = RxBus.get().register(JRDCommand.CMDEnum.SEND_FINE_ME_RESULT.name(), FindMeBleEntity.class);
        findMeBleEntityObservableCancel = RxBus.get().register(JRDCommand.CMDEnum.SEND_FINE_ME_CANCEL.name(), FindMeBleEntity.class);
        // observeOn(Schedulers.immediate()) runs each handler on the thread that posts the event,
        // without a thread switch. Each handler checks mContext again because it may run at any
        // time after onCreate.
        findMeBleEntityObservableStart
                .observeOn(Schedulers.immediate())
                .subscribe(findMeBleEntity -> {

                    LogUtil.d(TAG, "findMeBleEntity -->" + findMeBleEntity);
                    if (mContext != null) {
                        popFindmeNoticeActivity();
                    }
                });

        findMeBleEntityObservableCancel
                .observeOn(Schedulers.immediate())
                .subscribe(findMeBleEntity -> {

                    LogUtil.d(TAG, "findMeBleEntity -->" + findMeBleEntity);
                    if (mContext != null) {
                        cancelFindmeNoticeActivity();
                    }
                });
        // The find-me result and the find-my-watch result lead to the same broadcast with no
        // extras, so receivers of ACTION_FIND_MY_WATCH_RESULT cannot tell which one arrived.
        findMeBleEntityObservableResult
                .observeOn(Schedulers.immediate())
                .subscribe(findMeBleEntity -> {

                    LogUtil.d(TAG, "findMeBleEntity -->" + findMeBleEntity);
                    if (mContext != null) {
                        Intent intent = new Intent(FindMyWatchActivity.ACTION_FIND_MY_WATCH_RESULT);
                        mContext.sendBroadcast(intent);
                    }
                });
        findMeBleEntityObservable
                .observeOn(Schedulers.immediate())
                .subscribe(findMeBleEntity -> {

                    LogUtil.d(TAG, "findMeBleEntity -->" + findMeBleEntity);
                    if (mContext != null) {
                        Intent intent = new Intent(FindMyWatchActivity.ACTION_FIND_MY_WATCH_RESULT);
                        mContext.sendBroadcast(intent);
                    }
                });


    }


    @Override
    public void run() {
        // run only calls Task's update(); the rest of the work here reacts to broadcasts and RxBus
        // events.
        update();
    }

    @Override
    protected void onDestroy() {

        LogUtil.d(TAG, "ondestroy");
        if (mContext != null) {
            mContext.unregisterReceiver(mFindMyWatchReceiver);
        }
        // Each key must be paired with the stream that was registered under it in onCreate.
        RxBus.get().unregister(JRDCommand.CMDEnum.SEND_FINE_MY_WATCH_RESULT.name(), findMeBleEntityObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.SEND_FINE_ME_RESULT.name(), findMeBleEntityObservableResult);
        RxBus.get().unregister(JRDCommand.CMDEnum.SEND_FINE_ME_CANCEL.name(), findMeBleEntityObservableCancel);
        RxBus.get().unregister(JRDCommand.CMDEnum.SEND_FINE_ME_START.name(), findMeBleEntityObservableStart);
        super.onDestroy();
    }

    private BroadcastReceiver mFindMyWatchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_FINDMYWATCH_START)) {

                LogUtil.d(TAG, "bleSendFindMyWatchStart--->");
                DebugUtil.getAllStackTraces();
                // A fresh FindMeBleEntity is sent for each request. On a send failure, onError
                // resends once with a plain BleDefaultSubscriber, whose handlers are not
                // overridden here, so a second failure is not resent from this code.
                FindMeBleModel.getInstance().bleSendFindMyWatchStart(new FindMeBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                        LogUtil.d(TAG, "onNext errorCode=" + baseBleEntity.getErrorCode());

                    }

                    @Override
                    public void onError(BleSendFailException e) {

                        super.onError(e);
                        LogUtil.d(TAG, "onError errorCode=" + e.getmErrorCode());
                        FindMeBleModel.getInstance().bleSendFindMyWatchStart(new FindMeBleEntity(), new BleDefaultSubscriber<BaseBleEntity>());
                    }
                });

            } else if (intent.getAction().equals(ACTION_FINDMYWATCH_STOP)) {

                // Stop follows the same pattern: a failed send is resent once with a plain
                // subscriber.
                FindMeBleModel.getInstance().bleSendFindMyWatchStop(new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);

                    }

                    @Override
                    public void onError(Throwable e) {

                        super.onError(e);
                        FindMeBleModel.getInstance().bleSendFindMyWatchStop(new BleDefaultSubscriber<BaseBleEntity>());
                    }
                });

            } else if (intent.getAction().equals(ACTION_FINDMEPHONE_START)) {

            } else if (intent.getAction().equals(ACTION_FINDMEPHONE_CANCEL)) {

            } else if (intent.getAction().equals(ACTION_FINDMEPHONE_RESULT)) {


                FindMeBleModel.getInstance().bleSendFindMyPhoneResult(new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);

                    }

                    @Override
                    public void onError(Throwable e) {

                        super.onError(e);
                        FindMeBleModel.getInstance().bleSendFindMyWatchStop(new BleDefaultSubscriber<BaseBleEntity>());
                    }
                });

            }
        }
    };


    /**
     * popup the find-me notice activity.
     */
    private void popFindmeNoticeActivity() {
        if (mContext != null) {
            Intent intent = new Intent(mContext, PopFindMeNoticeActivity.class);
            // An Activity can be started from a context that is not an Activity only with
            // FLAG_ACTIVITY_NEW_TASK, which lets the notice screen open from this task's context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }


    /**
     * ask the find-me notice activity to close.
     */
    private void cancelFindmeNoticeActivity() {
        if (mContext != null) {
            // Closing goes through a broadcast, so this task needs no reference to the notice
            // Activity.
            Intent intent = new Intent(PopFindMeNoticeActivity.ACTION_CANCEL_FINDME);
            mContext.sendBroadcast(intent);
        }
    }


}
