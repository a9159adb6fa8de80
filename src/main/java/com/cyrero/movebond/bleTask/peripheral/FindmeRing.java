/*
 * Plays a bundled tone three times on the alarm stream at full volume while the phone vibrates in
 * a loop, as a find-me alert. All state lives in static fields shared by the call and cancel
 * methods, so one alert is tracked at a time. When the third play ends, a find-me result command
 * is sent, the alert is cancelled and the Activity passed in is finished. cancelFindmeRemind can
 * also be called earlier; it stops both the sound and the vibration and restores the saved alarm
 * volume.
 */
package com.cyrero.movebond.bleTask.peripheral;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.util.CommonUtil;

import java.io.IOException;

public class FindmeRing {

    private static final String PHONE_OS_VERSION = "5.0.0";
    private static AudioManager audioManager;
    /**
     * Alarm volume saved before it is raised; it is -1 until the first alert, and the restore in
     * cancelFindmeMusicRing runs only for a value of 0 or more.
     */
    private static int mVolumeDefault = -1;
    public static Vibrator vibrator;
    private static MediaPlayer mMediaPlayer;
    private static final String TAG = "FindmeRingTag";
    /**
     * mMediaPlayer, mNextPlayer and mNNextPlayaer form a chain of three plays of the same tone,
     * and cancelFindmeMusicRing sets all three to null.
     */
    private static MediaPlayer mNextPlayer;
    private static MediaPlayer mNNextPlayaer;


    /**
     * call the Facade for Findme remind
     *
     * @param ctx the Activity context, finished when the ring is over
     */
    public static void callmFindmeRemind(Context ctx) {
        callFindmeMusicRing(ctx);
        callSystemDeviceVibration(ctx);
    }

    /**
     * cancel the Facade for Findme Remind
     */
    public static void cancelFindmeRemind() {
        cancelFindmeMusicRing();
        canselSystemDeviceViration();
    }

    private static void callFindmeMusicRing(final Context context) {

        Log.v(TAG, "callSystemAlarmRing start");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();
        mNextPlayer = new MediaPlayer();
        mNNextPlayaer = new MediaPlayer();
        // One descriptor feeds all three players, each with the resource's offset and length in
        // the package file. It is closed in finally, whether preparation succeeded or threw.
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.smooth_buoy);

        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.prepare();


            mNextPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mNextPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mNextPlayer.prepare();
            mNNextPlayaer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mNNextPlayaer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mNNextPlayaer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(afd);
        }

        try {
            //Set volume to max, remembering the original one
            mVolumeDefault = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager
                    .setStreamVolume(AudioManager.STREAM_ALARM, audioManager
                                    .getStreamMaxVolume(AudioManager.STREAM_ALARM),
                            AudioManager.FLAG_ALLOW_RINGER_MODES);
            Log.v(TAG, "mMediaPlayer:" + mMediaPlayer);
            if (mMediaPlayer != null) {
                // Releases below "5.0.0", e.g. "4.4.2", stop and prepare the player again before it
                // starts; the release name is compared only on those, as "10" sorts below "5.0.0".
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
                        && android.os.Build.VERSION.RELEASE.compareTo(PHONE_OS_VERSION) < 0) {
                    mMediaPlayer.stop();
                    mMediaPlayer.prepare();
                }
                // Chaining makes each player start the next as it finishes, so the tone plays
                // three times back to back. Only the last player gets a completion listener.
                mMediaPlayer.setNextMediaPlayer(mNextPlayer);
                mNextPlayer.setNextMediaPlayer(mNNextPlayaer);
                mMediaPlayer.start();
                // The result command is sent with empty callbacks, so whether it succeeds or fails
                // changes nothing here.
                mNNextPlayaer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        BleCmdManager.getBleCmdManager();
                        JRDCommandManager.getInstance().sendCommand(JRDCommand.CMDEnum.SEND_FINE_ME_RESULT, null, new JRDCommandManager.BlueToothCommonListener() {
                            @Override
                            public void onFailure(long errorCode, int operation) {

                            }

                            @Override
                            public void onSuccess(long requestId, byte[] data) {
                            }
                        });
                        // cancelFindmeRemind releases all three players, including the one running
                        // this callback. The context is then cast to Activity and finished, so the
                        // caller must pass an Activity or this line throws ClassCastException.
                        cancelFindmeRemind();
                        ((Activity) context).finish();
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            // A failure while setting the volume or starting playback is only logged, and the
            // vibration started by callmFindmeRemind keeps running until it is cancelled.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void cancelFindmeMusicRing() {
        Log.d(TAG, "cancelSystemAlarmRing start");
        // Players are stopped only while one of them is playing, and released either way. The
        // references are cleared either way.
        if (mMediaPlayer != null && mNextPlayer != null && mNNextPlayaer != null) {
            if (mMediaPlayer.isPlaying() || mNextPlayer.isPlaying() || mNNextPlayaer.isPlaying()) {
                Log.d(TAG, "cancelSystemAlarmRing stop run");
                mMediaPlayer.stop();

                mNextPlayer.stop();

                mNNextPlayaer.stop();
            }
            mMediaPlayer.release();
            mNextPlayer.release();
            mNNextPlayaer.release();
        }
        mMediaPlayer = null;
        mNextPlayer = null;
        mNNextPlayaer = null;

        //restore original volume
        if (audioManager != null && mVolumeDefault >= 0) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_ALARM,
                    mVolumeDefault,
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
        // With the manager cleared, a later cancel without a new alert leaves the volume alone,
        // even though mVolumeDefault still holds the old value.
        audioManager = null;
    }

    /**
     * @param ctx the application's Context
     *            call the vibrator to help find the device
     */
    public static void callSystemDeviceVibration(Context ctx) {
        Log.d(TAG, "callSystemDeviceVibration start");
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // The first value is a delay, and the rest alternate between on and off in milliseconds:
        // wait 600, vibrate 800, pause 600, vibrate 800, pause 600. Repeat index 0 restarts the
        // pattern from its first entry, so it goes on until cancel() is called.
        long[] pattern = {600, 800, 600, 800, 600};
        vibrator.vibrate(pattern, 0);
    }

    /**
     * cancel vibrator
     */
    public static void canselSystemDeviceViration() {
        // When no vibration was started, the method only clears the field.
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        }
        vibrator = null;
    }
}
