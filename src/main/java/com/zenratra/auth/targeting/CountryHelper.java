/*
 * The device's country (lower case): the geo lookup's answer once stored, else the SIM's country,
 * else the locale's; and whether the store that installed the app is a given market.
 */
package com.zenratra.auth.targeting;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenratra.auth.gdpr.SdkInit;

import java.util.Locale;

public abstract class CountryHelper {
    public static String getCountryCode() {
        String cty = SdkInit.prefs == null ? "" : SdkInit.prefs.getString("geo_cty");
        if (TextUtils.isEmpty(cty) && DeviceHelper.application != null) {
            TelephonyManager tm = (TelephonyManager) DeviceHelper.application.getSystemService(Context.TELEPHONY_SERVICE);
            cty = tm == null ? "" : tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(cty)) {
            cty = Locale.getDefault().getCountry();
        }
        return cty.toLowerCase(Locale.ROOT);
    }

    /** market is the installing store's package name, e.g. com.android.vending. */
    public static boolean matchesMarket(String market) {
        if (DeviceHelper.application == null || TextUtils.isEmpty(market)) {
            return false;
        }
        try {
            String installer = DeviceHelper.application.getPackageManager()
                    .getInstallerPackageName(DeviceHelper.application.getPackageName());
            return market.trim().equalsIgnoreCase(installer);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
