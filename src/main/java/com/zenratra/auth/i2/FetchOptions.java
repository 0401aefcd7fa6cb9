/*
 * Options handed to a Fetcher; getContext() gives the Context the fetchers resolve resources with.
 */
package com.zenratra.auth.i2;

import android.content.Context;

public final class FetchOptions {
    private final Context context;

    public FetchOptions(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
