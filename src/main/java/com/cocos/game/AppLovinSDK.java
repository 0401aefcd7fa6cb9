/*
 * Starts the AppLovin SDK for the app; the MAX ads themselves go through MaxSDK.
 */
package com.cocos.game;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinSDK {
    private static AppLovinSDK instance;
    public static AppLovinSDK getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new AppLovinSDK();
        return instance;
    }

    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity) {
        ChannelSDK.showResult("AppLovinSDK initSDK");
        AppLovinSdk.initializeSdk(activity);
    }
}
