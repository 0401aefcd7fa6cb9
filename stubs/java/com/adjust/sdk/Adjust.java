/*
 * Stand-in for the Adjust attribution SDK (only the calls AdjustSDK makes). onCreate gives the
 * install an id (kept in the app's preferences, as the SDK keeps it); events and third-party
 * sharing options are recorded in logcat under the tag Adjust. Attribution is organic: no network
 * or campaign is known on this machine.
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class Adjust {
    private static String adid;

    public static synchronized void onCreate(AdjustConfig config) {
        SharedPreferences prefs = config.context.getSharedPreferences("adjust_standin", Context.MODE_PRIVATE);
        adid = prefs.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
        Log.i("Adjust", "started app token " + config.appToken + " environment " + config.environment);
    }

    /** The install's id, or null before onCreate. */
    public static synchronized String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.eventToken);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.i("Adjust", "third-party sharing " + sharing.options);
    }

    public static AdjustAttribution getAttribution() {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        attribution.campaign = "";
        return attribution;
    }
}
