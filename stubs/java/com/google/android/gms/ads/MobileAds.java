/* Stand-in for the Google Mobile Ads SDK's start (the ad network is not rebuilt): it only notes that it started. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    public static void initialize(Context context) {
        Log.i("MobileAds", "initialized for " + context.getPackageName());
    }
}
