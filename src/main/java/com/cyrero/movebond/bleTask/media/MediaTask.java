/*
 * Connects media commands received over BLE to the phone's media player and sends play-state bytes
 * back. onCreate points one broadcast receiver at three intent filters and subscribes to five
 * RxBus channels keyed by command name. Each channel handler acts only while the client's control
 * switch is on. onConnect and onDisconnect start and stop the client's running-state thread, and
 * onDestroy removes the receiver and bus registrations. A Handler turns callback values into
 * play-state messages built by MusicBleEntity and sent through MusicBleModel.
 */
package com.cyrero.movebond.bleTask.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.MusicBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.MusicBleModel;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import java.nio.ByteBuffer;

import rx.Observable;
import rx.schedulers.Schedulers;

public class MediaTask extends Task {

    /**
     * Message codes for mHandler: 1 makes it send play-state byte 0x01, and 2 makes it send 0x00.
     */
    private static final int START_MEDIAPLAYER_STATE = 1;
    private static final int STOP_MEDIAPLAYER_STATE= 2;
    private static final String TAG = "MediaTask";
    /**
     * Read once in onCreate; the channel handlers below ask the client again on every event, so a
     * change to the switch applies without rebuilding the task.
     */
    boolean mControlMediaPlayerSwitcher=false;

    Observable<MusicBleEntity> mOpenMusicBleEntityObservable;
    Observable<MusicBleEntity> mPlayMusicBleEntityObservable;
    Observable<MusicBleEntity> mStopMusicBleEntityObservable;
    Observable<MusicBleEntity> mNextMusicBleEntityObservable;
    Observable<MusicBleEntity> mPreviousMusicBleEntityObservable;

