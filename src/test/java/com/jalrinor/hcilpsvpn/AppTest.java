package com.jalrinor.hcilpsvpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ms.mss.app.MSSApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Base of the app's tests: the API server's stand-in runs, the app's own setting points at it, and
 * each test is a new device with no analytics events yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ApiServer.stop();
    }

    @Before
    public void pointAtServer() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.clear();
        MSSApplication.Companion.getInstance().getPrefs().putString("domain_list", ApiServer.DOMAIN_LIST);
        MSSApplication.Companion.getInstance().setPendingList(Collections.singletonList("127.0.0.1"));
    }

    /** Runs the main looper until the condition holds (10 s of real time at most). */
    protected static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }
}
