/*
 * Builds Google Mobile Ads banners, interstitials and rewarded ads and requests their first load;
 * loading is asynchronous, so each method returns before an ad is ready.
 */
package app.ui.home;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Creates the app's ads and starts loading them. Callers check isLoaded() before showing.
 */
public final class AdHelper {
    /** The ad unit the banners are given; the interstitial and rewarded ads use the same one. */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private AdHelper() {
    }

    public static InterstitialAd createInterstitial(Context context) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(AD_UNIT_ID);
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }

    /** Like createInterstitial, and loads the next ad each time one is closed. */
    public static InterstitialAd createReloadingInterstitial(Activity activity) {
        InterstitialAd ad = createInterstitial(activity);
        // Replaces any listener set before, and a caller that sets its own listener afterwards
        // loses the reload.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading anew on close keeps the same object usable for the next show.
                ad.loadAd(new AdRequest.Builder().build());
            }
        });
        return ad;
    }

    /** Puts a banner of adUnitId into container and loads it. */
    public static void showBanner(Activity activity, String adUnitId, ViewGroup container) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        // Added before loading, so the banner takes its place in the layout at once and fills when
        // the ad arrives.
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static RewardedAd createRewardedAd(Activity activity, RewardedAdLoadCallback callback) {
        RewardedAd ad = new RewardedAd(activity, AD_UNIT_ID);
        // The callback receives the outcome of this load; the returned ad can be shown once that
        // reports it loaded.
        ad.loadAd(new AdRequest.Builder().build(), callback);
        return ad;
    }
}
