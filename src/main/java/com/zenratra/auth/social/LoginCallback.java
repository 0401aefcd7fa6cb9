/*
 * Outcome of a social sign-in (Google, WeChat, QQ, Facebook): signed in, failed with a code, or
 * cancelled.
 */
package com.zenratra.auth.social;

import com.zenratra.auth.callback.LoginResult;
import com.zenratra.auth.m.SType;

public interface LoginCallback {
    void onSuccess(LoginResult result);

    void onFailure(SType sType, int code, String message);

    void onCancel(SType sType);
}
