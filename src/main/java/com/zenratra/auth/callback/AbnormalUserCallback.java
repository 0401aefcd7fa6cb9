/* Reply of the abnormal-user (blacklist) request (ABNORMAL): the server's flag, 1 for a blacklisted user. */
package com.zenratra.auth.callback;

public interface AbnormalUserCallback {
    void onSuccess(int abnormalUser);

    void onFailed(int code, String message);
}
