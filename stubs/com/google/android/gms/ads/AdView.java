// Stands in for Google Mobile Ads' AdView (play-services-ads 19.x): a banner that is never served an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /** Nothing is served to the banner, so the unit is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    /** No ad server answers on this host, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
