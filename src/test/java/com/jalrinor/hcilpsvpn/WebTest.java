/*
 * Tests WebActivity as opened from the about screen. It covers the URL and cookies loaded for a
 * tourist or a signed-in user, the loading view, back navigation through WebView history, and the
 * client hooks for errors, links and JS alerts. The test object subscribes to EventBus only where
 * needed and unregisters in @After, collecting RefreshUserInfoMessage posts in posted. Hooks are
 * called directly on the shadow's stored clients with hand-built requests and errors.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ms.mss.app.MSSApplication;
import com.ms.mss.commons.event.RefreshUserInfoMessage;
import com.ms.mss.ui.AboutActivity;
import com.ms.mss.ui.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppConfig;
import app.core2.AppState;
import app.session.LoginInfoStore;

public class WebTest extends AppTest {
    /**
     * Filled by onRefresh while this test is registered, and read after the activity is destroyed.
     */
    private final List<RefreshUserInfoMessage> posted = new ArrayList<>();

    @After
    public void reset() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRefresh(RefreshUserInfoMessage message) {
        posted.add(message);
    }

    /**
     * Goes through the about screen's ll_about row, so the web activity receives the intent the
     * app builds. It returns the controller so tests can drive the lifecycle.
     */
    private static ActivityController<WebActivity> open() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.ll_about).performClick();
        return Robolectric.buildActivity(WebActivity.class, shadowOf(about).getNextStartedActivity()).setup();
    }

    private static ShadowWebView page(WebActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.wvWeb));
    }

    /**
     * Sends both the down and the up back key event to the activity, as a hardware press would.
     */
    private static void back(WebActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A dynamic proxy: getUrl returns the parsed url, and every other method returns mainFrame,
     * which answers isForMainFrame. Only those two calls return values of the right type.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    /**
     * An error with the chosen code and a fixed description. The activity reacts differently to -2
     * and -6, as shown below.
     */
    private static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR_FAILED"; }
        };
    }

    @Test
    public void opensPageWithQueryTokenAndCookies() {
        AppState.getPreferenceStore().putString("source", "com.android.vending");
        LoginInfoStore.INSTANCE.saveTouristLogin("{\"token\":\"guest\"}");
        // A tourist's URL carries platformCode, canalName and the stored source, with no token and
        // no cookie.
        String page = web + "about?platformCode=1&canalName=google&source=com.android.vending";
        assertEquals(page, page(open().get()).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(web));
        // A signed-in user gets &token=tk appended, plus token and email cookies on the web host.
        LoginInfoStore.INSTANCE.saveUserLogin("{\"token\":\"tk\",\"email\":\"a@example.com\"}");
        WebActivity a = open().get();
        assertEquals("About Us", text(a, R.id.tv_title));
        assertEquals(page + "&token=tk", page(a).getLastLoadedUrl());
        assertEquals("token=tk; email=a@example.com", CookieManager.getInstance().getCookie(web));
        View loading = a.findViewById(R.id.animation_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        WebView view = a.findViewById(R.id.wvWeb);
        // The signed-in page loads no plain http resource.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // The loading view stays visible through onPageStarted and hides on onPageFinished.
        page(a).getWebViewClient().onPageStarted(view, page + "&token=tk", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        page(a).getWebViewClient().onPageFinished(view, page + "&token=tk");
        assertEquals(View.GONE, loading.getVisibility());
    }

    // Back through history, then close, which asks for a user refresh
    @Test
    public void backWalksHistoryThenCloses() {
        ActivityController<WebActivity> c = open();
        WebActivity a = c.get();
        // With two history entries, one back press returns to about. The next finds nothing before
        // about and finishes the activity.
        page(a).pushEntryToHistory(web + "about");
        page(a).pushEntryToHistory(web + "faqs");
        back(a);
        assertEquals(web + "about", ((WebView) a.findViewById(R.id.wvWeb)).getUrl());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
        // Registering only now counts just the posts made during pause, stop and destroy, which
        // must be exactly one.
        EventBus.getDefault().register(this);
        c.pause().stop().destroy();
        assertEquals(1, posted.size());
    }

    // Load errors, the error page's refresh, mailto and JS alerts
    @Test
    public void errorsSwitchHostAndPageHandlesLinksAndAlerts() {
        // Two hosts are configured so that switching between them can be observed.
        MSSApplication.Companion.getInstance().setWebHosts(Arrays.asList("127.0.0.1", "localhost"));
        WebActivity a = open().get();
        WebView view = a.findViewById(R.id.wvWeb);
        WebViewClient client = page(a).getWebViewClient();
        String url = page(a).getLastLoadedUrl();
        // A sub-resource error is ignored. A main-frame -6 error shows error_page but keeps the
        // host.
        client.onReceivedError(view, request(web + "logo.png", false), error(-2));
        client.onReceivedError(view, request(url, true), error(-6));
        assertEquals(web, AppConfig.getWebUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_page).getVisibility());
        // Each main-frame -2 error moves to the next host and wraps around: the first host, then
        // the second, then the first again.
        client.onReceivedError(view, request(url, true), error(-2));
        assertEquals("https://localhost/#/", AppConfig.getWebUrl());
        client.onReceivedError(view, request(url, true), error(-2));
        assertEquals("https://127.0.0.1/#/", AppConfig.getWebUrl());
        // tv_refresh finishes the activity and restarts it with an intent that loads the same URL.
        a.findViewById(R.id.tv_refresh).performClick();
        assertTrue(a.isFinishing());
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(url, page(Robolectric.buildActivity(WebActivity.class, again).setup().get()).getLastLoadedUrl());

        // mailto links are taken over and sent as ACTION_SENDTO; web links return false, so the
        // WebView loads them itself.
        assertTrue(client.shouldOverrideUrlLoading(view, request("mailto:help@example.com", true)));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, request(web + "faqs", true)));
        boolean[] confirmed = {false};
        // onJsAlert shows the message in an alert dialog and confirms the JsResult, which sets
        // confirmed[0].
        assertTrue(page(a).getWebChromeClient().onJsAlert(view, url, "Saved", new JsResult(r -> confirmed[0] = true)));
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(confirmed[0]);
    }
}
