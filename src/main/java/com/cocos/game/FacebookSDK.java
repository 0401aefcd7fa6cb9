/*
 * Keeps one lazily created FacebookSDK; initSDK logs a message and stores the given activity in
 * context, the class's only state.
 */
package com.cocos.game;

import android.app.Activity;

public class FacebookSDK {
    private static FacebookSDK instance;
    public static FacebookSDK getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new FacebookSDK();
        return instance;
    }

    private Activity context;
    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity) {
        ChannelSDK.showResult("FacebookSDK initSDK");
        this.context = activity;
    }
        
}
