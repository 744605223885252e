// Stands in for Google Mobile Ads' OnInitializationCompleteListener (play-services-ads 19.x).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