    private MediaStateManagerClient mMediaStateManagerClient;
    private TelephonyManager mTelephonyManager;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        mContext = context;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The client must exist before the receiver is registered, because every broadcast the
        // receiver gets calls into it.
        mMediaStateManagerClient = new MediaStateManagerClient(context);
        mControlMediaPlayerSwitcher=mMediaStateManagerClient.getControlMediaPlayerSwitcher();
        if (mContext != null) {
            IntentFilter mediPlayerInforIntentFilter = mMediaStateManagerClient.getMediPlayerInforIntentFilter();
            // Only this custom action is registered with ApkConfig.BROADCAST_PERMISSION, so only
            // senders holding that permission reach the receiver through it; the other two filters
            // take any sender.
            IntentFilter syncGestureMusicStatusFilter = new IntentFilter("com.cyrero.movebond.bleTask.syncGestureMusic");
            IntentFilter playStatusChangedFilter = new IntentFilter("com.android.music.playstatechanged");
            // The same receiver instance is registered under three filters, so the single
            // unregisterReceiver call in onDestroy removes all three registrations.
            mContext.registerReceiver(MediaInforChangedReceiver,
                    mediPlayerInforIntentFilter);
            mContext.registerReceiver(MediaInforChangedReceiver,
                    syncGestureMusicStatusFilter, ApkConfig.BROADCAST_PERMISSION, null);
            mContext.registerReceiver(MediaInforChangedReceiver,
                    playStatusChangedFilter);
        }
        // The returned observable is kept in a field because onDestroy must pass this exact
        // instance back to unregister it from the channel named by the enum constant.
        mOpenMusicBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.OPEN_MEDIA_PLAYER.name(), MusicBleEntity.class);
        // Schedulers.immediate runs the handler on whichever thread posts to the bus, with no
        // thread switch.
        mOpenMusicBleEntityObservable
                .observeOn(Schedulers.immediate())
                .subscribe(new BleDefaultSubscriber<MusicBleEntity>() {

                    @Override
                    public void onNext(MusicBleEntity musicBleEntity) {
                        super.onNext(musicBleEntity);
                        LogUtil.d(TAG, "open musicBleEntity = " + musicBleEntity);
                        // Remote commands are ignored unless the client's control switch is on at
                        // the moment the event arrives.
                        if (mMediaStateManagerClient.getControlMediaPlayerSwitcher()) {
                            mMediaStateManagerClient.onRemoteOpenMediaPlayer();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // If the stream fails, the watch is told that music was interrupted.
                        MediaStateManagerClient.bleSendMusicInterrupt();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // When the stream completes during an active call (CALL_STATE_OFFHOOK),
                        // the watch is told that music is interrupted.
                        int callState = mTelephonyManager.getCallState();
                        LogUtil.i(TAG, "getCallState():" + mTelephonyManager.getCallState());
                        if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                            MediaStateManagerClient.bleSendMusicInterrupt();
                        }
                    }
                });

        mPlayMusicBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.PLAY_MEDIA_PLAYER.name(), MusicBleEntity.class);
        mPlayMusicBleEntityObservable.observeOn(Schedulers.immediate())
                .subscribe(musicBleEntity -> {
                    LogUtil.d(TAG, "play musicBleEntity = " + String.valueOf(musicBleEntity));
                    if (mMediaStateManagerClient.getControlMediaPlayerSwitcher()) {
                        // Works as a toggle on the current state: if the player reports playing it
                        // is paused, otherwise it is started.
                        if (mMediaStateManagerClient.getMediaPlayState()) {
                            mMediaStateManagerClient.onRemotePauseMediaPlayer();
                        } else {
                            mMediaStateManagerClient.onRemotePlayMediaPlayer();
                        }
                    }
                });

        mStopMusicBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.STOP_MEDIA_PLAYER.name(), MusicBleEntity.class);
        mStopMusicBleEntityObservable.observeOn(Schedulers.immediate())
                .subscribe(musicBleEntity -> {
                    LogUtil.d(TAG, "stop musicBleEntity = " + String.valueOf(musicBleEntity));
                    // Uses the same play/pause toggle as the play channel, for example sending a
                    // pause when the player reports playing.
                    if (mMediaStateManagerClient.getControlMediaPlayerSwitcher()) {
                        if (mMediaStateManagerClient.getMediaPlayState()) {
                            mMediaStateManagerClient.onRemotePauseMediaPlayer();
                        } else {
                            mMediaStateManagerClient.onRemotePlayMediaPlayer();
                        }
                    }
                });

        mNextMusicBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.NEXT_MEDIA_PLAYER.name(), MusicBleEntity.class);
        mNextMusicBleEntityObservable.observeOn(Schedulers.immediate())
                .subscribe(musicBleEntity -> {
                    LogUtil.d(TAG, "next musicBleEntity = " + String.valueOf(musicBleEntity));
                    if (mMediaStateManagerClient.getControlMediaPlayerSwitcher()) {
                        mMediaStateManagerClient.onRemoteNextMediaPlayer();
                    }
                });

        mPreviousMusicBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.PREVIOUS_MEDIA_PLAYER.name(), MusicBleEntity.class);
        mPreviousMusicBleEntityObservable.observeOn(Schedulers.immediate())
                .subscribe(musicBleEntity -> {
                    LogUtil.d(TAG, "Previous musicBleEntity = " + String.valueOf(musicBleEntity));
                    if (mMediaStateManagerClient.getControlMediaPlayerSwitcher()) {
                        mMediaStateManagerClient.onRemotePreviousMediaPlayer();
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (mContext != null) {
            mContext.unregisterReceiver(MediaInforChangedReceiver);
        }
        // Each channel is unregistered with the same observable instance that onCreate stored for
        // it.
        RxBus.get().unregister(JRDCommand.CMDEnum.OPEN_MEDIA_PLAYER.name(), mOpenMusicBleEntityObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.PLAY_MEDIA_PLAYER.name(), mPlayMusicBleEntityObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.STOP_MEDIA_PLAYER.name(), mStopMusicBleEntityObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.NEXT_MEDIA_PLAYER.name(), mNextMusicBleEntityObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.PREVIOUS_MEDIA_PLAYER.name(), mPreviousMusicBleEntityObservable);
        // Stops the state thread here as well, so it does not outlive the task if the task is
        // destroyed while still connected.
        mMediaStateManagerClient.stopMediaPlayerRunningStateThread();
        super.onDestroy();
    }

    private BroadcastReceiver MediaInforChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "MediaInforChangedReceiver intent:" + intent);
            // The intent's extras are not read: any of the three broadcasts only triggers
            // setMusicPlay on the client.
            mMediaStateManagerClient.setMusicPlay();
        }
    };

    @Override
    public void run() {
        update();
    }

    @Override
    public void onConnect() {
        super.onConnect();
        // Passes this task to the client, so the state thread runs only between onConnect and
        // onDisconnect.
        mMediaStateManagerClient.startMediaPlayerRunningStateThread(this);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        mMediaStateManagerClient.stopMediaPlayerRunningStateThread();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so both
     * play-state sends below run on that thread and not on the BLE callback thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case START_MEDIAPLAYER_STATE:
                    startMediaPlayerRunningStateThread();
                    break;
                case STOP_MEDIAPLAYER_STATE:
                    stopMediaPlayerRunningStateThread();
                    break;
            }
        }
    };

    /**
     * Expects value to hold at least one byte; an empty array throws
     * ArrayIndexOutOfBoundsException at value[0].
     */
    class OpenMediaPlayerKeyCallback implements JRDCommand.IReceiveCallback {
        @Override
        public boolean run(long length, int total_len, byte[] value) {
            int callState = mTelephonyManager.getCallState();
            LogUtil.i(TAG, "getCallState():" + mTelephonyManager.getCallState());
            // During an active call the interrupt is sent first, and the start or stop message is
            // still posted afterwards.
            if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                int mediaPlayerError = 0;
                ByteBuffer.allocate(1).put((byte) mediaPlayerError);
                Log.i(TAG, "mediaPlayerError:" + mediaPlayerError);
                MediaStateManagerClient.bleSendMusicInterrupt();
            }
            // Only the first byte matters: {1} posts START and sends 0x01, while any other value,
            // such as {0} or {2}, posts STOP and sends 0x00.
            if (value[0] == 1) {
                mHandler.sendEmptyMessage(START_MEDIAPLAYER_STATE);
            } else {
                mHandler.sendEmptyMessage(STOP_MEDIAPLAYER_STATE);
            }
            // Always reports the packet as handled.
            return true;
        }
    }

    /**
     * Builds a play-state entity from byte 0x01 and sends it through MusicBleModel; the subscriber
     * adds nothing to the default result and error handling.
     */
    private void startMediaPlayerRunningStateThread() {
        Log.i(TAG, "startMediaPlayerRunningStateThread-----------");
        byte[] value = {0x01};
        MusicBleEntity musicBleEntity = new MusicBleEntity();
        musicBleEntity.parsePlayStateIpodCommand(value);
        MusicBleModel.getInstance().blePlayStateIpod(musicBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            @Override
            public void onNext(BaseBleEntity baseBleEntity) {
                super.onNext(baseBleEntity);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Mirror of the start method, but it builds the entity from 0x00.
     */
    private void stopMediaPlayerRunningStateThread() {
        Log.i(TAG, "stopMediaPlayerRunningStateThread----------");
        byte[] value = {0x00};
        MusicBleEntity musicBleEntity = new MusicBleEntity();
        musicBleEntity.parsePlayStateIpodCommand(value);
        MusicBleModel.getInstance().blePlayStateIpod(musicBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            @Override
            public void onNext(BaseBleEntity baseBleEntity) {
                super.onNext(baseBleEntity);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }
}
