/*
 * Base class for the app's Robolectric tests. One shared server runs for each test class. Before
 * every test the base gives the device a new ANDROID_ID, clears the analytics events, points
 * domain_list and the API hosts at that server, saves the current web URL and resets the click
 * guard and the ready flag. After the test it destroys the screens it set up, restores the web
 * URL, the server's release values and the retry count. The helpers wrap common steps: idle until
 * a condition holds, take the next started screen or service, sign in through the login screen,
 * and read texts, toasts and logged events.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.service.ClashVpnService;
import com.ms.mss.ui.LoginActivity;
import com.ms.mss.ui.SplashActivity;
import com.ms.mss.ui.WebActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.core.AppConfig;
import app.core2.AppState;
import app.network.client.ApiClient;
import app.network.client.RetryInterceptor;
import app.session.LoginInfoStore;
import app.speedtest.RepeatClickGuard;
import server.ApiServer;

/**
 * Base of the app's tests: the API server's stand-in runs, the app's own setting points at it, and
 * each test is a new device with no analytics events yet; what a test changes in the app's and the
 * server's statics is put back after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The web host before the test (the splash screen moves it to the server's). */
    protected String web;
    /** Screens set up by launch (or added by a test), destroyed after the test. */
    protected final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The retry interceptor that noRetries changed; it stays null otherwise, so putBack restores
     * maxRetries only when a test turned retries off.
     */
    private RetryInterceptor retry;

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
        // A random ANDROID_ID makes every test look like a new device to the app and the server.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.clear();
        MSSApplication.Companion.getInstance().getPrefs().putString("domain_list", ApiServer.DOMAIN_LIST);
        // A single host without a port; tests that need other hosts replace this list.
        MSSApplication.Companion.getInstance().setApiHosts(Collections.singletonList("127.0.0.1"));
        web = AppConfig.getWebUrl();
        // Puts the last click far in the past so a test's first tap is not dropped as a repeat.
        ReflectionHelpers.setStaticField(RepeatClickGuard.class, "lastClick", -500L);
        AppState.ready = false;
    }

    @After
    public void putBack() {
        // Screens a test already finished and destroyed are skipped.
        for (ActivityController<?> c : opened) if (!c.get().isDestroyed()) c.close();
        AppConfig.setWebUrl(web);
        // Resets the server's release values after every test, so a test that changes them does
        // not affect the next one.
        ApiServer.release(27, "1.2.8", false);
        // Restores 3 retries on the interceptor that noRetries set to 0.
        if (retry != null) retry.maxRetries = 3;
    }

    /** Runs the main looper until the condition holds (20 s of real time at most). */
    protected static boolean idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time; each round sleeps 20 ms and advances the looper 50 ms,
        // so looper time runs ahead of real time. An interrupt ends the wait as a failure.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }

    /** Waits for the screen the activity opens next and takes its Intent. */
    protected static Intent next(Activity activity) {
        // peek waits without taking the Intent; get then takes it, so the next call sees the
        // screen started after this one.
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Recorded so putBack destroys the screen even when the test fails.
        opened.add(c);
        return c;
    }

    /** The Intent of the screen the splash screen opens. */
    protected Intent splash() {
        // A null Intent starts the splash screen the way the launcher would.
        return next(launch(SplashActivity.class, null).get());
    }

    /** The home screen's Intent from the splash screen after the first run; premium: for a premium user. */
    protected Intent mainIntent(boolean premium) {
        MSSApplication.Companion.getInstance().getPrefs().putBoolean("first_app", false);
        Intent main = splash();
        if (premium) {
            // Makes the current token premium on the server, then runs the splash screen again so
            // the app picks up the premium state.
            ApiServer.makePremium(LoginInfoStore.INSTANCE.getUserInfo().getToken());
            main = splash();
        }
        return main;
    }

    /** API calls fail at once: the app's retries are off for the rest of the test. */
    protected void noRetries() {
        // Relies on the retry interceptor being second in the app client's interceptor list.
        retry = (RetryInterceptor) ApiClient.getInstance().okHttpClient.interceptors().get(1);
        retry.maxRetries = 0;
    }

    /** Signs in through the app's login screen, so the app stores the login itself. */
    protected static void signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, email, password);
        // The login screen finishing is taken as the sign-in having completed.
        assertTrue(idleUntil(login::isFinishing));
    }

    protected static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.tieLoginUsername)).setText(email);
        ((EditText) login.findViewById(R.id.tieLoginPassword)).setText(password);
        login.findViewById(R.id.btLoginSubmit).performClick();
    }

    /** Taps the toolbar's navigation (back) arrow. */
    protected static void tapBack(Activity activity, int toolbarId) {
        ViewGroup bar = activity.findViewById(toolbarId);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Clicks every ImageButton directly inside the toolbar, the navigation arrow being one
            // of them.
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
    }

    protected static void assertWeb(Intent intent, String title, String path) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        // Compares against the web URL current at assertion time, which is the server's once the
        // splash screen has moved it.
        assertEquals(AppConfig.webUrl + path, intent.getStringExtra("url"));
    }

    /** The parameters of each analytics event of that name, oldest first. */
    protected static List<Bundle> logged(String name) {
        // Events come out in logged order, and only their parameter bundles are kept.
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.stream()
                .filter(e -> e.name.equals(name)).map(e -> e.params).collect(Collectors.toList());
    }

    /** A local port nothing listens on. */
    protected static int closedPort() throws IOException {
        // Binds a free port and closes it again, so nothing listens there when the number is
        // returned.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Waits for the service the app starts next and takes its Intent. */
    protected static Intent nextService() {
        // Same peek-then-take pattern as next, but for services the application starts.
        assertTrue(idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Builds the app's VPN service from the Intent and runs its start command. */
    protected static ClashVpnService runService(Intent intent) {
        // Starts the service with flags 0 and start id 1, after create.
        return Robolectric.buildService(ClashVpnService.class, intent).create().startCommand(0, 1).get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
