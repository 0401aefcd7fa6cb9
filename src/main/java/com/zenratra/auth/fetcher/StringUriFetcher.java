/*
 * Parses a string into a Uri with Uri.parse; the options object is not used.
 */
package com.zenratra.auth.fetcher;

import android.net.Uri;

import com.zenratra.auth.i2.FetchOptions;
import kotlin.jvm.internal.Intrinsics;

/**
 * 字符串 URI 抓取器
 *
 * String URI fetcher
 */
public final class StringUriFetcher implements Fetcher {

    public Uri toUri(String data, FetchOptions options) {
        // Uri.parse does not validate its input, so a malformed string still yields a Uri object
        // rather than an exception.
        Uri uri = Uri.parse(data);
        Intrinsics.checkNotNullExpressionValue(uri, "parse(this)");
        return uri;
    }

    @Override
    public Object fetch(Object data, FetchOptions options) {
        return toUri((String) data, options);
    }
}
