/*
 * Stand-in for Google Play services on the device (availability, advertising id) and for Play
 * Billing's feature check: Play services count as present, a connected billing client supports
 * product details (the v5 path), and the advertising id is one random id kept in the app's
 * preferences.
 */
package com.zenratra.auth.adid;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;

import java.util.UUID;

public class AdIdFetcher {
    public interface AdIdCallback {
        void onAdIdReceived(String adId);
    }

    public static boolean isFeatureSupported(BillingClient client) {
        return client != null && client.isReady();
    }

    public static boolean isGooglePlayAvailable(Context context) {
        return true;
    }

    public static void fetch(Context context, AdIdCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("standin_ad_id", Context.MODE_PRIVATE);
        String id = prefs.getString("gaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("gaid", id).apply();
        }
        callback.onAdIdReceived(id);
    }
}
