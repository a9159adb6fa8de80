/*
 * Runs a find-device session. onResume broadcasts a start action and cycles four drawables every
 * 200 ms through mHandler. A tap or the 120 s timer calls onImageClick, which sends stop after 600
 * ms, ends the animation and finishes. ACTION_FIND_MY_WATCH_RESULT closes the screen straight
 * away, and onStop then sends stop because mIsNotStop is still true. Back is swallowed, so a tap
 * is the only manual exit.
 */
package com.cyrero.movebond.models.moveband;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FindMyWatchActivity extends Activity {
    private static final String TAG = "FindMyWatchActivityTag";
    /**
     * 120 000 ms; after this the search ends as if the user had tapped.
     */
    private static final long FIND_DEVICE_CONTINUE = 120 * 1000;
    private static final int MSG_DO_DRAW_ANIMATION = 0;
    private static final int MSG_FINISH_SEARCH = 1;

    public static final int DELAY_DRAW_TIME = 200;

    private ImageView mFindMyWatchImage;
    private Timer mTimer;
    final int[] mFindMyWatchImageArray = new int[]{R.drawable.find_wristband1, R.drawable.find_wristband2,
            R.drawable.find_wristband3, R.drawable.find_wristband4};
    /**
     * Static, so the frame position is shared across instances; startDrawAnimation resets it to 0
     * on every resume.
     */
    public static int mAnimationIndex = 0;

    /**
     * True while the search is active; the first onImageClick clears it, so later taps, the timer
     * and onStop do not send stop again.
     */
    private boolean mIsNotStop = true;

    public static final String ACTION_FIND_MY_WATCH_RESULT = Constants.ACTION + "ACTION_FIND_MY_WATCH_RESULT";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_my_watch);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FIND_MY_WATCH_RESULT);
        // Only broadcasts sent with ApkConfig.BROADCAST_PERMISSION reach mReceiver; it is
        // unregistered in onDestroy.
        registerReceiver(mReceiver, intentFilter, ApkConfig.BROADCAST_PERMISSION, null);
        mFindMyWatchImage = (ImageView) findViewById(R.id.find_my_watch_img);
        mTimer = new Timer();
        FinishTimer timer = new FinishTimer();
        // One-shot schedule; cancelled in onDestroy if it has not fired yet.
        mTimer.schedule(timer, FIND_DEVICE_CONTINUE);
    }

    class FinishTimer extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread; posting to mHandler moves onImageClick onto the main
            // thread.
            mHandler.sendEmptyMessage(MSG_FINISH_SEARCH);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
        unregisterReceiver(mReceiver);
        mTimer.cancel();
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_FIND_MY_WATCH_RESULT.equals(action)) {
                mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
                finish();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped after a tap, since onImageClick sends the stop broadcast itself.
        if (mIsNotStop) {
            sendBroadcast(new Intent("com.cyrero.movebond.bleTask.peripheral.findMyWatchStop"));
        }
    }

    @Override
    protected void onResume() {
        LogUtil.i(TAG, "onResume");
        mIsNotStop = true;
        // Each resume restarts the search and re-arms mIsNotStop, so returning to the screen
        // starts a fresh session.
        sendBroadcast(new Intent("com.cyrero.movebond.bleTask.peripheral.findMyWatchStart"));
        startDrawAnimation();
        super.onResume();
    }

    public void onImageClick(View view) {
        if (!mIsNotStop) {
            return;
        }
        mIsNotStop = false;
        LogUtil.d(TAG, "SEND_FINE_MY_WATCH_CANCEL");
        // Stop is delayed 600 ms while the animation keeps running; repeat calls in that window
        // return early because mIsNotStop is already false.
        Handler handler = new Handler();
        Runnable runnable = () -> {
            sendBroadcast(new Intent("com.cyrero.movebond.bleTask.peripheral.findMyWatchStop"));
            mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
            finish();
        };
        handler.postDelayed(runnable, 600);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-up counts, so one tap triggers once; touches consumed by child views never
        // reach here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onImageClick(null);
        }
        return super.onTouchEvent(event);
    }

    private void startDrawAnimation() {
        LogUtil.i(TAG, "---startDrawAnimation---");
        // Drops any pending frame first so repeated resumes never start two draw loops at once.
        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
        mAnimationIndex = 0;
        drawAnimation();
    }

    private void drawAnimation() {
        // Wraps after the last frame: indices run 0,1,2,3,0, one step per 200 ms, so a full cycle
        // takes 800 ms.
        if (mAnimationIndex >= mFindMyWatchImageArray.length) {
            mAnimationIndex = 0;
        }
        // With no image view, no next frame is scheduled and the loop ends.
        if (mFindMyWatchImage != null) {
            mFindMyWatchImage.setImageResource(mFindMyWatchImageArray[mAnimationIndex]);
            mAnimationIndex++;
            mHandler.sendEmptyMessageDelayed(MSG_DO_DRAW_ANIMATION, DELAY_DRAW_TIME);
        }
    }

    /**
     * Created during construction on the main thread and bound to its Looper, so frames and the
     * timer-driven finish both run on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_DRAW_ANIMATION:
                    drawAnimation();
                    break;
                case MSG_FINISH_SEARCH:
                    onImageClick(null);
                    break;
            }

        }
    };

    @Override
    public void onBackPressed() {
        // Back is ignored while searching; a tap stops the search instead
    }
}
