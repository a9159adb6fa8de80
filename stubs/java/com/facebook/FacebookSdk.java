// Stands in for the Facebook SDK's FacebookSdk: keeps the application context and name the app gives it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static String applicationName;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }
}
