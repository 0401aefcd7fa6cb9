/*
 * Uri helpers for the fetchers: isAssetUri tells a file:///android_asset/... Uri, firstPathSegment
 * gives the first path segment or null.
 */
package com.zenratra.auth.m2;

import android.net.Uri;

import java.util.List;

public abstract class UriUtils {
    public static boolean isAssetUri(Uri uri) {
        return "file".equals(uri.getScheme()) && "android_asset".equals(firstPathSegment(uri));
    }

    public static String firstPathSegment(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? null : segments.get(0);
    }
}
