/*
 * Checks a firmware server for a newer watch firmware and posts a notification that opens the band
 * settings screen when one is found. onCreate registers two broadcast receivers and starts an app
 * version check, and onDestroy unregisters the same two. Each run() calls update() and then
 * check_new_version(). That method skips when there is no context, no network or a check already
 * in progress, and otherwise starts an AsyncTask. The task compares the server version with the
 * watch version stored in SyncSettingsDataPreference and with the version of the downloaded file,
 * records the outcome in VersionUtil's two flags, and shows the notification when either flag is
 * set.
 */
package com.cyrero.movebond.bleTask.otaTask;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.models.moveband.MovebandSettingActivity;
import com.cyrero.movebond.util.AppVersionCheck;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.VersionUtil;
import com.android.fota.jni.FotaManager;

public class otaTask extends Task {

    protected static final String TAG = "otaTask";

    /**
     * Set when a check task starts and cleared when it posts its result; while true,
     * check_new_version returns without starting another check.
     */
    private boolean mChecking = false;
    private Context mContext;

    private String str_LocalVersion;
    private String str_DeviceVersion;
    /**
     * Kept between checks: if the network is down when doInBackground runs, the value from the
     * previous check is compared again. A blank value ends the check with both flags false.
     */
    private String fotaServerVersion;
    /**
     * Saved by show_notifaction so cancelNotification can remove notification 101; until a
     * notification has been shown it is null and the cancel broadcast does nothing.
     */
    private NotificationManager mNotificationManager;


    @Override
    public void run() {
        // update() comes from Task and runs before the version check on every run.
        update();
        LogUtil.v(TAG, "run Step");
        check_new_version();
    }



    void check_app_version() {
        AppVersionCheck.getInstance(mContext).startCheckVersion(false);
    }


    @Override
    public void onCreate(Context _context) {
        super.onCreate(_context);
        LogUtil.d(TAG, "onCreate -->");
        mContext = _context;
        if (mContext != null) {
            // Both receivers accept only broadcasts from senders holding
            // ApkConfig.BROADCAST_PERMISSION; onDestroy unregisters them under the same null
            // check, so nothing is unregistered that was never registered.
            mContext.registerReceiver(deviceHaveContnected, new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_STATUS), ApkConfig.BROADCAST_PERMISSION, null);
            mContext.registerReceiver(cancelNotification, new IntentFilter(BluetoothState.ACTION_CANCEL_NOTIFICAL), ApkConfig.BROADCAST_PERMISSION, null);
            LogUtil.d(TAG, "check_app_version -->");
            check_app_version();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy -->");
        if (mContext != null) {
            mContext.unregisterReceiver(deviceHaveContnected);
            mContext.unregisterReceiver(cancelNotification);
        }
        super.onDestroy();
    }

