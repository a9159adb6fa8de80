package com.cyrero.movebond.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityNavigatorUtil {

    /**
     * Opens the next screen of the flow with the intent's extras and flags.
     */
    public static void navigateToNextTask(Activity activity, Class<?> cls, Intent intent) {
        intent.setClass(activity, cls);
        activity.startActivity(intent);
    }
}
