// Stands in for Google Mobile Ads' AdListener (play-services-ads 19.x).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
