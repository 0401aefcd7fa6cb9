/* Screen, form factor and network facts for the targeting rules. */
package com.zenratra.auth.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    /**
     * Uses the current display metrics, so width and height swap when the screen rotates.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True for the large and xlarge size buckets. For example, a normal phone has
     * SCREENLAYOUT_SIZE_NORMAL (2), which is below LARGE (3), so it gives false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** "wifi", "2G", "3G", "4G", "5G", "mobile" (other cellular), or "" when offline. */
    public static String getNetworkType(Context context) {
        // A missing ConnectivityManager is treated the same as being offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Wifi is checked before the subtype is read. Any other connected type, not only cellular,
        // goes through the switch below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                // The CDMA and 1xRTT subtypes are counted as 2G, along with GPRS and EDGE.
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                // The EVDO and HSPA subtypes, including HSPAP, count as 3G.
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                // LTE is the only subtype mapped to 4G.
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                // Any subtype that matches no case, such as an unknown subtype of 0, gives
                // "mobile".
                return "mobile";
        }
    }
}
