/* The SDK's analytics entry; the app only starts it (no events are sent from this part). */
package com.zenratra.auth.util;

import android.app.Application;

public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void init(Application application) {
        Logger3.log("analytics init: " + application.getPackageName());
    }
}
