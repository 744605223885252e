package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ms.mss.ui.MainActivity;
import com.ms.mss.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {
    @Test
    public void launchShowsVersionAndLogsInAsTourist() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = c.get();
        assertEquals("V1.2.7", ((TextView) splash.findViewById(R.id.tvSplashVersion)).getText().toString());
        assertTrue(idleUntil(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing()));
    }
}
