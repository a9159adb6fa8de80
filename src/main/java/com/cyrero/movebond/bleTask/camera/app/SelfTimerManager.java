package com.cyrero.movebond.bleTask.camera.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Self timer of the camera: once started, the listener's onTimerTimeout fires after the set
 * duration, unless the timer is broken first.
 */
public class SelfTimerManager {

    public interface SelfTimerListener {
        void onTimerStart();

        void onTimerStop();

        void onTimerTimeout();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SelfTimerListener mListener;
    private long mDuration;
    private boolean mCounting;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            mCounting = false;
            if (mListener != null) {
                mListener.onTimerTimeout();
            }
        }
    };

    public SelfTimerManager(RemoteCamera context) {
    }

    /**
     * Duration in milliseconds, as a string; 0 turns the self timer off.
     */
    public void setSelfTimerDuration(String duration) {
        mDuration = Long.parseLong(duration);
    }

    public void setTimerListener(SelfTimerListener listener) {
        mListener = listener;
    }

    /**
     * With a duration set, starts the timer unless it is already counting and returns true: the
     * picture is taken when it runs out. Returns false when the self timer is off.
     */
    public boolean checkSelfTimerMode() {
        if (mDuration <= 0) {
            return false;
        }
        if (!mCounting) {
            mCounting = true;
            if (mListener != null) {
                mListener.onTimerStart();
            }
            mHandler.postDelayed(mTimeout, mDuration);
        }
        return true;
    }

    public void breakTimer() {
        if (mCounting) {
            mHandler.removeCallbacks(mTimeout);
            mCounting = false;
            if (mListener != null) {
                mListener.onTimerStop();
            }
        }
    }

    public void releaseSelfTimer() {
        mHandler.removeCallbacks(mTimeout);
        mCounting = false;
        mListener = null;
    }
}
