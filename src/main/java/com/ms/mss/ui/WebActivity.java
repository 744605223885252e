/*
 * Shows a web page inside the app. initData reads the "url" and "title" extras, configures the
 * WebView, adds platform and source query parameters, plus a token for bound users on app hosts,
 * and loads the result. The WebViewClient shows and hides the loading animation, shows the error
 * page, and on main-frame failures calls switchHost, which moves the app-wide web base URL to the
 * next host in the list so later pages use it; mailto links open a SENDTO intent instead.
 * JavaScript alerts become native dialogs. The refresh link restarts the activity with the
 * already-extended URL, back steps through page history first, and onDestroy posts
 * RefreshUserInfoMessage and destroys the WebView.
 */
package com.ms.mss.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.commons.base.BaseActivity;
import com.ms.mss.commons.event.RefreshUserInfoMessage;
import com.jalrinor.hcilpsvpn.R;

import app.core2.AppState;
import app.util.Logger;
import app.vpn.core.ViewIds;
import app.core.AppConfig;
import app.session.LoginInfoStore;
import app.speedtest.AnalyticsLogger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The client fields share the error and loading flags with this activity and are attached to the
 * WebView in configureWebView.
 */
public final class WebActivity extends BaseActivity {

    /**
     * Set by either onReceivedError and reset at each page start; it is only read by the debug log
     * in onPageFinished.
     */
    public boolean error;
    /**
     * The animation is shown at a page start only while this is true, and showing it clears the
     * flag, so later starts skip it.
     */
    public boolean loading;
    public HashMap<Integer, View> viewCache;
    /**
     * Page lifecycle and navigation hooks, attached in configureWebView.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            // The animation is hidden whether or not the load failed.
            Logger.debug("------------ " + error);
            ((LottieAnimationView) getViewById(ViewIds.animation_view)).setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Each new page start clears the error state left by the previous page.
            error = false;
            if (loading) {
                loading = false;
                ((LottieAnimationView) getViewById(ViewIds.animation_view)).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // On API 23+ the super call in the request-based overload forwards main-frame errors
            // to this method, so returning early there keeps one host switch per failure.
            super.onReceivedError(view, errorCode, description, failingUrl);
            ((ConstraintLayout) getViewById(ViewIds.error_page)).setVisibility(View.VISIBLE);
            error = true;
            Logger.debug("------------error1 " + errorCode);
            if (Build.VERSION.SDK_INT >= 23) {
                return;
            }
            // Below API 23 this is the only path that switches hosts.
            switchHost(failingUrl, description);
        }

        @Override
        @TargetApi(21)
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            // For main-frame requests the super call runs the legacy overload above, which also
            // shows the error page.
            super.onReceivedError(view, request, error);
            // An error code of -6 gets no error page, flag or host switch from this overload.
            if (error != null && error.getErrorCode() == -6) {}
            else {
                ((ConstraintLayout) getViewById(ViewIds.error_page)).setVisibility(View.VISIBLE);
                // WebActivity.this is needed because the parameter named error hides the field.
                WebActivity.this.error = true;
                final StringBuilder message = new StringBuilder().append("------------error2 ");
                // With a null error both the code and the description are null, and the log shows
                // "null" for each.
                Integer code;
                if (error != null) {
                    code = error.getErrorCode();
                } else {
                    code = null;
                }
                message.append(code).append(" -- ");
                CharSequence errorDescription;
                if (error != null) {
                    errorDescription = error.getDescription();
                } else {
                    errorDescription = null;
                }
                Logger.debug(message.append(errorDescription).toString());
                // Only main-frame failures on API 23+ switch hosts; failed subresources leave the
                // base URL alone.
                if (request != null && request.isForMainFrame() && Build.VERSION.SDK_INT >= 23) {
                    final String host = request.getUrl().getHost();
                    final CharSequence description = error != null ? error.getDescription() : null;
                    // getDescription returns a CharSequence; one that is not a String is passed on
                    // as null.
                    switchHost(host, description instanceof String ? (String) description : null);
                    }
                }
            }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // The "mailto:" prefix is matched case-sensitively, so "MAILTO:" links still load in
            // the WebView. Returning true stops the WebView from loading the mail link; false lets
            // every other URL load in place.
            if (request != null) {
                final Uri url = request.getUrl();
                if (url != null) {
                    final String urlText = url.toString();
                    if (urlText != null && StringsKt.startsWith(urlText, "mailto:", false)) {
                        final Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(urlText));
                        WebActivity.this.startActivity(intent);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Only alerts are handled; the progress and title callbacks do nothing.
     */
    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {}

