// Stands in for Play Core's ReviewInfo (com.google.android.play:core 1.x).
package com.google.android.play.core.review;

public final class ReviewInfo {
    private ReviewInfo() {
    }
}
