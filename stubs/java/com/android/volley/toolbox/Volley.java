/*
 * Stand-in for Volley's toolbox.Volley (Volley is not on Maven Central): a request queue with
 * four dispatchers and a disk cache in the app's cache directory.
 */
package com.android.volley.toolbox;

import android.content.Context;
import com.android.volley.RequestQueue;
import java.io.File;

public final class Volley {
    private Volley() {}

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), 4);
    }
}
