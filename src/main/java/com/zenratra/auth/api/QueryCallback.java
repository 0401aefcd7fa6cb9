/* Result of GameCodeClient.query: the code's info, or the failure code and message. */
package com.zenratra.auth.api;

public interface QueryCallback {
    void onSuccess(GameCodeInfo info);

    void onFailure(int code, String message);
}
