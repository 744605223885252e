// Stands in for Play Core's ReviewManager (com.google.android.play:core 1.x): no Play Store here, so no review flow is granted.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public final class ReviewManager {
    ReviewManager() {
    }

    /**
     * This always fails; Play Core's manager succeeds where the Play Store is available.
     */
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(null, new IllegalStateException("The Play Store app is not available."));
    }

    /** Completes without showing anything, as the Play Store does when it shows no review. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null, null);
    }
}
