/* Result of the server login (LOGIN_V) of a known user. */
package com.zenratra.auth.callback;

public interface LoginCallback {
    void onSuccess();

    void onError(int code, String message);
}
