/*
 * Customer service through AIHelp: the script signs the player in and out, updates their info
 * and opens the service view.
 */
package com.cocos.game;

import android.app.Activity;

import net.aihelp.init.AIHelpSupport;

public class AIHelpSDK {
    private static AIHelpSDK instance;
    /**
     * Makes the instance on the first call and returns that one on every later call.
     */
    public static AIHelpSDK getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new AIHelpSDK();
        return instance;
    }

    private static final String APP_KEY = "aihelpappkey";
    private static final String DOMAIN = "aihelp.example";
    private static final String APP_ID = "aihelpappid";
    /**
     * Set only by initSDK; showServiceView opens the view on it, so until initSDK has run it is
     * still null.
     */
    private Activity context;

    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity) {
        ChannelSDK.showResult("AIHelpSDK initSDK");
        this.context = activity;
        // The fixed key, domain and id constants go to AIHelp together with the activity.
        AIHelpSupport.init(activity, APP_KEY, DOMAIN, APP_ID);
    }

    public void login(String userId) {
        AIHelpSupport.login(userId);
    }

    public void logout() {
        AIHelpSupport.logout();
    }

    public void updateUserInfo(String userInfo) {
        // The info string is handed on as the script sends it, without parsing.
        AIHelpSupport.updateUserInfo(userInfo);
    }

    public void showServiceView() {
        AIHelpSupport.show(context);
    }
}
