// Stands in for Google Mobile Ads' RewardItem (play-services-ads 19.x): the app reads neither its type nor its amount.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    public RewardItem(String type, int amount) {
    }
}
