/*
 * Outcome of a social sign-in (Google, WeChat, QQ, Facebook). The script side implements the short
 * names: b = signed in, a = failed with a code, c = cancelled. Providers report through the
 * readable forms below, which lead to them.
 */
package com.zenratra.auth.social;

import com.zenratra.auth.callback.LoginResult;
import com.zenratra.auth.m.SType;

public interface LoginCallback {
    void b(LoginResult result);

    void a(SType sType, int code, String message);

    void c(SType sType);

    default void onSuccess(LoginResult result) {
        b(result);
    }

    default void onFailure(SType sType, int code, String message) {
        a(sType, code, message);
    }

    default void onCancel(SType sType) {
        c(sType);
    }
}
