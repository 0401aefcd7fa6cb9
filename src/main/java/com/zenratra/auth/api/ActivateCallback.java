/* Result of GameCodeClient.activate; both calls carry back the code it was called with. */
package com.zenratra.auth.api;

public interface ActivateCallback {
    void onSuccess(String code);

    void onFailure(String code, int errorCode, String message);
}
