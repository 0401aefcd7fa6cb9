/*
 * Stand-in for the Facebook login SDK. logInWithReadPermissions starts Facebook's login screen (not
 * here) for a result under request code 64206; the callback registered with the host's callback
 * manager is answered from that result: its extras "user_id" and "access_token" sign in, a result
 * without them is a cancel. No session is kept, so logOut has nothing to end.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_LOGIN = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("permissions", String.join(",", permissions)),
                REQUEST_LOGIN);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_LOGIN, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra("user_id");
            String token = data == null ? null : data.getStringExtra("access_token");
            if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(userId)));
            }
        });
    }

    public void logOut() {
    }
}
