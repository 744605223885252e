/*
 * Tracks whether the app is in the foreground by counting started activities, and when the app
 * comes back from the background it creates an interstitial ad and shows it a moment later if it
 * has loaded. isForeground and activityCount are shared by the start and stop callbacks, and they
 * stay correct only if every onActivityStarted is matched by an onActivityStopped. The first
 * launch shows no ad because isForeground starts true.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.ms.mss.app.MSSApplication;

import app.session.LoginInfoStore;
import app.ui.home.AdHelper;

import kotlin.jvm.internal.Intrinsics;

public final class InterstitialAdLifecycle implements Application.ActivityLifecycleCallbacks {

    public boolean isForeground = true;
    public int activityCount = 0;

    public InterstitialAd interstitialAd; // 保存 InterstitialAd 实例

    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 不需要处理
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both tests are needed: the first start after the count fell to zero (count 0, flag
        // false) counts as a return to the foreground, while later starts only raise the count.
        if (!isForeground && activityCount == 0) {
            isForeground = true;
            loadAndShowAd();
        }
        activityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 不需要处理
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // 不需要处理
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: two started activities give a count of 2; stopping one leaves 1 and the app
        // stays in the foreground; stopping the second gives 0 and marks it as in the background.
        activityCount--;
        if (activityCount == 0) {
            isForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // 不需要处理
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 不需要处理
    }

    public final void loadAndShowAd() {
        // Users whose class type is "1" get no ad; any other value goes on to create one.
        if (!Intrinsics.areEqual(LoginInfoStore.INSTANCE.getUserInfo().getClassType(), "1")) {
            // 创建 InterstitialAd 实例
            interstitialAd = AdHelper.createInterstitial(MSSApplication.Companion.getInstance());

            // 延迟 1.5 秒后若广告已加载则显示
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The ad is shown only if it finished loading within the 1500 ms delay;
                    // otherwise nothing is shown and there is no second attempt.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }, 1500);
        }
    }
}
