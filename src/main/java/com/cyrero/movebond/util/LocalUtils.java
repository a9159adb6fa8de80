/*
 * Returns the display locale: the plain default below API 26, and the DISPLAY-category default
 * from API 26 on.
 */
package com.cyrero.movebond.util;

import android.os.Build;

import java.util.Locale;

public class LocalUtils {
    public static Locale getLocal() {
        Locale locale;
        if (Build.VERSION.SDK_INT < 26) {
            locale = Locale.getDefault();
        } else {
            locale = Locale.getDefault(Locale.Category.DISPLAY);
        }
        return locale;
    }
}
