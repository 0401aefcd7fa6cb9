/*
 * Converts an OkHttp HttpUrl into its string form through toString; the options object is not
 * consulted.
 */
package com.zenratra.auth.fetcher;

import com.zenratra.auth.i2.FetchOptions;

import okhttp3.HttpUrl;

public final class HttpUrlFetcher implements Fetcher {

    public String toUrlString(HttpUrl data, FetchOptions options) {
        return data.toString();
    }

    @Override
    public Object fetch(Object data, FetchOptions options) {
        return toUrlString((HttpUrl) data, options);
    }
}
