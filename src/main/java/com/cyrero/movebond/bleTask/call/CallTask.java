/*
 * Relays phone call state to the watch over BLE and lets the watch reject a call. State arrives
 * from a PhoneStateListener and from a receiver for phone-state broadcasts, and both feed
 * sendCallStateToBle. That method drops a state equal to the previous one and, when the
 * incoming-call-on-watch setting and notification-listener access are both on, sends ring, accept,
 * unprocessed or reject through CallBleModel. A reject request from the watch arrives on RxBus and
 * ends the call through CallManagerClient, and onDestroy undoes each registration made in
 * onCreate.
 */
package com.cyrero.movebond.bleTask.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.CallBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.CallBleModel;
import com.cyrero.movebond.bleTask.notification.NotificationsListener;
import com.cyrero.movebond.bleTask.notification.NotificationsManagerClient;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class CallTask extends Task {

    private static final String TAG = "CallTask";
    private CallManagerClient mCallManagerClient;
    private TelephonyManager mTelephonyManager;
    /**
     * -1 matches no TelephonyManager call state, so the first state received is never dropped as a
     * repeat.
     */
    private int mStatus = -1;
    /**
     * When set, the next state handled restores the ringer through onResetIncomingCallMode.
     */
    private boolean mNeedReset = false;
    private MyPhoneStateListener mPhoneStateListener;
    private Subscription mResponseRejectedSubscription;

    /**
     * Kept in a field because RxBus.unregister in onDestroy needs the same instance.
     */
    Observable<CallBleEntity> mResponseRejectedObservable  ;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        LogUtil.i(TAG, "CallTask onCreate()-->");
        mCallManagerClient = new CallManagerClient(context);

        mTelephonyManager = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new MyPhoneStateListener();
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


        if(mContext!=null) {
            IntentFilter filter = new IntentFilter("com.cyrero.movebond.bleTask.notification.raingcall") ;
            // Phone-state broadcasts report the same transitions as the listener; the mStatus
            // check in sendCallStateToBle drops the second report.
            filter.addAction(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED) ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }

        mResponseRejectedObservable = RxBus.get().register(JRDCommand.CMDEnum.SEND_CALL_RESPONSE_REJECTED.name(),CallBleEntity.class) ;
        // Schedulers.immediate() runs the handler on the thread that posts the event; the reject
        // is skipped when mContext is null.
        mResponseRejectedSubscription = mResponseRejectedObservable.observeOn(Schedulers.immediate()).subscribe(call -> {
            LogUtil.d(TAG,"mResponseRejectedObservable -->"+call);
            if(mContext!=null){
                mCallManagerClient.onIncomingCallToReject();
            }
        }) ;
    }

    @Override
    public void run() {
        update();
    }



    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public synchronized void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "onCallStateChanged: "+incomingNumber);
            synchronized (CallTask.this) {
                // Only numbers that are neither empty nor a single space are forwarded, so a
                // listener event without a number sends nothing.
                if (!TextUtils.isEmpty(incomingNumber) && !" ".equals(incomingNumber)) {
                    sendCallStateToBle(state,incomingNumber);
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    }

    private void sendCallStateToBle(int state,String incomingNumber) {
        LogUtil.i(TAG,"state:"+state);
        // E.g. RINGING from the listener followed by RINGING from the broadcast returns here the
        // second time. mStatus is updated before the settings check, so a state not sent because
        // of the settings still counts as the last state.
        if(mStatus == state){
            LogUtil.i(TAG,"same state return");
            return;
        }
        mStatus = state;
        SyncSettingsDataPreference  preference = SyncSettingsDataPreference.getInstance(mContext);
        LogUtil.i(TAG, "preference.getIncomingCallOnWatch():"+preference.getIncomingCallOnWatch());

        // Both the user setting and notification-listener access must be on for anything to be
        // sent; the ringer reset below runs either way.
        if(preference.getIncomingCallOnWatch()&&
                NotificationsManagerClient.getEnabledNotificationListenersState(mContext,NotificationsListener.class.getName())){
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    LogUtil.i(TAG, "onCallStateChanged: ring ");

                    CallBleModel.getInstance().bleSyncCallRing(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                    }) ;
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtil.i(TAG, "onCallStateChanged:  jieting ");
                    CallBleModel.getInstance().bleSyncCallAccept(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                    });
                    break;
                case TelephonyManager.CALL_STATE_IDLE:

                    // Any unread missed call in the log, not only the call just ended, makes the
                    // idle state report as unprocessed; with none it reports as rejected.
                    if (mCallManagerClient.getMissCallInforData() != null) {

                        LogUtil.i(TAG, "onCallStateChanged: idle null");
                        CallBleModel.getInstance().bleSyncCallUnprocessed(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                        });

                    } else {
                        LogUtil.i(TAG, "onCallStateChanged: idle not null");

                        CallBleModel.getInstance().bleSyncCallReject(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                        });
                    }
                    break;
                default:
                    break;
            }
        }
        if(mNeedReset ){
            mCallManagerClient.onResetIncomingCallMode();
            mNeedReset=false;
        }
    }


    private BroadcastReceiver receiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG,"SSSSSSSSSSSSSSSSSSSSSS"+intent.getAction());
            // The custom ring action sends a ring directly, without the repeat check or the
            // settings check.
            if (intent.getAction().equals("com.cyrero.movebond.bleTask.notification.raingcall")) {

                CallBleModel.getInstance().bleSyncCallRing(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                });
            } else if(intent.getAction().endsWith(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
                synchronized (CallTask.class) {
                    // The state is read from TelephonyManager when the broadcast arrives; the
                    // number comes from EXTRA_INCOMING_NUMBER and is passed on even when null,
                    // unlike on the listener path.
                    int state = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
                    String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    sendCallStateToBle(state,incomingNumber);
                }
            }

        }

    };

    @Override
    protected void onDestroy() {
        if(mContext!=null) {
            mContext.unregisterReceiver(receiver);
        }
        if (mTelephonyManager != null && mPhoneStateListener != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mResponseRejectedSubscription != null) {
            mResponseRejectedSubscription.unsubscribe();
        }
        // Unregisters the observable instance kept from onCreate.
        RxBus.get().unregister(JRDCommand.CMDEnum.SEND_CALL_RESPONSE_REJECTED.name(), mResponseRejectedObservable);
        super.onDestroy();
    }


}
