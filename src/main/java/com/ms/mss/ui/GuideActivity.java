/*
 * Shows the first-run guide: a scrolling page with a shaking arrow hint and a button to the main
 * screen. The button logs the event, sets "first_app" to false and replaces this screen with
 * MainActivity. The scroll listener hides the arrow near the bottom of the content. When the user
 * scrolls back up, it shows the arrow again and restarts its shake.
 */
package com.ms.mss.ui;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import app.speedtest.AnalyticsLogger;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.commons.base.BaseActivity;
import com.jalrinor.hcilpsvpn.R;

import app.vpn.core.ViewIds;

import java.util.HashMap;

public final class GuideActivity extends BaseActivity {

    /**
     * True while the shake is running; lets the scroll listener restart the animation only after a
     * hide.
     */
    public boolean arrowVisible;
    public HashMap viewCache;

    @Override
    public void initData() {
        ((Button) getCachedView(ViewIds.btGuideToHome)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AnalyticsLogger.logFirstApp();
                MSSApplication.Companion.getInstance().getPrefs().putBoolean("first_app", false);
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // Finishing removes the guide from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        });

        final Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.view_shake_y);
        ((ImageView) getCachedView(ViewIds.iv_arrow_indicator)).startAnimation(shakeAnimation);
        arrowVisible = true;

        ((NestedScrollView) getCachedView(ViewIds.scrollView)).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public final void onScrollChange(final NestedScrollView v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
                // Hide the arrow once the content is scrolled to within 30px of its end
                if (((NestedScrollView) getCachedView(ViewIds.scrollView)).getChildAt(0).getMeasuredHeight() - (((NestedScrollView) getCachedView(ViewIds.scrollView)).getMeasuredHeight() + ((NestedScrollView) getCachedView(ViewIds.scrollView)).getScrollY()) <= 30) {
                    // The remaining distance is the child height minus (view height + scrollY). A
                    // 2000px child in a 1200px view at scrollY 780 leaves 20px, so the arrow
                    // hides; at scrollY 700 it leaves 100px, so the arrow shows.
                    arrowVisible = false;
                    ((ImageView) getCachedView(ViewIds.iv_arrow_indicator)).clearAnimation();
                    ((ImageView) getCachedView(ViewIds.iv_arrow_indicator)).setVisibility(View.GONE);
                } else {
                    // Restart only after a hide; calling startAnimation on every scroll event
                    // would reset the shake each time.
                    if (!arrowVisible) {
                        ((ImageView) getCachedView(ViewIds.iv_arrow_indicator)).startAnimation(shakeAnimation);
                        arrowVisible = true;
                    }
                    ((ImageView) getCachedView(ViewIds.iv_arrow_indicator)).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View viewCache = (View) this.viewCache.get(i);
        if (viewCache == null) {
            viewCache = findViewById(i);
            this.viewCache.put(i, viewCache);
        }
        return viewCache;
    }
}
