/* App and device facts the consent, config and targeting parts read. */
package com.zenratra.auth.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /** The remote config (and the forms it drives) is fetched only while the device is online. */
    public static boolean canShowForm(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** The device's memory level: total RAM in whole GB, rounded up (memory_in/memory_out rules compare it). */
    public static int getGdprFlag(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        long gb = 1024L * 1024L * 1024L;
        return (int) ((info.totalMem + gb - 1) / gb);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
