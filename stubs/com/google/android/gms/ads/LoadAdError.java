// Stands in for Google Mobile Ads' LoadAdError (play-services-ads 19.x): the app reads nothing from it.
package com.google.android.gms.ads;

public final class LoadAdError {
}
