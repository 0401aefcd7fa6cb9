/*
 * Uri helpers for the fetchers: q tells a file:///android_asset/... Uri, h gives the first path
 * segment or null.
 */
package com.zenratra.auth.m2;

import android.net.Uri;

import java.util.List;

public abstract class i {
    public static boolean q(Uri uri) {
        return "file".equals(uri.getScheme()) && "android_asset".equals(h(uri));
    }

    public static String h(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? null : segments.get(0);
    }
}
