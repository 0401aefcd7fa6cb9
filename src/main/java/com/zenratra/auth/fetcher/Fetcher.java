/*
 * Single-method contract for fetchers: map an input object to another form, given options.
 */
package com.zenratra.auth.fetcher;

import com.zenratra.auth.i2.FetchOptions;

public interface Fetcher {
    Object fetch(Object data, FetchOptions options);
}
