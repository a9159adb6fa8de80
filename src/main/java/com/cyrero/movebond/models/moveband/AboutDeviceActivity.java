/*
 * Shows details of the currently selected band: the model name and serial number from
 * SyncSettingsDataPreference, and the device id from DeviceModel in the MAC view. onCreate finds
 * the text views first, then initViews wires the back button and updateLocalVersion writes into
 * those views, so that order matters. It also holds a version comparison and a check routine that
 * clears update flags in VersionUtil and runs an AsyncTask guarded by mChecking.
 */
package com.cyrero.movebond.models.moveband;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.VersionUtil;

public class AboutDeviceActivity extends BaseActivity {
    private static final String TAG = "AboutDeviceActivity";

    public static String fotaServerVersionExtra = "fotaServerVersion";

    private ImageView mBackImg;
    private Toast mToast;

    private String mac_add;
    private TextView macView;

    private String serial_number;
    private TextView serial_number_textview;
    private SyncSettingsDataPreference settingsDataPreference;

    /**
     * When true, onPostExecute of the check task returns without reading any download state.
     */
    private boolean mIsUpgrading = false;
    private int connectionState = -1;
    /**
     * Set while a check task is in flight, so a second check_new_version call returns before
     * starting another task.
     */
    private boolean mChecking = false;
    private boolean manual_check = true;
    private boolean updateSuccess = false;

    private TextView deviceModelNameTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_device);
        macView = (TextView) findViewById(R.id.mac_add_view);
        serial_number_textview = (TextView)findViewById(R.id.serial_number_textview);
        deviceModelNameTV = findViewById(R.id.device_model_name);
        String devicemodelName = SyncSettingsDataPreference.getInstance(this).getDeviceModelName();
        deviceModelNameTV.setText(devicemodelName);
        // Window.setStatusBarColor exists only from API 21, so older platforms keep the default
        // status bar colour.
        if (android.os.Build.VERSION.SDK_INT > 20) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        initViews();
        // The boolean result is ignored here; a blank device id only leaves the MAC view with its
        // layout text.
        updateLocalVersion();
    }

    /**
     * Returns true only when the current device id is non-blank and has been shown; the serial
     * view is filled on both paths.
     */
    private boolean updateLocalVersion() {

        // Dereferences getCurrDevice() directly, so a current device must already be set in
        // DeviceModel before this screen opens.
        mac_add = DeviceModel.getInstance().getCurrDevice().getDevice_id();
        settingsDataPreference = SyncSettingsDataPreference.getInstance(this);
        serial_number = settingsDataPreference.getSerialVersion();
        LogUtil.w("AboutDeviceActivity","serial number --->" + serial_number);
        // Only a 15-character serial is shown; anything else falls back to zeros
        if (TextUtil.isBlank(serial_number) || serial_number.length() != 15) {
            serial_number_textview.setText("000000000000000");
        } else {
            serial_number_textview.setText(serial_number);
        }

        if (!TextUtil.isBlank(mac_add)) {
            macView.setText(mac_add);
            return true;
        } else {
            LogUtil.d(TAG, "Mac add is null");
            return false;
        }
    }


    /**
     * Strips '.', 'V' and 'M' and parses the rest as an int, e.g. "V1.2.10" gives 1210 and
     * "V1.2.9" gives 129, so compareVersion("V1.2.10", "V1.2.9") is true. A string with other
     * letters throws NumberFormatException, an IllegalArgumentException, so it is caught and that
     * side stays -1, making the result false.
     */
    private boolean compareVersion(String current,String newv) {
        int localversionInt = -1;
        int serverVersionInt = -1;

        try {
            localversionInt = Integer.valueOf(current.replace(".", "").replace("V", "").replace("M", ""));
            serverVersionInt = Integer.valueOf(newv.replace(".", "").replace("V", "").replace("M", ""));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // True only when both parsed and the first version is greater than the second
        if (localversionInt != -1 && serverVersionInt != -1 && localversionInt > serverVersionInt) {
            return true;
        }
        return false;
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);

        mBackImg.setOnClickListener(views -> finish());


        Statics.setPreviousInput(this,100, String.valueOf(3));
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "ondestroy");
        super.onDestroy();
    }

    /**
     * Without a network connection it only shows a toast. The ROM-update and download flags are
     * cleared before the mChecking test, so they are reset even when a check is already running.
     */
    private void check_new_version() {
        if (!NetworkUtil.checkNetworkConnection(this)) {
            Toast.makeText(this, getResources().getString(R.string.str_network_no_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        VersionUtil.setRomNeedUpdate(false);
        VersionUtil.setNeedDownload(false);
        if (mChecking)
            return;
        // The background step returns true at once; onPostExecute clears mChecking and then looks
        // at VersionUtil.getNeedDownload only when no upgrade is running.
        AsyncTask task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                mChecking = true;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mChecking = false;
                if (mIsUpgrading)
                    return;
                LogUtil.i(TAG, "onPostExecute  Show Button");
                // The task can complete after the user has left the screen, so nothing touches the
                // activity once it is finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    if (VersionUtil.getNeedDownload()) {
                        LogUtil.d(TAG, "getNeedDownload");
                    }

                } else {
                    LogUtil.i(TAG, "Activity Destroyed or isFinishing");
                }

            }
        };
        task.execute();
    }
}
