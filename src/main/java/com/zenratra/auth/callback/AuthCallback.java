/* Result of a device registration, migration or social registration: the stored user, or a code. */
package com.zenratra.auth.callback;

import com.zenratra.auth.m.YFAutoUser;

public interface AuthCallback {
    void onSuccess(YFAutoUser user);

    void onFailed(int code, String message);
}
