/*
 * Stand-in for Firebase Analytics (not served outside Google's repository). Each event and the user
 * id go to logcat under the tag FirebaseAnalytics, where the real SDK would send them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private String userId;

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params + " user=" + userId);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "userId " + id);
    }
}
