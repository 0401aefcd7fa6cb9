/* Reply of the account deletion request (DESTROY_VTWO). */
package com.zenratra.auth.callback;

public interface AccountStatusCallback {
    void onSuccess();

    void onError(String message);
}
