/*
 * Facebook sign-in. SocialLoginManager reaches it only when the Facebook SDK is in the app; this app
 * has none, so a login here answers that Facebook sign-in is not supported.
 */
package com.zenratra.auth.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenratra.auth.login.LoginProvider;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.social.LoginCallback;

public class FacebookLogin implements LoginProvider {
    private static final FacebookLogin INSTANCE = new FacebookLogin();

    public static FacebookLogin getInstance() {
        return INSTANCE;
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        if (callback != null) {
            callback.onFailure(SType.FACEBOOK, 3, "The SType is not supported");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean logout(Context context) {
        return true;
    }
}
