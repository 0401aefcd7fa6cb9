/*
 * Stand-in for Google Play services on the device (availability, advertising id) and for Play
 * Billing's feature check: Play services count as present, a connected billing client supports
 * product details (the v5 path), and the advertising id is the advertising-id service's, read off
 * the main thread as the service requires.
 */
package com.zenratra.auth.adid;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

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

    public static void fetch(final Context context, final AdIdCallback callback) {
        new Thread(() -> {
            try {
                callback.onAdIdReceived(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
            } catch (Exception e) {
                callback.onAdIdReceived("");
            }
        }).start();
    }
}