    private BroadcastReceiver deviceHaveContnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            LogUtil.d(TAG, "BroadcastReceiver");
            // Only status 12 calls changed(); a missing extra gives -1 and is ignored.
            int status = intent.getIntExtra("extra.connect.status", -1);
            if (status == 12) {
                LogUtil.d(TAG, "check_new_version");
                changed();
            }
        }
    };

    private synchronized void check_new_version() {
        LogUtil.d(TAG, "checkNetworkConnection_one");
        if (null == mContext) {
            LogUtil.d(TAG, "mContext===null");
            return;
        }
        // The network is checked here and again in doInBackground: this check avoids starting a
        // task at all, the later one decides whether the server is asked.
        boolean isConnected = NetworkUtil.checkNetworkConnection(mContext);

        if (!isConnected) {
            return;
        }
        // mChecking is set in onPreExecute, which execute() runs inside this synchronized method,
        // and cleared in onPostExecute, so runs from the pool cannot start overlapping checks.
        if (mChecking) {
            return;
        }
        LogUtil.d(TAG, "checkNetworkConnection_two");


        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                // Both flags are cleared before the check so a result from an earlier run cannot
                // show the notification when this check ends early.
                VersionUtil.setRomNeedUpdate(false);
                VersionUtil.setNeedDownload(false);
                str_LocalVersion = VersionUtil.getDownloadedFileVersion(mContext);
                mChecking = true;
            }

            @Override
            protected Boolean doInBackground(Void... arg) {
                int latestVersion_target = -1;
                int currentVersion = -1;
                int localVersion = -1;
                boolean result = true;
                boolean isConnected = NetworkUtil.checkNetworkConnection(mContext);
                if (isConnected) {
                    LogUtil.d(TAG, "checkServer_fotaVersion");
                    fotaServerVersion = FotaManager.getInstance().getFotaVersion();
                }
                if (TextUtil.isBlank(fotaServerVersion)) {
                    VersionUtil.setRomNeedUpdate(false);
                    VersionUtil.setNeedDownload(false);
                    return result;
                }
                LogUtil.i(TAG, "FOTA: " + fotaServerVersion + " ASSET: " + str_LocalVersion +
                        " WATCH: " + str_DeviceVersion);
                try {
                    // Every '.', 'V' and 'M' is stripped and the rest parsed as a decimal, so
                    // "V1.2.3" becomes 123. Any other character throws NumberFormatException, a
                    // subclass of IllegalArgumentException, and localVersion stays -1, which is
                    // below any server number in the comparison further down.
                    localVersion = Integer.valueOf(str_LocalVersion.replace(".", "").replace("V", "").replace("M", ""));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                try {
                    SyncSettingsDataPreference pre = SyncSettingsDataPreference.getInstance(mContext);
                    str_DeviceVersion = pre.getRomVersion();
                    // device_Version holds the server version and old_Version the watch version,
                    // so currentVersion is the server number and latestVersion_target the watch
                    // number. They compare as plain integers, so "V1.10" gives 110 while "V1.9"
                    // gives 19.
                    String device_Version = fotaServerVersion.replace(".", "").replace("V", "").replace("M", "");
                    String old_Version = str_DeviceVersion.replace(".", "").replace("V", "").replace("M", "");

                    currentVersion = Integer.valueOf(device_Version);
                    latestVersion_target = Integer.valueOf(old_Version);
                } catch (IllegalArgumentException e) {
                    VersionUtil.setRomNeedUpdate(false);
                    VersionUtil.setNeedDownload(false);
                    e.printStackTrace();
                }
                // A parse failure of either the server or the watch string leaves -1 there and
                // clears both flags. Example: server "V1.05" gives 105 and watch "V1.03" gives
                // 103, so a ROM update is flagged. A downloaded file of "V1.04" (104) also flags a
                // download, and one of "V1.05" (105) does not.
                if (currentVersion != -1 && latestVersion_target != -1) {
                    // download only when both the watch and the downloaded file are older than the server version
                    if (latestVersion_target < currentVersion && localVersion < currentVersion) {
                        VersionUtil.setNeedDownload(true);
                    }
                    if (latestVersion_target < currentVersion) {
                        VersionUtil.setRomNeedUpdate(true);
                    }
                } else {
                    VersionUtil.setNeedDownload(false);
                    VersionUtil.setRomNeedUpdate(false);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean flag) {
                LogUtil.i(TAG, "onPostExecute  Show Button");
                // Cleared before the flags are read so the next run can start a new check.
                mChecking = false;
                if (VersionUtil.getNeedDownload() || VersionUtil.getRomNeedUpdate()) {
                    LogUtil.i(TAG, "startDownloadFotaFirmware");
                    show_notifaction();
                }
            }
        }.execute();
    }


    private void show_notifaction() {
        LogUtil.i(TAG, "show_notifaction");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification once it is tapped. Because of SINGLE_TOP, tapping
        // does not launch MovebandSettingActivity again when it is already at the top of its task.
        builder.setAutoCancel(true)
                .setContentTitle(mContext.getString(R.string.new_firmware_downloaded))
                .setContentText(mContext.getString(R.string.new_firmware_is_update))
                .setSmallIcon(R.mipmap.ic_launcher);
        Intent intent = new Intent(mContext, MovebandSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated notifications reuse and refresh
        // one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // Id 101 is the one cancelNotification removes, and posting it again replaces the earlier
        // notification instead of adding another.
        mNotificationManager.notify(101, builder.build());
    }

    private BroadcastReceiver cancelNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            LogUtil.d(TAG, "BroadcastReceiver");
            if (mNotificationManager != null) {
                mNotificationManager.cancel(101);
            }
        }
    };
}
