/*
 * Turns a Uri that names a local path into a File and returns null for anything else; fetch casts
 * its input to Uri and calls toFile.
 */
package com.zenratra.auth.fetcher;

import android.net.Uri;

import com.zenratra.auth.i2.FetchOptions;
import kotlin.jvm.internal.Intrinsics;
import com.zenratra.auth.m2.UriUtils;
import kotlin.text.StringsKt;

import java.io.File;

/**
 * 文件 Uri 抓取器
 *
 * File Uri fetcher
 */
public final class FileUriFetcher implements Fetcher {

    public File toFile(Uri data, FetchOptions options) {
        if (!isFileUri(data)) return null;
        // Clearing the scheme leaves the path portion as the string the File is built from; a Uri
        // that already has no scheme is used as is.
        Uri fileUri = data.getScheme() != null ? data.buildUpon().scheme(null).build() : data;
        return new File(fileUri.toString());
    }

    private boolean isFileUri(Uri data) {
        if (UriUtils.isAssetUri(data)) return false;
        String scheme = data.getScheme();
        // A missing scheme is treated like an explicit file scheme, so bare paths qualify as well.
        if (scheme == null || Intrinsics.areEqual(scheme, "file")) {
            String path = data.getPath();
            // A null path is replaced by an empty string before startsWith tests it against '/', and
            // only then is UriUtils.firstPathSegment consulted.
            if (StringsKt.startsWith(path == null ? "" : path, '/', false)) {
                return UriUtils.firstPathSegment(data) != null;
            }
        }
        return false;
    }

    @Override
    public Object fetch(Object data, FetchOptions options) {
        return toFile((Uri) data, options);
    }
}
