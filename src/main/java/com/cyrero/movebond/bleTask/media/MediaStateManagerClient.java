/*
 * Turns remote control commands that arrive over BLE into Android media key events and volume
 * changes, and reports the phone's playback state back to the connected device. Play, pause, stop,
 * next and previous use AudioManager.dispatchMediaKeyEvent on API 19 and later, and MEDIA_BUTTON
 * broadcasts below that. Play keeps a retry counter and falls back to a broadcast aimed at an
 * installed system music app. After startMediaPlayerRunningStateThread, a Timer polls AudioManager
 * every 500 ms through the inner MusicStateMonitor and sends a play-state packet on each change
 * while the task is connected. Track metadata from player broadcasts is packed into
 * length-prefixed byte arrays, and a map caches song info by index.
 */
package com.cyrero.movebond.bleTask.media;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.MusicBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.MusicBleModel;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.SystemUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音乐播放器的kitkat版本以前兼容类
 */
public class MediaStateManagerClient {

    private static final String TAG = "MediaStateManagerClient";
    /**
     * Same action string as the first play-state action registered in
     * getMediPlayerInforIntentFilter.
     */
    public static final String ACTION_PLAYSTATECHANGE = "com.android.music.playstatechanged";
    /**
     * Target package for the addressed MEDIA_BUTTON broadcasts; it stays null until
     * setSystemMusicPkg finds a matching system app.
     */
    private String mMusicPlayerPKG;
    public static final int LOCAL_SONGS = 1;
    public static final int SEND_MEDIA_PLAYER_ERROR_CALL_STATE_OFFHOOK = 0;
    Context mContext;
    AudioManager mAudioManager;
    ActivityManager mActivityManager;
    private List<String> installedAppPkgNames;
    /**
     * Song info bytes keyed by index; a plain HashMap with no locking, filled and read through the
     * three methods at the end of the class.
     */
    private HashMap<Integer, byte[]> mSongsInforMap = new HashMap<Integer, byte[]>();
    //记录上一次播放状态
    boolean mOldPlayState = false;
    boolean mIsSendingMusicStatus = false;
    /**
     * Gates volume tracking in MusicStateMonitor; while false, the monitor keeps mOldVolumeInfor
     * at -1.
     */
    boolean mControlMediaPlayerSwitcher = false;
    private Timer checkMusicStateTimer = null;
    private MusicStateMonitor musicStateMonitorThread;
    /**
     * -1 means no volume has been recorded yet; stream volumes are never negative, so the next
     * reading always counts as different.
     */
    int mOldVolumeInfor = -1;

