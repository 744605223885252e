/*
 * Exercises the app's API client end to end under Robolectric. It covers moving from a refused
 * host to a live HTTPS host, the headers sent on each request, retries giving back replaced
 * answers, an expired token sending the user to the login screen, and the analytics events logged
 * for each call. The tests share the base class's running server and its analytics event list,
 * which is cleared before every test. Calls finish on other threads, so each test idles the main
 * looper until the expected api_start, api_success or api_error event appears, then inspects its
 * parameters.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.ui.LoginActivity;
import com.ms.mss.ui.SplashActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.network.client.ApiClient;
import app.session.LoginInfoStore;
import app.speedtest.ReferrerHelper;
import app.speedtest.ui.TaskCancelSubscriber;
import app.ui.home.HomeActionsKt;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.ApiServer;

public class ApiTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fires one taskCancel request with type 1, passing the same map to the subscriber and to the
     * call. The outcome is only visible as analytics events, so callers must wait on logged()
     * afterwards.
     */
    private static void cancelTask() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 1);
        ApiClient.getInstance().cancelTask(new TaskCancelSubscriber(map, "taskCancel", map), map);
    }

    /** An HTTPS host on a free port that notes each request line with its headers and answers ret 1. */
    private static HttpsServer recorder(List<String> seen) throws Exception {
        // Port 0 lets the system pick a free port, which the test later reads back from
        // getAddress(); backlog 0 keeps the default queue length.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reuses the shared server's TLS setup so the app's client can connect to this host over
        // HTTPS the same way it connects to that server.
        server.setHttpsConfigurator(new HttpsConfigurator(ApiServer.tls()));
        server.createContext("/", ex -> {
            // Records one line per request: the path followed by three header values. An absent
            // header concatenates as "null", so a missing header shows up in the comparison
            // instead of being silently dropped.
            seen.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("platformCode") + " "
                    + ex.getRequestHeaders().getFirst("canalName") + " " + ex.getRequestHeaders().getFirst("source"));
            // A body with ret 1 is what the client has to treat as a success for the api_success
            // event to appear.
            byte[] out = "{\"ret\":1,\"msg\":\"success\"}".getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void deadHostRotatesToLiveOneWithHeadersAndTiming() throws Exception {
        // Sets the app's own installer package, which the referrer lookup below reads and which
        // later arrives in the source header.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // Must run before the call so the referrer source is already known when the request
        // headers are built.
        ReferrerHelper.fetchReferrerSource();
        int closed = closedPort();
        // Copy-on-write because the server's handler thread adds lines while the test thread reads
        // the list.
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpsServer live = recorder(seen);
        try {
            // The closed port comes first, so the client's first attempt is refused and the live
            // host is reached only through rotation.
            MSSApplication.Companion.getInstance().setApiHosts(Arrays.asList(
                    "127.0.0.1:" + closed, "127.0.0.1:" + live.getAddress().getPort()));
            cancelTask();
            assertTrue(idleUntil(() -> !logged("api_success").isEmpty()));
        } finally {
            // Stopped in finally so the port is released even when the wait times out.
            live.stop(0);
        }
        // Exactly one line means the refused host never produced a request and the live host saw
        // taskCancel once, with platformCode 1, the canal name and the installer package set
        // above.
        assertEquals(Arrays.asList("/api/v2.0/taskCancel 1 google com.android.vending"), seen);
        // The active domain is kept as the bare address without the port.
        assertEquals("127.0.0.1", MSSApplication.Companion.getInstance().getActiveDomain());
        Bundle success = logged("api_success").get(0);
        assertTrue(success.getString("url").endsWith("127.0.0.1/api/v2.0/taskCancel"));
        // Checks that the logged time for the call is at least 3000.
        assertTrue(success.getLong("time") >= 3000);
        // Trying two hosts still counts as a single api_start.
        assertEquals(1, logged("api_start").size());
    }

    // A refused answer is retried; the answer it replaces gives its connection back
    @Test
    public void retriedAnswerIsClosed() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        HttpsServer host = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.setHttpsConfigurator(new HttpsConfigurator(ApiServer.tls()));
        host.createContext("/", ex -> {
            // The first request gets 500 and every later one gets 200; the length of 2 matches the
            // two-byte body.
            ex.sendResponseHeaders(calls.incrementAndGet() == 1 ? 500 : 200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        host.start();
        AtomicInteger released = new AtomicInteger();
        // newBuilder keeps the app client's interceptors, retry included, and only adds a listener
        // that counts connection releases.
        OkHttpClient client = ApiClient.getInstance().okHttpClient.newBuilder().eventListener(new EventListener() {
            @Override
            public void connectionReleased(Call call, Connection connection) {
                released.incrementAndGet();
            }
        }).build();
        String address = "127.0.0.1:" + host.getAddress().getPort();
        // Both the active domain and the host list point at this one host, so the retry cannot
        // move to another host.
        MSSApplication.Companion.getInstance().setActiveDomain(address);
        MSSApplication.Companion.getInstance().setApiHosts(Collections.singletonList(address));
        // Try-with-resources closes the final answer, and that close is the second release counted
        // below.
        try (Response answer = client.newCall(new Request.Builder().url("https://" + address + "/api/v2.0/version").build()).execute()) {
            assertEquals(200, answer.code());
        } finally {
            host.stop(0);
        }
        assertEquals(2, calls.get());
        // Two releases: one for the 500 answer that the retry replaced, and one for the closed 200
        // answer.
        assertEquals(2, released.get());
    }

    @Test
    public void expiredTokenClearsLoginAndOpensLogin() {
        // A tourist login and a user login are both saved, each holding a token this test expects
        // to be refused as expired.
        LoginInfoStore.INSTANCE.saveTouristLogin("{\"token\":\"stale\"}");
        LoginInfoStore.INSTANCE.saveUserLogin("{\"token\":\"stale2\",\"email\":\"a@b.c\"}");
        HomeActionsKt.fetchUserInfo(app);
        // getUserInfo falls back from the user login to the tourist one, so a null token means
        // both logins were cleared.
        assertTrue(idleUntil(() -> LoginInfoStore.INSTANCE.getUserInfo().getToken() == null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK is required because the login screen is started from the application context,
        // not from an activity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("The login status has expired, please log in again", toast());
        assertEquals(1, logged("api_start").size());
        // An expiry is logged as a start only, with neither a success nor an error event.
        assertTrue(logged("api_success").isEmpty() && logged("api_error").isEmpty());
    }

    @Test
    public void answersAreTimedAndRefusalsLoggedAsInnerErrors() {
        // Running the splash screen signs the app in, which gives it the token the two calls below
        // depend on.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(idleUntil(() -> LoginInfoStore.INSTANCE.getUserInfo().getToken() != null));
        // Clears the events the splash screen logged so the counts below cover only the two cancel
        // calls.
        FirebaseAnalytics.getInstance(app).events.clear();
        cancelTask();
        assertTrue(idleUntil(() -> !logged("api_success").isEmpty()));
        cancelTask();
        // The second cancel is answered with a refusal, which is logged as api_error instead of
        // api_success.
        assertTrue(idleUntil(() -> !logged("api_error").isEmpty()));
        assertEquals(2, logged("api_start").size());
        Bundle error = logged("api_error").get(0);
        // Refusals carry type inerr, code 0 and the server's message.
        assertEquals("inerr 0 No speed test task", error.getString("type") + " " + error.getString("code") + " " + error.getString("msg"));
        assertEquals(1, logged("api_success").size());
    }
}
