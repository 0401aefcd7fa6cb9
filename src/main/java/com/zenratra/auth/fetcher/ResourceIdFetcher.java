/*
 * Maps an integer resource id to an android.resource Uri under the package of the Context from
 * options.getContext(), or returns null when the id has no resource entry.
 */
package com.zenratra.auth.fetcher;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.zenratra.auth.i2.FetchOptions;
import kotlin.jvm.internal.Intrinsics;

/**
 * 资源 ID 抓取器
 *
 * Resource ID fetcher
 */
public final class ResourceIdFetcher implements Fetcher {

    public Uri toResourceUri(int data, FetchOptions options) {
        if (!resourceExists(data, options.getContext())) return null;
        Uri uri = Uri.parse("android.resource://" + options.getContext().getPackageName() + '/' + data);
        Intrinsics.checkNotNullExpressionValue(uri, "parse(this)");
        return uri;
    }

    private boolean resourceExists(int data, Context context) {
        try {
            // getResourceEntryName throws NotFoundException for unknown ids; that is turned into
            // false rather than propagated.
            return context.getResources().getResourceEntryName(data) != null;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    @Override
    public Object fetch(Object data, FetchOptions options) {
        // Any Number is accepted and narrowed with intValue, so a Long id is truncated to int.
        return toResourceUri(((Number) data).intValue(), options);
    }
}
