/*
 * Stand-in for Volley's Request (Volley is not on Maven Central): one HTTP request that a
 * RequestQueue sends; the subclass supplies headers and body and receives the answer.
 */
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {
    private final String method;
    private final String url;

    protected Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public byte[] getBody() {
        return null;
    }

    /** Called on a dispatcher thread with a 2xx answer. */
    protected abstract void deliverResponse(int statusCode, byte[] data);

    /** Called on a dispatcher thread for any other answer (statusCode) or no answer (-1). */
    protected abstract void deliverError(String reason, int statusCode);
}
