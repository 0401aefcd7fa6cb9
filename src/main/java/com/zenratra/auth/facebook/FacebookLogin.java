/*
 * Drives Facebook sign-in as a shared LoginProvider. login keeps the listener, registers a new
 * callback manager with Facebook's LoginManager and starts the login for the public profile. The
 * host must pass its activity result to onActivityResult, which hands it to that callback manager;
 * Facebook then reports success (the account id is the Facebook user id), cancellation or failure,
 * which reach the listener saved by login. logout logs out of Facebook.
 */
package com.zenratra.auth.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.zenratra.auth.callback.LoginResult;
import com.zenratra.auth.login.LoginProvider;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.social.LoginCallback;
import com.zenratra.auth.util.Logger2;

import java.util.Collections;

public class FacebookLogin implements LoginProvider {
    private static final FacebookLogin INSTANCE = new FacebookLogin();

    public static FacebookLogin getInstance() {
        return INSTANCE;
    }

    public CallbackManager callbackManager;
    public LoginCallback listener;
    public String logPrefix = "AuthKit_[FacebookLogin] ";

    @Override
    public void login(Activity activity, LoginCallback listener) {
        // The outcome arrives later through onActivityResult; a second login replaces the listener.
        this.listener = listener;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public FacebookCallback<com.facebook.login.LoginResult> facebookCallback = new FacebookCallback<com.facebook.login.LoginResult>() {
        @Override
        public void onSuccess(com.facebook.login.LoginResult result) {
            String userId = result.getAccessToken().getUserId();
            Logger2.log(logPrefix + "onSuccess " + userId);
            LoginResult loginResult = new LoginResult();
            loginResult.type = SType.FACEBOOK;
            loginResult.userId = userId;
            loginResult.sAccount = userId;
            if (listener != null) {
                listener.onSuccess(loginResult);
            }
        }

        @Override
        public void onCancel() {
            Logger2.log(logPrefix + "onCancel");
            if (listener != null) {
                listener.onCancel(SType.FACEBOOK);
            }
        }

        @Override
        public void onError(FacebookException error) {
            Logger2.log(logPrefix + "onError " + error.getMessage());
            if (listener != null) {
                listener.onFailure(SType.FACEBOOK, 3, error.getMessage());
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a login started here has a callback manager; it picks out Facebook's own request code.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean logout(Context context) {
        Logger2.log(logPrefix + "logout");
        LoginManager.getInstance().logOut();
        return true;
    }
}
