package com.cyrero.movebond.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyrero.movebond.ble.Tracker;

/**
 * Tells whether a newer app is needed. The band reports the protocol version it speaks; one
 * above the app's (1) means the app must be updated, as BleCmdService.broadcastProtocolVersion
 * tells the home screen.
 */
public class AppVersionCheck {

    private static final String TAG = "AppVersionCheck";
    private static final int APP_PROTOCOL_VERSION = 1;

    private static AppVersionCheck sInstance;
    private final Context mContext;

    private AppVersionCheck(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AppVersionCheck getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppVersionCheck(context);
        }
        return sInstance;
    }

    /**
     * Stores the result; a manual check also answers with the "app_new_version_command"
     * broadcast carrying app_version_check_ok (newer app) or app_version_check_failed.
     */
    public void startCheckVersion(boolean isManualCheck) {
        boolean hasNewVersion = Tracker.getProtocolVersionCheck(mContext) > APP_PROTOCOL_VERSION;
        LogUtil.i(TAG, "startCheckVersion manual=" + isManualCheck + " new=" + hasNewVersion);
        SyncSettingsDataPreference.getInstance(mContext).setHasNewAPPVersion(hasNewVersion);
        VersionUtil.setAppNeedDownload(hasNewVersion);
        if (isManualCheck) {
            Intent intent = new Intent("app_new_version_command");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("app_version_check_result",
                    hasNewVersion ? "app_version_check_ok" : "app_version_check_failed");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Opens the app's page in the store, or on the web when no store app is installed.
     */
    public void upgradeApp() {
        String packageName = mContext.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            mContext.startActivity(intent);
        }
    }
}
