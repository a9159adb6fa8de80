/*
 * Base for the app's activities: on each resume it requests the runtime permissions listed for the
 * concrete class and records the outcome in the shared static isGranted. permissionMap is keyed by
 * fully qualified class name, so subclasses that are not listed skip all permission work. Results
 * come back through onRequestPermissionsResult with request code 3. There isGranted is updated,
 * or, when the system will not show a rationale, a dialog leads to the app's settings. onPause
 * also marks the app inactive through a static flag shared by every activity.
 */
package com.cyrero.movebond.common;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.models.me.crop_view.PersonalAvatarChangeActivity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.PermissionUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.util.HashMap;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {

    private static final String TAG = "BaseActivity";

    private static boolean isCurrentAppActive = false;

    /**
     * Keyed by getClass().getName(), so a subclass of a listed activity does not inherit its list.
     */
    protected static HashMap<String, String[]> permissionMap = new HashMap<>();

    /**
     * Static and shared by every activity, so it reflects the latest check or result from any of
     * them.
     */
    public static boolean isGranted = false;

    static {
        permissionMap.put(PairActivity.class.getName(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN});
        permissionMap.put(MainActivity.class.getName(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA});
        permissionMap.put(PersonalAvatarChangeActivity.class.getName(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        permissionMap.put(LoadingActivity.class.getName(), new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "yxy " + getClass().getName());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the permission lookup, so it also happens for activities with no entry in
        // permissionMap.
        AndroidApplication.getInstance().setCurrentActivity(this);
        String[] permissions = permissionMap.get(this.getClass().getName());
        if (permissions == null) return;
        if (permissionMap.get(this.getClass().getName()) != null) {
            // Request code 3 must match the case handled in onRequestPermissionsResult.
            PermissionUtil.checkAndRequestPermissions(this, permissions, 3);
        }
        // Sets isGranted to true for each granted permission and stops with false at the first
        // denied one.
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            } else {
                isGranted = true;
            }
        }
        // When all are granted, the flag is reset and set back to true only for LoadingActivity or
        // LoginActivity after checkIsPermissionNormal passes; for any other listed activity it
        // ends false.
        if (isGranted) {
            isGranted = false;
            String name = toString();
            // Takes the simple class name from the default toString, e.g.
            // com.cyrero.movebond.common.LoadingActivity@1a2b3c gives LoadingActivity (after the
            // last dot, before the @), so it depends on toString not being overridden.
            name = name.substring(name.lastIndexOf(".") + 1, name.indexOf("@"));
            if (!TextUtils.isEmpty(name) && (LoadingActivity.class.getSimpleName().equals(name) ||
                    LoginActivity.class.getSimpleName().equals(name))) {
                if (!PermissionUtil.checkIsPermissionNormal(this)) {
                    PermissionUtil.defaultSettingDialog(this).show();
                } else {
                    isGranted = true;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setIsCurrentAppActive(false);
        LogUtil.d(TAG, "onPause " + "SensorDataTask" + " isCurrentAppActive:" + isCurrentAppActive);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static boolean isCurrentAppActive() {
        return isCurrentAppActive;
    }

    /**
     * syncAppState is called only when the value actually changes, in either direction, and the
     * flag is stored after that call.
     */
    public static void setIsCurrentAppActive(boolean isActive) {

        if (isActive) {
            if (isCurrentAppActive != isActive) {
                syncAppState(isActive);
            }
        } else {
            if (isCurrentAppActive != isActive) {
                syncAppState(isActive);
            }
        }


        isCurrentAppActive = isActive;
    }

    private static void syncAppState(boolean isActive) {


    }

    /**
     * The positive button opens this app's details page in system settings as a new, cleared task,
     * then finishes this activity; the negative button only finishes it, so the activity closes
     * either way.
     */
    private void showPermissionDialog() {
        new CustomDialog.Builder(this)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.permission_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                                finish();
                            }
                        }).setNegativeButton(R.string.permission_cancle,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).createIsBind().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                for (String permission : permissions) {
                    if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "No permission, " + permission);
                        // After a denial, no rationale to show usually means the user chose not to
                        // be asked again, so the settings dialog is the only route left; isGranted
                        // is not changed on that path.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            showPermissionDialog();
                            return;
                        } else {
                            isGranted = false;
                            return;
                        }

                    } else {
                        isGranted = true;
                    }
                }

                break;
        }
    }
}
