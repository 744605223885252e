// Stands in for Google Mobile Ads' AdRequest and its Builder (play-services-ads 19.x).
package com.google.android.gms.ads;

public final class AdRequest {
    /** LoadAdError code for a request that was served no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
