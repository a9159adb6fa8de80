// Replaces the native sleep algorithm library (jrdAlgorithm, JNI) with a small Java algorithm over the band's per-minute sleep flags.
package com.tcl.algorithm;

import android.util.Log;

import java.util.Arrays;

/**
 * Takes one day of the band's per-minute sleep flags (1440 minutes from 16:00 of the day before)
 * and gives back one mode per minute: 1 idle, 2 active, 3 light sleep, 4 deep sleep, 5 awake, and 7
 * (end of night) at the minute the night is known to be over.
 * <p>
 * A flag is 0 when the band has no sample for the minute, 1 when it lay still, and higher the more
 * it moved. The night is the longest stretch of rest minutes (flag 1 or 2), joined over wakes of up
 * to MAX_WAKE_MINUTES; inside it a rest minute is deep when the band lay still for DEEP_WINDOW
 * minutes on both sides, light otherwise, and any other minute is awake. Outside it a moving minute
 * is active and the rest idle. The night is over once OVER_MINUTES samples follow it.
 */
public class jrdAlgorithm {

    public interface AlgorithmActionCallBack {
        /**
         * The mode of every minute of the day, once AlgorithmFinalize has run.
         */
        void jrdAlgorithmCallBack(byte[] actionValue);

        /**
         * A change of stage at a minute: 1 light sleep, 2 deep sleep, 3 wake up, 4 idle.
         */
        void jrdAlgorithmCallBack(byte stageType, int timeStemp);
    }

    private static final String TAG = "jrdAlgorithm";
    private static final String VERSION = "1.0";

    private static final int MINUTES = 24 * 60;
    private static final int NO_SAMPLE = 0;
    private static final int STILL_FLAG = 1;
    private static final int REST_MAX_FLAG = 2;
    private static final int MAX_WAKE_MINUTES = 15;
    private static final int MIN_NIGHT_MINUTES = 60;
    private static final int DEEP_WINDOW = 10;
    private static final int OVER_MINUTES = 30;

    private static final byte IDLE_MODE = 1;
    private static final byte ACTIVE_MODE = 2;
    private static final byte LIGHT_SLEEP_MODE = 3;
    private static final byte DEEP_SLEEP_MODE = 4;
    private static final byte AWAKE_MODE = 5;
    private static final byte END_MODE = 7;

    /**
     * A day of flags for the test activity: up in the evening, band off from 21:00, up again at
     * 22:30, asleep from 23:00 with a short wake at 02:00, up from 06:30.
     */
    public byte[] test_sleep_data = makeTestData();

    private final AlgorithmActionCallBack mCallBack;
    private final int[] mFlags = new int[MINUTES];
    private boolean mDebug;

    private jrdAlgorithm(AlgorithmActionCallBack callBack) {
        mCallBack = callBack;
    }

    public static jrdAlgorithm GetInstance(AlgorithmActionCallBack callBack) {
        return new jrdAlgorithm(callBack);
    }

    public void AlgotirhmSetDebugStatus(boolean debug) {
        mDebug = debug;
    }

    public String AlgotirhmGetVersion() {
        return VERSION;
    }

    public void AlgorithmDataIn(byte mode, int minuteIndex) {
        if (minuteIndex >= 0 && minuteIndex < MINUTES) {
            mFlags[minuteIndex] = mode & 0xff;
        }
    }

    /**
     * Computes the day's modes and hands them to the callback before returning.
     */
    public void AlgorithmFinalize() {
        // the night: the longest stretch of rest minutes, joined over short wakes
        int nightStart = 0;
        int nightEnd = -1;
        int runStart = -1;
        int lastRest = -1;
        for (int k = 0; k < MINUTES; k++) {
            if (!isRest(k)) {
                continue;
            }
            if (runStart == -1 || k - lastRest - 1 > MAX_WAKE_MINUTES) {
                runStart = k;
            }
            lastRest = k;
            if (lastRest - runStart > nightEnd - nightStart) {
                nightStart = runStart;
                nightEnd = lastRest;
            }
        }
        boolean hasNight = nightEnd - nightStart + 1 >= MIN_NIGHT_MINUTES;

        byte[] modes = new byte[MINUTES];
        int up = 0;
        for (int k = 0; k < MINUTES; k++) {
            if (hasNight && k >= nightStart && k <= nightEnd) {
                modes[k] = !isRest(k) ? AWAKE_MODE : isStill(k) ? DEEP_SLEEP_MODE : LIGHT_SLEEP_MODE;
            } else {
                modes[k] = mFlags[k] > REST_MAX_FLAG ? ACTIVE_MODE : IDLE_MODE;
                if (hasNight && k > nightEnd && mFlags[k] != NO_SAMPLE && ++up == OVER_MINUTES) {
                    modes[k] = END_MODE;
                }
            }
        }
        if (mDebug) {
            Log.d(TAG, "night " + (hasNight ? nightStart + "-" + nightEnd : "none"));
        }

        int stage = 0;
        for (int k = 0; k < MINUTES; k++) {
            int current = stageOf(modes[k]);
            if (current != 0 && current != stage) {
                stage = current;
                mCallBack.jrdAlgorithmCallBack((byte) stage, k);
            }
        }
        mCallBack.jrdAlgorithmCallBack(modes);
        Arrays.fill(mFlags, NO_SAMPLE);
    }

    private boolean isRest(int k) {
        return mFlags[k] != NO_SAMPLE && mFlags[k] <= REST_MAX_FLAG;
    }

    private boolean isStill(int k) {
        for (int j = Math.max(0, k - DEEP_WINDOW); j <= Math.min(MINUTES - 1, k + DEEP_WINDOW); j++) {
            if (mFlags[j] != STILL_FLAG) {
                return false;
            }
        }
        return true;
    }

    private static int stageOf(byte mode) {
        switch (mode) {
            case LIGHT_SLEEP_MODE:
                return 1;
            case DEEP_SLEEP_MODE:
                return 2;
            case AWAKE_MODE:
                return 3;
            case IDLE_MODE:
            case ACTIVE_MODE:
                return 4;
            default:
                return 0;
        }
    }

    private static byte[] makeTestData() {
        byte[] data = new byte[MINUTES];
        for (int k = 0; k < MINUTES; k++) {
            int cycle = (k - 420) % 90;
            if (k < 300 || k >= 870) {
                data[k] = (byte) (3 + k % 7);
            } else if (k < 390) {
                data[k] = NO_SAMPLE;
            } else if (k < 420 || (k >= 600 && k < 608)) {
                data[k] = 6;
            } else if (cycle >= 20 && cycle < 60) {
                data[k] = STILL_FLAG;
            } else {
                data[k] = (byte) (k % 3 == 0 ? 2 : 1);
            }
        }
        return data;
    }
}
