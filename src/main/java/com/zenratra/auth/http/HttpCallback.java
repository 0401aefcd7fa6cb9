/*
 * Result of HttpClient.post, called once on a pool thread. Callers use one of two forms: the
 * game-code form (onFailure(int, String) / onSuccess) or the billing form (onFailure(Request,
 * IOException) / onResponse); HttpClient calls onFailure(Request, IOException) and onSuccess, and
 * the defaults hand each on to the other form.
 */
package com.zenratra.auth.http;

import com.zenratra.auth.net.Request;
import com.zenratra.auth.net.Response;

import java.io.IOException;

public interface HttpCallback {
    default void onFailure(int code, String message) {
    }

    default void onSuccess(Response response) {
        onResponse(response);
    }

    /** A transport failure is 204; an answer other than HTTP 200 passes its status code on. */
    default void onFailure(Request request, IOException e) {
        onFailure(e instanceof StatusException ? ((StatusException) e).code : 204, String.valueOf(e.getMessage()));
    }

    default void onResponse(Response response) {
    }

    /** An answer other than HTTP 200, with its status code. */
    class StatusException extends IOException {
        public final int code;

        public StatusException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
