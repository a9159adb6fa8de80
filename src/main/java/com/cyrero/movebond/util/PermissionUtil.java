/*
 * Runtime-permission helpers. checkAndRequestPermissions asks only for what is missing, and its
 * answer reaches the activity's onRequestPermissionsResult with the given requestCode.
 * checkIsPermissionNormal cross-checks granted permissions against app ops. defaultSettingDialog
 * offers a route to the app's system settings, or closes the activity when refused.
 */
package com.cyrero.movebond.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cyrero.movebond.R;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    /**
     * Asks for the permissions not granted yet; true when all of them already are.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Collects only the permissions not granted yet, so already granted ones are not asked
        // again.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The request is asynchronous; false means the outcome arrives later through the callback.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * False when a permission the app holds is still switched off in the app ops (some systems
     * keep their own permission manager besides the runtime grant).
     */
    public static boolean checkIsPermissionNormal(Context context) {
        // Before Marshmallow there are no runtime grants, and AppOpsManager.permissionToOp does
        // not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // Null when the manifest requests no permissions.
            if (info.requestedPermissions == null) {
                return true;
            }
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            for (String permission : info.requestedPermissions) {
                String op = AppOpsManager.permissionToOp(permission);
                // Permissions without an app op are skipped, and so are ungranted ones, which are
                // the runtime check's concern.
                if (op == null || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                // checkOpNoThrow reports the mode instead of throwing. Only IGNORED or ERRORED
                // count as switched off; ALLOWED and DEFAULT pass.
                int mode = appOps.checkOpNoThrow(op, android.os.Process.myUid(), context.getPackageName());
                if (mode == AppOpsManager.MODE_IGNORED || mode == AppOpsManager.MODE_ERRORED) {
                    LogUtil.w(TAG, "permission switched off: " + permission);
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, the loop is skipped and the method still returns
            // true.
            LogUtil.w(TAG, "checkIsPermissionNormal", e);
        }
        return true;
    }

    /**
     * Dialog that sends the user to the app's settings page to switch the permissions on.
     */
    public static CustomDialog defaultSettingDialog(final Activity activity) {
        return new CustomDialog.Builder(activity)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: Uri for this app opens its own details screen in Settings.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.permission_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Refusing closes both the dialog and the calling activity.
                        activity.finish();
                    }
                })
                .createIsBind();
    }
}
