// Stands in for Google Mobile Ads' InterstitialAd (play-services-ads 19.x): no ad loads unless a test calls fillNextLoad().
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private static boolean fillNext;

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Test hook: the next loadAd of any InterstitialAd is served an ad. */
    public static void fillNextLoad() {
        fillNext = true;
    }

    /** Whether an ad is served depends on fillNextLoad() alone, so the unit is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Decided synchronously, and unlike the SDK, neither onAdLoaded nor onAdFailedToLoad
        // reaches the listener.
        loaded = fillNext;
        fillNext = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once; the user closes it at once. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
