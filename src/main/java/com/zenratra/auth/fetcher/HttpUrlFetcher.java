/*
 * Converts an OkHttp HttpUrl into its string form through toString; the options object is not
 * consulted.
 */
package com.zenratra.auth.fetcher;

import com.zenratra.auth.i2.m;

import okhttp3.HttpUrl;

public final class HttpUrlFetcher implements Fetcher {

    public String toUrlString(HttpUrl data, m options) {
        return data.toString();
    }

    @Override
    public Object fetch(Object data, m options) {
        return toUrlString((HttpUrl) data, options);
    }
}