        @Override
        public void onReceivedTitle(final WebView view, final String title) {}
        @Override
        public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
            // The dialog is built on the WebView's context, with a single button that just closes
            // it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(((WebView) getViewById(ViewIds.wvWeb)).getContext());
            builder.setMessage(message).setPositiveButton(getString(R.string.reconn_cancel), null);
            builder.setCancelable(false);
            builder.create().show();
            // confirm runs as soon as the dialog is shown, so page script continues without
            // waiting for the tap; true tells the WebView the alert was handled.
            if (result != null) {
                result.confirm();
            }
            return true;
        }
    };

    /**
     * Points the web base URL at the next host of the application's host list,
     * going back to the first host once the end is reached.
     */
    public final void switchHost(String exlurl, String msg) {
        // Nothing changes when the application has no host list.
        if (MSSApplication.Companion.getInstance().getWebHosts() != null) {
            // This is the index after webHostIndex, wrapping to the first host. With 3 hosts, a
            // webHostIndex of 1 gives index 2, and one of 2 gives index 3, which falls back to
            // index 0. webHostIndex then takes the chosen index.
            int num = MSSApplication.Companion.getInstance().getWebHostIndex() + 1;
            List<String> hosts = MSSApplication.Companion.getInstance().getWebHosts();
            String webHost;
            // A null list on this second read gives a bound of -1, which sends control to the
            // first-host branch, whose own read then throws if the list is still null.
            if (num < (hosts != null ? hosts.size() : -1)) {
                List<String> currentHosts = MSSApplication.Companion.getInstance().getWebHosts();
                if (currentHosts == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                webHost = currentHosts.get(num);
            } else {
                // An empty list fails here with IndexOutOfBoundsException, since index 0 does not
                // exist.
                List<String> currentHosts = MSSApplication.Companion.getInstance().getWebHosts();
                if (currentHosts == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                webHost = currentHosts.get(0);
            }
            String webUrl = "https://" + webHost + "/#/";
            AppConfig.Companion.setWebUrl(webUrl);
            // The stored index matches the host just chosen, so the next failure continues from
            // it.
            MSSApplication.Companion.getInstance().setWebHostIndex(num < hosts.size() ? num : 0);
        }
    }

    /**
     * Looks up a view by id, caching the result.
     */
    public View getViewById(int id) {
        // Created on first use; this cache belongs to this activity only.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null result is cached too, but get returns null again, so that id is looked up each
        // time.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Runs before loadUrl in initData, so the settings, clients and bridge apply from the first
     * page.
     */
    @SuppressLint({"JavascriptInterface"})
    public final void configureWebView() {
        final WebSettings settings = ((WebView) getViewById(ViewIds.wvWeb)).getSettings();
        ((WebView) getViewById(ViewIds.wvWeb)).setInitialScale(0);
        settings.getUserAgentString();
        // The "(innerApp)" suffix lets pages detect that they run inside the app.
        settings.setUserAgentString(settings.getUserAgentString() + "(innerApp)");
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so each load goes to the network rather than the
        // cache.
        settings.setCacheMode(2);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        // A wide viewport with overview mode fits the page width to the screen.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        // No http resource loads inside an https page.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Called before the clients are attached and before any load.
        MSSApplication.Companion.getInstance().syncCookies((WebView) getViewById(ViewIds.wvWeb));
        ((WebView) getViewById(ViewIds.wvWeb)).setWebViewClient(webViewClient);
        ((WebView) getViewById(ViewIds.wvWeb)).setWebChromeClient(chromeClient);
        ((WebView) getViewById(ViewIds.wvWeb)).addJavascriptInterface(new JsBridge(this), "Android");
    }

    /**
     * Static, so it reaches the activity only through owner.
     */
    public static final class JsBridge {
        public final WebActivity owner;

        public JsBridge(final WebActivity owner) {
            this.owner = owner;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks listeners to refresh user info each time this page closes.
        EventBus.getDefault().post(new RefreshUserInfoMessage());
        // The WebView comes from the view cache, filled during initData.
        if ((WebView) getViewById(ViewIds.wvWeb) != null) {
            ((WebView) getViewById(ViewIds.wvWeb)).destroy();
        }
    }

    /**
     * 消除按下返回键直接结束应用，避免网页无法返回
     */
    @Override
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK: with page history the WebView goes back and the
        // event is consumed; otherwise the base class handles the key.
        if (((WebView) getViewById(ViewIds.wvWeb)).canGoBack() && n == 4) {
            ((WebView) getViewById(ViewIds.wvWeb)).goBack();
            return true;
        }
        return super.onKeyDown(n, keyEvent);
    }

    @Override
    @SuppressLint({"JavascriptInterface"})
    public void initData() {
        // Held in a Ref so the refresh listener reads the URL at tap time, after the query
        // parameters below have been added.
        final Ref.ObjectRef<String> urlRef = new Ref.ObjectRef<>();
        urlRef.element = getIntent().getStringExtra("url");
        final String title = this.getIntent().getStringExtra("title");
        ((Toolbar) getViewById(ViewIds.tbWebBar)).setNavigationIcon(R.drawable.vector_backup_white);
        ((Toolbar) getViewById(ViewIds.tbWebBar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                WebActivity.this.finish();
            }
        });
        final TextView textView = (TextView) this.getViewById(ViewIds.tv_refresh);
        // setFlags replaces all paint flags with 8, Paint.UNDERLINE_TEXT_FLAG, so the refresh text
        // is underlined.
        textView.getPaint().setFlags(8);
        ((TextView) this.getViewById(ViewIds.tv_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The restarted page gets the extended URL; since it already contains
                // platformCode=1, the parameters are not appended a second time.
                final Intent intent = new Intent(MSSApplication.Companion.getInstance(), WebActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", urlRef.element);
                WebActivity.this.startActivity(intent);
                WebActivity.this.finish();
            }
        });
        // Configured before the load so the first page already uses these settings and clients.
        this.configureWebView();
        ((TextView) this.getViewById(ViewIds.tv_title)).setText(title);
        // A case-sensitive match counts a pricing page view.
        if (urlRef.element != null && StringsKt.contains(urlRef.element, "pricing", false)) {
            AnalyticsLogger.logApiPv("/pricing");
        }
        final String url = urlRef.element;
        // A missing url extra throws NullPointerException here, after the toolbar and refresh link
        // are set up.
        if (url == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        if (!StringsKt.contains(url, "platformCode=1", false)) {
            urlRef.element = urlRef.element + "?platformCode=1&canalName=google&source=" + AppState.getInstance().getString("source", "");
            final CharSequence email = LoginInfoStore.INSTANCE.getUserInfo().getEmail();
            // The token is added only for an account with a non-empty email and when isAppHost
            // accepts the URL as it was before the parameters were added.
            if (!(email == null || email.length() == 0) && isAppHost(url)) {
                urlRef.element = urlRef.element + "&token=" + LoginInfoStore.INSTANCE.getUserInfo().getToken();
            }
        }
        ((WebView) this.getViewById(ViewIds.wvWeb)).loadUrl(urlRef.element);
    }

    /**
     * No host, as in a relative URL, gives false. The configured web host matches ignoring case,
     * while hosts from the web host list must match exactly.
     */
    private static boolean isAppHost(final String url) {
        final String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Compared with the host of the current base URL, which switchHost may have moved to
        // another host.
        if (host.equalsIgnoreCase(Uri.parse(AppConfig.Companion.getWebUrl()).getHost())) {
            return true;
        }
        final List<String> hosts = MSSApplication.Companion.getInstance().getWebHosts();
        // A null host list gives false.
        return hosts != null && hosts.contains(host);
    }

    @Override
    public int getLayoutId() {
        // Every ViewIds lookup in this class expects its view in this layout.
        return R.layout.activity_web;
    }
}