    /**
     * Caches the audio and activity system services once, so later calls reuse them.
     */
    public MediaStateManagerClient(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void onRemoteOpenMediaPlayer() {
    }

    /**
     * Play attempts since the last reset. Attempts 1 to 3 dispatch a system media key, and the
     * next attempt uses the package broadcast and resets to 0. Example: a first play call sets 1
     * and dispatches; if music is still silent after 1200 ms the check sets 2 and dispatches
     * again. A second call sets 3, and its silent check sets 4, which takes the broadcast path and
     * goes back to 0.
     */
    private int count;

    //播放或恢复 播放音乐
    public void onRemotePlayMediaPlayer() {
        // dispatchMediaKeyEvent exists from API 19, so older systems take the broadcast path in
        // the else branch.
        if (Build.VERSION.SDK_INT >= 19) {
            count++;
            LogUtil.i("MediaTask","musicBleEntity count1:" + count);
            List<String> runningAppList = SystemUtil.getRunningPackageName(mContext);
            // When the FM radio package is among the running packages, this goes straight to the
            // broadcast fallback whatever the count.
            if (count <= 3 && !runningAppList.contains("com.tct.fmradio")) {
                if (!runningAppList.contains("com.tct.fmradio")) {
                    mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                    mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
                }
            } else {
                Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: make control");
                // The target package must be resolved before makeControlKeyEvent, which addresses
                // both intents to mMusicPlayerPKG.
                setSystemMusicPkg();
                makeControlKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
                count = 0;
            }
            // The Handler posts to the main Looper, so this method may be called from any thread
            // and returns without waiting for the delayed check.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 19) {
                        LogUtil.i("MediaTask", "musicBleEntity count:" + count);
                        // Retries only if no music stream became active within 1200 ms, and it
                        // uses the same shared count, so one play command can advance the counter
                        // twice.
                        if (!isMediaPlayerPlaying()) {
                            count++;
                            List<String> runningAppList = SystemUtil.getRunningPackageName(mContext);

                            if (count <= 3 && !runningAppList.contains("com.tct.fmradio")) {
                                if (!runningAppList.contains("com.tct.fmradio")) {
                                    mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                                    mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
                                }
                            }
                            else {
                                setSystemMusicPkg();
                                Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: make control");
                                makeControlKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
                                count = 0;
                            }
                            LogUtil.i("doublePlay", "doublePlay has done!");
                        }
                    }
                }
            }, 1200);
        } else {
            // Below API 19 there is no retry and no delayed check: a single down/up pair goes out
            // as ordered broadcasts.
            makeLineControlKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
        }


    }

    //暂停播放音乐
    public void onRemotePauseMediaPlayer() {
        // The retry counter is cleared only if music is active at this moment, so commands sent
        // while silent keep counting toward the fallback.
        if (isMediaPlayerPlaying()) {
            count = 0;
        }
        Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: pause");
        if (Build.VERSION.SDK_INT >= 19) {
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
        } else {
            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: pause2");
            makeLineControlKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
        }

    }

    //停止播放音乐
    public void onRemoteStopMediaPlayer() {
        // Same conditional reset of the play retry counter as in pause.
        if (isMediaPlayerPlaying()) {
            count = 0;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP));
        } else {
            makeLineControlKeyEvent(KeyEvent.KEYCODE_MEDIA_STOP);
        }


    }

    //播放下一首歌曲
    public void onRemoteNextMediaPlayer() {
        // Same conditional reset of the play retry counter as in pause.
        if (isMediaPlayerPlaying()) {
            count = 0;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: next1");
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        } else {
            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: next2");
            makeLineControlKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
        }

    }

    //播放上一首歌曲
    public void onRemotePreviousMediaPlayer() {
        // Same conditional reset of the play retry counter as in pause.
        if (isMediaPlayerPlaying()) {
            count = 0;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: pre1");
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        } else {
            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: pre2");
            makeLineControlKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }

    }

    /**
     * Lists installed packages, keeps those matching MediaPlayerConstants.MUSIC_APPS, and stores a
     * system app among them. The loop overwrites on each hit, so the last matching system app in
     * list order wins. If none matches, the previous value of mMusicPlayerPKG is left in place.
     */
    private void setSystemMusicPkg() {
        installedAppPkgNames = SystemUtil.getInstallAppPkgNames(mContext);
        List<String> musicPackages = getMatchMusicList(installedAppPkgNames);
        for (String pkgName : musicPackages) {
            if (SystemUtil.isSystemApp(mContext, pkgName))
                mMusicPlayerPKG = pkgName;
        }
    }

    /**
     * Matches by substring, not equality. A package that contains several MUSIC_APPS entries is
     * added once per entry, so the result can hold duplicates. An empty input gives an empty list.
     */
    private List<String> getMatchMusicList(List<String> installAppPks) {
        List<String> matchList = new ArrayList<>();
        String[] musicApps = MediaPlayerConstants.MUSIC_APPS;
        int musicAppNum = musicApps.length;

        for (String pkgName : installAppPks) {
            for (int i = 0; i < musicAppNum; i++) {
                if (pkgName.contains(musicApps[i])) {
                    matchList.add(pkgName);
                }
            }
        }
        return matchList;
    }

    /**
     * Builds a MEDIA_BUTTON intent limited to mMusicPlayerPKG, carrying the key press in
     * EXTRA_KEY_EVENT, and sends it as a normal broadcast with no receiver permission.
     */
    private void makeControlDownKeyEvent(int keyValue) {
        Intent intent = new Intent(
                "android.intent.action.MEDIA_BUTTON");
        intent.setPackage(mMusicPlayerPKG);
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                keyValue);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Intent.EXTRA_KEY_EVENT, keyEvent);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent, null);
    }

    /**
     * Release counterpart of makeControlDownKeyEvent, with the same package, extra and broadcast
     * type.
     */
    private void makeControlUpKeyEvent(int keyValue) {
        Intent intent = new Intent(
                "android.intent.action.MEDIA_BUTTON");
        intent.setPackage(mMusicPlayerPKG);
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
                keyValue);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Intent.EXTRA_KEY_EVENT, keyEvent);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent, null);
    }

    /**
     * Sends the press before the release, mirroring a physical button press.
     */
    private void makeControlKeyEvent(int keyValue) {
        makeControlDownKeyEvent(keyValue);
        makeControlUpKeyEvent(keyValue);
    }

    //直接广播
    private void makeLineControlDownKeyEvent(int keyValue) {
        // No target package is set, and sendOrderedBroadcast delivers to receivers one at a time
        // in priority order; any of them may abort delivery to the rest.
        Intent intent = new Intent(
                "android.intent.action.MEDIA_BUTTON");
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                keyValue);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Intent.EXTRA_KEY_EVENT, keyEvent);
        intent.putExtras(bundle);
        mContext.sendOrderedBroadcast(intent, null);
    }

    private void makeLineControlUpKeyEvent(int keyValue) {
        Intent intent = new Intent(
                "android.intent.action.MEDIA_BUTTON");
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
                keyValue);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Intent.EXTRA_KEY_EVENT, keyEvent);
        intent.putExtras(bundle);
        mContext.sendOrderedBroadcast(intent, null);
    }

    /**
     * Press then release, both as unaddressed ordered broadcasts; this is the path used below API
     * 19.
     */
    private void makeLineControlKeyEvent(int keyValue) {
        makeLineControlDownKeyEvent(keyValue);
        makeLineControlUpKeyEvent(keyValue);
    }


    public void onRemoteMediaPlayerVolume(byte[] cmdValue) {
        // Takes the first byte as an absolute volume index; Java bytes are signed, so values above
        // 127 arrive negative, and an empty array throws ArrayIndexOutOfBoundsException.
        // FLAG_SHOW_UI makes the system show its volume panel.
        int volume = cmdValue[0];
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Sets the same absolute level as onRemoteMediaPlayerVolume, so the command carries the target
     * index rather than a step.
     */
    public void onRemoteMediaPlayerVolumeUp(byte[] cmdValue) {
        int volume = cmdValue[0];
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Also an absolute set from the first byte, identical to the up variant.
     */
    public void onRemoteMediaPlayerVolumeDown(byte[] cmdValue) {
        int volume = cmdValue[0];
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    }


    /**
     * Stops playback only when the caller says media was playing; otherwise nothing is sent.
     */
    public void handleRemoteMediaPlayerDisconnected(boolean isPlayMedia) {
        if (isPlayMedia == true) {
            onRemoteStopMediaPlayer();
        }
    }


    //返回歌曲 信息内容
    public byte[] getMediaPlayerInforData(Intent intent) {
        // Output layout is [artist length][artist bytes][title length][title bytes], with a zero
        // length byte standing in for a missing field. Strings use the platform default charset.
        // Example: artist "AB" and title "XYZ" give 7 bytes {2,'A','B',3,'X','Y','Z'}. Title only
        // gives {0,3,'X','Y','Z'}, and neither gives {0,0}.
        String artistInfor = getMediaArtistInfor(intent);
        String titleInfor = getMediaTitleInfor(intent);
        byte[] datas = null;
        byte artistInforLength = 0;
        byte titleInforLength = 0;
        ByteBuffer buf = null;
        if (artistInfor != null && titleInfor != null) {
            byte[] artistInforData = artistInfor.getBytes();
            // The cast keeps only the low 8 bits: a 300-byte string records 44, and anything from
            // 128 to 255 reads back negative as a signed byte.
            artistInforLength = (byte) artistInforData.length;

            byte[] titleInforData = titleInfor.getBytes();
            titleInforLength = (byte) titleInforData.length;
            // Two extra bytes hold the two length prefixes.
            buf = ByteBuffer.allocate(artistInforData.length + titleInforData.length + 2);
            buf.put(artistInforLength);
            buf.put(artistInforData);
            buf.put(titleInforLength);
            buf.put(titleInforData);
        } else if (artistInfor == null && titleInfor != null) {
            datas = titleInfor.getBytes();
            titleInforLength = (byte) datas.length;
            buf = ByteBuffer.allocate(datas.length + 2);
            buf.put((byte) 0);
            buf.put(titleInforLength);
            buf.put(datas);
        } else if (artistInfor != null && titleInfor == null) {
            datas = artistInfor.getBytes();
            artistInforLength = (byte) datas.length;
            buf = ByteBuffer.allocate(datas.length + 2);
            buf.put(artistInforLength);
            buf.put(datas);
            buf.put((byte) 0);
        } else {
            buf = ByteBuffer.allocate(2);
            buf.put((byte) 0);
            buf.put((byte) 0);
        }
        return buf.array();
    }

    /**
     * Tries extras keys in a fixed order, and the first non-null string wins. If the intent has no
     * extras, getString on the null Bundle throws inside the try, and the method returns null
     * instead of failing.
     */
    private String getMediaArtistInfor(Intent intent) {
        String artistInfor = null;
        Log.i(TAG, "intentmediaPlayerInfor getAction:" + intent.getAction());
        Bundle bundle = intent.getExtras();
        try {
            artistInfor = bundle.getString("artist");
            if (artistInfor == null)
                artistInfor = bundle.getString("MUSIC_ARTISI");
            if (artistInfor == null)
                artistInfor = bundle.getString("artist");
            if (artistInfor == null)
                artistInfor = bundle.getString("notify_artistname");
            if (artistInfor == null)
                artistInfor = bundle.getString("song_title");
            if (artistInfor == null)
                artistInfor = bundle.getString("ARTIST_NAME");
        } catch (Exception e) {
            Log.i(TAG, "getMediaArtistInfor failed.");
            artistInfor = null;
        }
        Log.i(TAG, "artistInfor:" + artistInfor);
        return artistInfor;
    }

    /**
     * Same first-non-null key lookup as the artist method, with a different key list; "song_title"
     * appears in both lists, so an intent with only that key fills artist and title with the same
     * text.
     */
    private String getMediaTitleInfor(Intent intent) {
        String titleInfor = null;
        Bundle bundle = intent.getExtras();
        try {
            titleInfor = bundle.getString("track");
            if (titleInfor == null)
                titleInfor = bundle.getString("title");
            if (titleInfor == null)
                titleInfor = bundle.getString("MUSIC_TITLE");
            if (titleInfor == null)
                titleInfor = bundle.getString("song_name");
            if (titleInfor == null)
                titleInfor = bundle.getString("notify_audioname");
            if (titleInfor == null)
                titleInfor = bundle.getString("song_title");
            if (titleInfor == null)
                titleInfor = bundle.getString("TRACK_NAME");
        } catch (Exception e) {
            Log.i(TAG, "getMediaTitleInfor failed.");
            titleInfor = null;
        }
        Log.i(TAG, "titleInfor:" + titleInfor);
        return titleInfor;
    }

    //获取 是否可以 控制系统音乐
    public boolean getControlMediaPlayerSwitcher() {
        // Reads the user's music-control setting from preferences; it does not read or update
        // mControlMediaPlayerSwitcher.
        SyncSettingsDataPreference settingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
        return settingsDataPreference.getMusicControlEnabled();
    }

    //是否正在播放音乐
    public boolean isMediaPlayerPlaying() {
        // isMusicActive reports whether any music stream is playing on the device, not whether a
        // particular player is.
        return mAudioManager.isMusicActive();
    }

    //发送蓝牙命令
    public static void onBleCmdManagerSendCommand(JRDCommand.CMDEnum cmd,
                                                  byte[] args) {
        BleCmdManager.getBleCmdManager();
        // The listener's success and failure callbacks are empty, so the caller learns nothing
        // about the outcome.
        JRDCommandManager.getInstance().sendCommand(cmd, args, new JRDCommandManager.BlueToothCommonListener() {
            @Override
            public void onFailure(long currentTime, int errorType) {

            }

            @Override
            public void onSuccess(long commandCurrentTime, byte[] resultByte) {

            }
        });
    }

    /**
     * Sends an interrupt request built from a fresh, unfilled MusicBleEntity; both subscriber
     * callbacks only delegate to BleDefaultSubscriber.
     */
    public static void bleSendMusicInterrupt() {
        MusicBleEntity musicBleEntity = new MusicBleEntity();
        MusicBleModel.getInstance().bleInterruptIpod(musicBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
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
     * One byte: 1 while music is active, 0 otherwise.
     */
    private byte[] getMediaPlayStateData() {
        byte playState = (byte) (getMediaPlayState() ? 1 : 0);
        ByteBuffer buf = ByteBuffer.allocate(1);
        buf.put(playState);
        return buf.array();
    }

    //获取 音量信息
    private byte[] getMediaVolumeData() {
        // Two bytes, maximum first then current, each cast to a byte.
        int maxVolume = getMaxVolume();
        int currentVolume = getCurrentVolume();
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.put((byte) maxVolume);
        buf.put((byte) currentVolume);
        return buf.array();
    }

    //获取音乐播放状态
    public boolean getMediaPlayState() {
        return mAudioManager.isMusicActive();
    }

    //获取最大音量
    private int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC);
    }

    //获取当前音量值
    private int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void startMediaPlayerRunningStateThread(MediaTask mediaTask) {
        // Setting the previous state to the opposite of the current one makes the first tick see a
        // change, so the current state is reported at once if the task is connected.
        mOldPlayState = !getMediaPlayState();
        mOldVolumeInfor = -1;
        if (checkMusicStateTimer == null) {
            // Double-checked creation locked on the class object, so concurrent callers share one
            // Timer and one monitor task.
            synchronized (MediaStateManagerClient.class) {
                if (checkMusicStateTimer == null)
                    checkMusicStateTimer = new Timer();
            }
        }
        if (musicStateMonitorThread == null) {
            synchronized (MediaStateManagerClient.class) {
                if (musicStateMonitorThread == null)
                    musicStateMonitorThread = new MusicStateMonitor(mediaTask);
            }
        }
        if (checkMusicStateTimer != null && musicStateMonitorThread != null) {
            // First run after 500 ms, then every 500 ms. Call stop before starting again: Timer
            // throws IllegalStateException if the same TimerTask is scheduled a second time.
            checkMusicStateTimer.schedule(musicStateMonitorThread, 500, 500);
        }
    }

    /**
     * Cancels the task and then the timer and nulls both, so the next start builds fresh instances
     * that can be scheduled.
     */
    public void stopMediaPlayerRunningStateThread() {
        if (musicStateMonitorThread != null) {
            musicStateMonitorThread.cancel();
            musicStateMonitorThread = null;
        }
        if (checkMusicStateTimer != null) {
            checkMusicStateTimer.cancel();
            checkMusicStateTimer = null;
        }
    }

    /**
     * Adds the metadata-change actions of the listed players first, then their play-state actions;
     * a receiver using this filter gets both kinds.
     */
    public IntentFilter getMediPlayerInforIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        //普通歌曲播放器，通知栏通知，混合状态的几个通知
        intentFilter.addAction("com.android.music.metachanged");
        //alcatel 游标类歌曲播放器
        intentFilter.addAction("com.jrdcom.music.metachanged");
        //alcatel 游标类歌曲播放器
        intentFilter.addAction("com.cyrero.music5.TRACK_HAS_CHANGED");
        //酷狗
        intentFilter.addAction("com.kugou.android.music.notificationavatarchanged");
        //qq
        intentFilter.addAction("com.tencent.qqmusic.ACTION_META_CHANGED.QQMusicPhone");
        intentFilter.addAction("ACTION_WIDGET_UPDATE");
        //虾米音乐
        intentFilter.addAction("fm.xiami.golauncher.notify");
        //百度音乐
        intentFilter.addAction("com.ting.mp3.playinfo_changed");
        //天天动听
        intentFilter.addAction("com.sds.android.ttpod.framework.base.Action.play_media_changed");
        //华为音乐
        intentFilter.addAction("com.android.mediacenter.metachanged");
        //LG第三方播放器
        intentFilter.addAction("com.lge.music.metachanged");
        //HTC
        intentFilter.addAction("com.htc.music.metachanged");
        //MIUI音乐
        intentFilter.addAction("com.miui.player.metachanged");
        //Walkman音乐播放器：
        intentFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
        //乐蛙
        intentFilter.addAction("com.lewa.player.metachanged");
        //预装Deezer音乐
        intentFilter.addAction("com.deezer.playerservice.action.TOGGLE_PLAYBACK");
        //Spotify
        intentFilter.addAction("com.spotify.music.metadatachanged");

        //普通歌曲播放器 歌曲 播放状态 ：播放，暂停
        intentFilter.addAction("com.android.music.playstatechanged");
        //alcatel 游标类歌曲播放器 播放状态 ：播放，暂停
        intentFilter.addAction("com.jrdcom.music.playstatechanged");
        //alcatel 游标类歌曲播放器 播放状态 ：播放，暂停
        intentFilter.addAction("com.cyrero.music5.STATE_HAS_CHANGED");
        //酷狗
        intentFilter.addAction("com.kugou.android.music.playstatechanged");
        //QQ音乐
        intentFilter.addAction("com.tencent.qqmusic.ACTION_META_CHANGED.QQMusicPhone");
        intentFilter.addAction("ACTION_WIDGET_UPDATE");
        //虾米音乐
        intentFilter.addAction("fm.xiami.bc.play_state_changed");
        //百度音乐
        intentFilter.addAction("com.ting.mp3.playing_state_changed");
        //天天动听
        intentFilter.addAction("com.sds.android.ttpod.framework.base.Action.play_status_changed");
        //华为音乐
        intentFilter.addAction("com.android.mediacenter.playstatechanged");
        //LG第三方播放器
        intentFilter.addAction("com.lge.music.playstatechanged");
        //HTC
        intentFilter.addAction("com.htc.music.playstatechanged");
        //乐蛙
        intentFilter.addAction("com.lewa.player.playstatechanged");
        //预装Deezer音乐
        intentFilter.addAction("com.deezer.playerservice.action.playstatechanged");
        //Spotify
        intentFilter.addAction("com.spotify.music.playbackstatechanged");

        return intentFilter;
    }

    //正在播放时重置播放重试计数
    public void setMusicPlay() {
        if (isMediaPlayerPlaying())
            count = 0;
    }

    /**
     * Forgetting the recorded volume makes the monitor treat its next reading as a change.
     */
    public void updateVolumeInfor() {
        mOldVolumeInfor = -1;
    }

    /**
     * Runs on the Timer's background thread and reads and writes the outer fields mOldPlayState
     * and mOldVolumeInfor without locking.
     */
    class MusicStateMonitor extends TimerTask {
        MediaTask mMediaTask;

        public MusicStateMonitor(MediaTask mediaTask) {
            mMediaTask = mediaTask;
        }

        @Override
        public void run() {
            //音乐播放状态监测
            boolean newPlayState = getMediaPlayState();
            // While disconnected the old state is not updated, so a change that happens during
            // disconnection is reported on the first tick after reconnecting.
            if (mMediaTask.isConnect() && mOldPlayState != newPlayState) {
                Log.i(TAG, "mOldPlayState:" + mOldPlayState + " mNewPlayState:" + newPlayState);
                MusicBleEntity musicBleEntity = new MusicBleEntity();
                if (newPlayState) {
                    //播放音乐
                    musicBleEntity.setMusicPlaySate(1);
                } else {
                    //暂停音乐 停止音乐
                    musicBleEntity.setMusicPlaySate(0);
                }
                // Sends 1 for playing and 0 for paused or stopped.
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
                // Recorded right after the send call, whatever the BLE result, so a failed send is
                // not retried on the next tick.
                mOldPlayState = newPlayState;
            }
            //音量监测改变监测
            if (mControlMediaPlayerSwitcher && mMediaTask.isConnect()
                    && mOldVolumeInfor != getCurrentVolume()) {
                // The volume branch only logs and records the new level; it sends nothing to the
                // device.
                Log.i(TAG, "mOldVolumeInfor:" + mOldVolumeInfor + "mNewmVolumeInfor:" + getCurrentVolume());
                mOldVolumeInfor = getCurrentVolume();
            } else if (!mControlMediaPlayerSwitcher || !mMediaTask.isConnect()) {
                // Clearing the recorded volume while tracking is off or disconnected means the
                // first tick after re-enabling sees a change.
                mOldVolumeInfor = -1;
            }
        }
    }

    //本地缓存歌曲信息
    public void setSongInforsToLocal(int index, byte[] infors) {
        // A put on an existing index replaces its earlier bytes.
        mSongsInforMap.put(index, infors);
    }

    public void removeSongInforsLocal(int index) {
        mSongsInforMap.remove(index);
    }

    /**
     * Returns null for an index that was never stored or has been removed.
     */
    public byte[] getSongInforsFromLocal(int index) {
        return mSongsInforMap.get(index);
    }
}
