/*
 * Stand-in for the AIHelp customer-service SDK (the service is not here). It keeps the signed-in
 * user and their info, and its service view is a plain full-screen placeholder naming the user.
 */
package net.aihelp.init;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import standin.ui.PlaceholderScreen;

public final class AIHelpSupport {
    private static String userId;
    private static String userInfo;

    public static void init(Activity activity, String appKey, String domain, String appId) {
        Log.i("AIHelp", "init " + appId + " on " + domain);
    }

    public static void login(String id) {
        userId = id;
    }

    public static void logout() {
        userId = null;
        userInfo = null;
    }

    public static void updateUserInfo(String info) {
        userInfo = info;
    }

    public static void show(Activity activity) {
        PlaceholderScreen.show(activity, "Customer service\n" + (userId == null ? "guest" : userId + " " + userInfo),
                Color.rgb(0x0F, 0x76, 0x6E), () -> { });
    }
}
