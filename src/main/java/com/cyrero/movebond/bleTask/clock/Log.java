package com.cyrero.movebond.bleTask.clock;

import com.cyrero.movebond.util.LogUtil;

/**
 * One-argument log calls of the alarm screens, all under the same tag.
 */
public class Log {
    private static final String TAG = "AlarmClock";

    public static void v(String msg) {
        LogUtil.v(TAG, msg);
    }

    public static void i(String msg) {
        LogUtil.i(TAG, msg);
    }
}
