/*
 * Covers start-up from the launcher. SplashActivity logs in and applies the server's answers, then
 * sends the user to the guide on the first run or to home afterwards. On login failure or a forced
 * update it instead shows blocking dialogs. launch() goes through the package manager's launch
 * intent, so the launcher entry is checked as well. Server behaviour is arranged first, through
 * ApiServer or by rewriting the stored domain_list; dialogs are awaited by message text with
 * shown() and answered with press().
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.ms.mss.app.MSSApplication;
import com.ms.mss.ui.GuideActivity;
import com.ms.mss.ui.MainActivity;
import com.ms.mss.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import app.core.AppConfig;
import app.core2.AppState;
import app.prefs.PreferenceStore;
import app.session.LoginInfoStore;
import server.ApiServer;

public class StartTest extends AppTest {

    /**
     * The application's own prefs, which hold first_app, sessionId and domain_list, separate from
     * AppState's store.
     */
    private static PreferenceStore prefs() {
        return MSSApplication.Companion.getInstance().getPrefs();
    }

    private static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Waits until the latest alert dialog is showing with exactly the given string resource's
     * text, then returns it. An earlier dialog with another message never satisfies the wait.
     */
    private static AlertDialog shown(int message) {
        String text = string(message);
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the button and idles, so its handler (retry, store or exit) has run before the caller
     * checks anything.
     */
    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void apiHosts(String hosts) {
        String list = new String(Base64.getUrlDecoder().decode(ApiServer.DOMAIN_LIST), StandardCharsets.UTF_8);
        prefs().putString("domain_list", Base64.getUrlEncoder().encodeToString(
                list.replaceFirst("^[^:]*", hosts).getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void launchLogsInThenOpensGuideOrHome() {
        // NI and NN are seeded so the test can see launch reset them to -1 and to empty.
        AppState.getPreferenceStore().putInt("NI", 7);
        AppState.getPreferenceStore().putString("NN", "Gone");
        SplashActivity s = launch();
        assertEquals("V1.2.7", text(s, R.id.tvSplashVersion));
        assertEquals(-1, AppState.getNodeId());
        assertEquals("", AppState.getNodeName());
        // sessionId is "Android" followed by digits.
        assertTrue(prefs().getString("sessionId", "").matches("Android\\d+"));
        assertEquals(Collections.singletonList("127.0.0.1"), MSSApplication.Companion.getInstance().getWebHosts());
        assertEquals("https://127.0.0.1/#/", AppConfig.getWebUrl());
        // A fresh tourist is sent to the guide, and the splash finishes.
        assertEquals(GuideActivity.class.getName(), next(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
        String token = LoginInfoStore.INSTANCE.getUserInfo().getToken();
        assertNotNull(token);
        // After the token is made premium and first_app is cleared, the second launch goes home
        // with class type 1, keeping the same token.
        ApiServer.makePremium(token);
        prefs().putBoolean("first_app", false);
        assertEquals(MainActivity.class.getName(), next(launch()).getComponent().getClassName());
        assertEquals("1", LoginInfoStore.INSTANCE.getUserInfo().getClassType());
        assertEquals(token, LoginInfoStore.INSTANCE.getUserInfo().getToken());
    }

    // An unknown token logs in as a tourist again; an outdated session must update
    @Test
    public void userRefreshAnswers() {
        LoginInfoStore.INSTANCE.saveTouristLogin("{\"token\":\"unknown\"}");
        assertEquals(GuideActivity.class.getName(), next(launch()).getComponent().getClassName());
        assertNotEquals("unknown", LoginInfoStore.INSTANCE.getUserInfo().getToken());
        // Once ApiServer.release(28, "1.2.9", true) is in place, the splash shows update_msg and
        // starts nothing.
        ApiServer.release(28, "1.2.9", true);
        SplashActivity s = launch();
        shown(R.string.update_msg);
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void loginFailureRetryLogsIn() {
        apiHosts("0.0.0.0,$0");
        SplashActivity s = launch();
        // The first host fails, so reconn_msg blocks navigation. The original entry kept by $0
        // lets the positive retry reach the guide.
        AlertDialog d = shown(R.string.reconn_msg);
        assertNull(shadowOf(s).getNextStartedActivity());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(GuideActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void loginFailureCancelLeaves() {
        apiHosts("0.0.0.0");
        SplashActivity s = launch();
        // With no working host left, the negative button finishes the splash and kills the
        // process.
        press(shown(R.string.reconn_msg), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(s.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void forcedUpdateOpensStoreOrLeaves() {
        ApiServer.release(28, "1.2.9", true);
        SplashActivity s = launch();
        AlertDialog d = shown(R.string.update_msg);
        // The positive button opens the store URL but does not let the app continue: a new update
        // dialog appears and the splash stays open. Only the negative button exits.
        press(d, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConfig.getStoreUrl(), store.getDataString());
        AlertDialog again = shown(R.string.update_msg);
        assertNotSame(d, again);
        assertFalse(s.isFinishing());
        press(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(s.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void guideArrowFollowsScrollAndHomeEndsFirstRun() {
        // The guide is built from the splash's own next intent, so it receives what the app
        // actually sends.
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class, next(launch())).setup().get();
        NestedScrollView scroll = g.findViewById(R.id.scrollView);
        View arrow = g.findViewById(R.id.iv_arrow_indicator);
        // At the bottom, the arrow hides with no animation; back at the top, it shows and animates
        // again.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertEquals(View.GONE, arrow.getVisibility());
        assertNull(arrow.getAnimation());
        scroll.scrollTo(0, 0);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertNotNull(arrow.getAnimation());
        // btGuideToHome clears first_app, opens home and finishes the guide.
        g.findViewById(R.id.btGuideToHome).performClick();
        assertFalse(prefs().getBoolean("first_app", true));
        assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertTrue(g.isFinishing());
    }
}
