/*
 * Result of an asynchronous GET or HEAD run by HttpClient.
 */
package com.zenratra.auth.net;

import java.io.IOException;

public interface Callback {
    void onFailure(Request request, IOException e);

    void onSuccess(Response response);
}
