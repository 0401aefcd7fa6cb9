/*
 * Options handed to a Fetcher; g() gives the Context the fetchers resolve resources with.
 */
package com.zenratra.auth.i2;

import android.content.Context;

public final class m {
    private final Context context;

    public m(Context context) {
        this.context = context;
    }

    public Context g() {
        return context;
    }
}
