/*
 * Starts the Google Mobile Ads SDK for the app.
 */
package com.cocos.game;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

public class ADMobSDK {
    private static ADMobSDK instance;
    /**
     * Creates the instance on the first call; every later call returns that same instance.
     */
    public static ADMobSDK getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new ADMobSDK();
        return instance;
    }

    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity) {
        ChannelSDK.showResult("ADMobSDK initSDK");
        // No completion listener is passed, so nothing here reports when start-up finishes.
        MobileAds.initialize(activity);
    }
}
