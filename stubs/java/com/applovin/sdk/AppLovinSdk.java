/* Stand-in for the AppLovin SDK's start (the ad network is not rebuilt): it only notes that it started. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private static boolean initialized;

    public static synchronized void initializeSdk(Context context) {
        initialized = true;
        Log.i("AppLovinSdk", "initialized for " + context.getPackageName());
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
