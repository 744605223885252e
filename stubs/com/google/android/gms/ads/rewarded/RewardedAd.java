// Stands in for Google Mobile Ads' RewardedAd (play-services-ads 19.x): no ad loads unless a test calls fillNextLoad(RewardItem).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public final class RewardedAd {
    /** Main-looper time a request takes to come back without an ad. */
    private static final long NO_FILL_DELAY_MS = 1000;

    private static RewardItem nextFill;

    private RewardItem reward;

    /**
     * The context and ad unit are ignored, because serving depends on fillNextLoad alone.
     */
    public RewardedAd(Context context, String adUnitId) {
    }

    /** Test hook: the next loadAd of any RewardedAd is served an ad, and showing it earns reward. */
    public static void fillNextLoad(RewardItem reward) {
        nextFill = reward;
    }

    /** The callback hears on the main thread: at once when served, NO_FILL_DELAY_MS later when not. */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        RewardItem fill = nextFill;
        nextFill = null;
        Handler main = new Handler(Looper.getMainLooper());
        if (fill != null) {
            main.post(() -> {
                reward = fill;
                callback.onRewardedAdLoaded();
            });
        } else {
            main.postDelayed(() -> callback.onRewardedAdFailedToLoad(new LoadAdError()), NO_FILL_DELAY_MS);
        }
    }

    public boolean isLoaded() {
        return reward != null;
    }

    /** Shows the loaded ad once: the user watches it to the end, earns its reward and closes it. */
    public void show(Activity activity, RewardedAdCallback callback) {
        RewardItem earned = reward;
        if (earned == null) {
            return;
        }
        reward = null;
        // Unlike the SDK, onRewardedAdOpened is never called before the reward and close
        // callbacks.
        callback.onUserEarnedReward(earned);
        callback.onRewardedAdClosed();
    }
}
