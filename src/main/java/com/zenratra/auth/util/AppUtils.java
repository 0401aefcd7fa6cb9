/*
 * App facts read from the package manager.
 */
package com.zenratra.auth.util;

import android.content.Context;

public class AppUtils {
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
