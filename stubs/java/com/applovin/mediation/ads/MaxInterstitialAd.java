/*
 * Stand-in for an AppLovin MAX full-screen ad (the ad network is not rebuilt). loadAd loads on the
 * main thread's next turn, isReady is true once loaded, and showAd uses the ad up (it must be loaded
 * again) and shows a plain full-screen placeholder.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import standin.ui.PlaceholderScreen;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> ready = true);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        PlaceholderScreen.show(activity, "Ad " + adUnitId, Color.rgb(0x1E, 0x3A, 0x8A), () -> { });
    }
}
