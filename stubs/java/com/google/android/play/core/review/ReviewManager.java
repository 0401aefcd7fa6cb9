/*
 * Stand-in for Play's in-app review (Play is not here). The request always gets a ticket; the
 * launch completes without showing anything, as Play does when it decides not to ask.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public final class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.i("ReviewManager", "review flow launched for " + activity.getPackageName());
        return new Task<>(null, null);
    }
}
