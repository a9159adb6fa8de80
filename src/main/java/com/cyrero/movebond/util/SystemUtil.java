/*
 * Wraps ActivityManager and PackageManager queries about running services, the foreground task and
 * installed apps in stateless static methods. getRunningService lists running services by class
 * name and getRunningPackageName by distinct package. isForeground compares a package with the top
 * activity of the most recent task. isSystemApp first looks the package up among launcher apps
 * from getInstallAppPkgNames and only then reads its system flag.
 */
package com.cyrero.movebond.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {

    /**启动的服务
     *
     * */
    public static List<String> getRunningService(Context c) {
        // Asks for at most 400 services, so any beyond that cap are not listed; a package with
        // several running services appears once per service.
        ActivityManager am = (ActivityManager) c.getSystemService(c.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(400);
        List<String> nameList = new ArrayList<String>();
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningService) {
            nameList.add(runningServiceInfo.service.getClassName());
        }
        return nameList;
    }


    public static List<String> getRunningPackageName(Context c) {
        ActivityManager am = (ActivityManager) c.getSystemService(c.ACTIVITY_SERVICE);
        // Capped at 1000 services; contains() keeps each package once in first-seen order, at the
        // cost of a linear scan of the list for every service.
        List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(1000);
        List<String> nameList = new ArrayList<String>();
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningService) {
            if(!nameList.contains(runningServiceInfo.service.getPackageName())){
                nameList.add(runningServiceInfo.service.getPackageName());
                LogUtil.i("package:", "name ------>" + runningServiceInfo.service.getPackageName());
            }
        }

        return nameList;
    }

    /**
     * 判断应用是否处于前台（栈顶的Activity）
     */
    public static boolean isForeground(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is fetched and only its top activity's package is
        // compared, so an app whose task is not on top returns false.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (pkgName.equals(cpn.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取所有安装App的包名
     *
     * @param context 上下文
     * @return 安装App包名
     */
    public static List<String> getInstallAppPkgNames(Context context) {
        PackageManager pm = context.getPackageManager();   // 获得PackageManager对象
        // 通过查询，获得所有ResolveInfo对象.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN, null)
                        .addCategory(Intent.CATEGORY_LAUNCHER), 0
        );
        List<String> pkgNames = new ArrayList<>();

        for (ResolveInfo reInfo : resolveInfos) {
            //apk包的内部名字
            pkgNames.add(reInfo.activityInfo.packageName);
        }
        return pkgNames;
    }

    /**
     * 判断当前包名的应用是否是系统应用
     *
     * @param context 上下文
     * @return 包名 是否为系统应用
     */
    public static boolean isSystemApp(Context context, String pkgName) {
        List<String> packageNames = getInstallAppPkgNames(context);

        // A package without a launcher activity returns false without its flags being read, even
        // if it is a system package.
        if (null != packageNames && null != pkgName) {
            if (packageNames.contains(pkgName)) {
                try {
                    // FLAG_SYSTEM is a single bit, so a masked result above zero means the flag is
                    // set; a NameNotFoundException is printed and the method falls through to
                    // false.
                    PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
                    //判断是否是系统应用
                    return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
