package com.zenratra.auth.fetcher;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import com.zenratra.auth.i2.FetchOptions;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

/**
 * 资源 Uri 抓取器
 *
 * Resource Uri fetcher
 */
public final class ResourceUriFetcher implements Fetcher {

    public Uri toResolvedUri(Uri data, FetchOptions options) {
        try {
            if (!isAndroidResourceUri(data)) return null;
            String authority = data.getAuthority();
            // isAndroidResourceUri already rejects a null authority, so this fallback only
            // satisfies the non-null type.
            if (authority == null) authority = "";
            // Throws NameNotFoundException when no installed package matches the authority; the
            // catch below rethrows it unchecked.
            Resources resources = options.getContext().getPackageManager().getResourcesForApplication(authority);
            List segments = data.getPathSegments();
            // The two-segment rule checked earlier guarantees indexes 0 and 1 exist: the first is
            // the resource type, the second the resource name.
            String resourceType = (String) segments.get(0);
            int id = resources.getIdentifier((String) segments.get(1), resourceType, authority);
            // getIdentifier returns 0 when nothing matches, and that is reported as an
            // IllegalStateException naming the Uri rather than as a null result.
            if (id == 0) {
                throw new IllegalStateException("Invalid android.resource URI: " + data);
            }
            Uri uri = Uri.parse("android.resource://" + authority + '/' + id);
            Intrinsics.checkNotNullExpressionValue(uri, "parse(this)");
            return uri;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrows the checked exception as the same object, without wrapping it.
            throw sneakyThrow(e);
        }
    }

    private boolean isAndroidResourceUri(Uri data) {
        if (!Intrinsics.areEqual(data.getScheme(), "android.resource")) return false;
        String authority = data.getAuthority();
        // Rejects a null authority, an authority that is blank, and any path segment
        // count other than two.
        return (authority == null || StringsKt.isBlank(authority) || data.getPathSegments().size() != 2) ? false : true;
    }

    @Override
    public Object fetch(Object data, FetchOptions options) {
        return toResolvedUri((Uri) data, options);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
