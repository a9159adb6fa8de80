package com.cyrero.movebond;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.util.LogUtil;

/**
 * From Android O a background app may not start services; the start is then dropped instead of
 * crashing the caller. None of the services runs in the foreground, so there is no
 * startForegroundService fallback.
 */
public class AndroidOServiceCatch {

    private static final String TAG = "AndroidOServiceCatch";

    public static ComponentName startService(Context context, Intent intent) {
        try {
            return context.startService(intent);
        } catch (IllegalStateException e) {
            LogUtil.w(TAG, "startService not allowed in background: " + intent, e);
            return null;
        }
    }
}
