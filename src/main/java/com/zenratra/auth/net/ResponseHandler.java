/*
 * Result of an async POST, called once on a pool thread.
 */
package com.zenratra.auth.net;

public interface ResponseHandler {
    void onError(Response response, int code, String message);

    void onSuccess(Response response);
}
