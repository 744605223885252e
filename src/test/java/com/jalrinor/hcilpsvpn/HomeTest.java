/*
 * Robolectric tests drive the home screen, MainActivity, through the flows a user reaches from it:
 * picking a node on open, connecting and disconnecting through ClashVpnService and the core, the
 * side menu, rewarded and interstitial ads, the rate prompt and EventBus messages. Most tests open
 * the screen with home() and wait in loaded() for the wait dialog to close. connect() taps start
 * and runs the service that the tap started, so a test can pass later stop and start intents to
 * that same service. Node id, node lists and user info live in static stores shared between tests,
 * so each test that changes them puts them back. Before and after each test the core is stopped
 * and VPN consent is reset, so one test's connection never reaches the next.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.jalrinor.core.bridge.Bridge;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.commons.event.Message;
import com.ms.mss.commons.event.RefreshUserInfoMessage;
import com.ms.mss.remote.Broadcasts;
import com.ms.mss.service.ClashVpnService;
import com.ms.mss.service.TileService;
import com.ms.mss.ui.AboutActivity;
import com.ms.mss.ui.ContactActivity;
import com.ms.mss.ui.MainActivity;
import com.ms.mss.ui.NodeListActivity;
import com.ms.mss.ui.SettingsActivity;
import com.ms.mss.ui.SupportActivity;
import com.ms.mss.ui.UserActivity;
import com.ms.mss.view.wave.WaveView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.AppConfig;
import app.core.InterstitialAdLifecycle;
import app.core2.AppState;
import app.engine.clash.control.ClashController;
import app.prefs.PreferenceStore;
import app.session.LoginInfoStore;
import server.ApiServer;

public class HomeTest extends AppTest {
    /**
     * Indexed by node id, with slot 0 empty, so ids 1 to 6 index the array directly; ids 1 to 3
     * are the free nodes and 4 to 6 the premium ones.
     */
    private static final String[] HEADERS = {"", "United States -Los Angeles", "Japan -Tokyo", "Germany -Frankfurt",
            "Singapore -Singapore", "United Kingdom -London", "France -Paris"};
    /**
     * Country codes in the same order as HEADERS, used to build the expected flag image address.
     */
    private static final String[] FLAGS = {"", "US", "JP", "DE", "SG", "GB", "FR"};
    /**
     * connect() waits for this toast as the sign that the network test after starting the core has
     * finished.
     */
    private static final String ABNORMAL = "The current connection may be abnormal. It is recommended that you change the node service to connect.";
    /**
     * The L suffix makes later products such as days * DAY long; for 6 days that is 518,400,000
     * ms.
     */
    private static final long DAY = 24 * 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() {
        // With the choreographer paused, frames run only when the looper clock is advanced, so
        // tests decide when layout and drawing happen.
        ShadowChoreographer.setPaused(true);
        // Calling the @After method here as well clears a core left running before the first test
        // of the class.
        reset();
    }

    @After
    public void reset() {
        stopCore();
        // A null prepare result means VPN consent counts as already granted; the consent tests
        // override it and rely on this reset.
        ShadowVpnService.setPrepareResult(null);
    }

    private void stopCore() {
        // Tells receivers the core stopped only if it still reports running, then stops the bridge
        // and idles so the broadcast is delivered before the next step.
        if (Broadcasts.INSTANCE.isClashRunning()) app.sendBroadcast(new Intent(Broadcasts.ACTION_STOPPED));
        Bridge.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> home(boolean premium) {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // it joins the opened list.
        return shown(Robolectric.buildActivity(MainActivity.class, mainIntent(premium)).setup());
    }

    /**
     * Pauses and stops every controller opened earlier so only the new home screen stays in the
     * foreground, then records it for later cleanup.
     */
    private ActivityController<MainActivity> shown(ActivityController<MainActivity> main) {
        for (ActivityController<?> c : opened) c.pause().stop();
        opened.add(main);
        return main;
    }

    private static MainActivity loaded(ActivityController<MainActivity> c) {
        // Takes the latest dialog right away, which is the wait dialog shown while the home screen
        // loads, and waits until it hides.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> !wait.isShowing()));
        // The paused choreographer lays the screen out only when the clock moves: the wave takes its size then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return c.get();
    }

    private ClashVpnService connect(MainActivity a) {
        a.findViewById(R.id.start_btn).performClick();
        // The tap starts the VPN service; runService runs the intent it sent so the core actually
        // starts.
        ClashVpnService s = runService(nextService());
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the clock 5 seconds lets the delayed connection steps and the network test run to
        // their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(idleUntil(() -> ShadowToast.showedToast(ABNORMAL)));
        return s;
    }

    private static int image(View v) {
        // Returns the resource id the ImageView's drawable was built from, so tests can compare
        // icons by id.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static Intent started(MainActivity a, int button) {
        a.findViewById(button).performClick();
        // Returns the intent of the activity the tap started, or null if it started none.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Taps a button that opens a dialog, taps a view inside that dialog and checks that the dialog
     * closed. Returns the activity the tap started, or null.
     */
    private static Intent tapIn(MainActivity a, int button, int inDialog) {
        a.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(inDialog).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(a).getNextStartedActivity();
    }

    private InterstitialAdLifecycle adLifecycle() {
        // Reads the application's private list of registered lifecycle callbacks through
        // reflection and returns the first InterstitialAdLifecycle, or null if none is registered.
        for (Object o : ReflectionHelpers.<List<?>>getField(app, "mActivityLifecycleCallbacks")) {
            if (o instanceof InterstitialAdLifecycle) return (InterstitialAdLifecycle) o;
        }
        return null;
    }

    @Test
    public void openPicksFreeNodeAndShowsHeader() {
        ActivityController<MainActivity> c = home(false);
        // The wait dialog is showing right after setup, before the node data has loaded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        MainActivity a = loaded(c);
        int id = AppState.getNodeId();
        // A free user is always given one of the free nodes 1 to 3.
        assertTrue(id >= 1 && id <= 3);
        assertEquals(HEADERS[id], text(a, R.id.tvHomeNodeName));
        assertEquals("https://static.service.example/flag/" + FLAGS[id] + ".png",
                ((SimpleDraweeView) a.findViewById(R.id.ivHomeCountry)).getImageUri().toString());
    }

    @Test
    public void nodeNamesOfTwoPartsStillCloseTheWaitDialog() {
        // The nodes list is static server data that other tests share, so the original remarks are
        // saved and put back in the finally block.
        List<?> nodes = ReflectionHelpers.getStaticField(ApiServer.class, "nodes");
        List<String> remarks = new ArrayList<>();
        for (Object n : nodes.subList(0, 3)) remarks.add(ReflectionHelpers.getField(n, "remark"));
        try {
            for (int i = 0; i < 3; i++) {
                // Drops the last '|' segment of each of the first three remarks, leaving two
                // parts, and checks that the wait dialog still closes.
                ReflectionHelpers.setField(nodes.get(i), "remark", remarks.get(i).substring(0, remarks.get(i).lastIndexOf('|')));
            }
            loaded(home(false));
        } finally {
            for (int i = 0; i < 3; i++) ReflectionHelpers.setField(nodes.get(i), "remark", remarks.get(i));
        }
    }

    // Premium user
    @Test
    public void premiumUserGetsPremiumNodeAndNoInterstitial() {
        ActivityController<MainActivity> c = home(true);
        MainActivity a = loaded(c);
        int id = AppState.getNodeId();
        assertTrue(id >= 4);
        assertEquals(HEADERS[id], text(a, R.id.tvHomeNodeName));
        // Sending the screen to the background and back is when an interstitial would load; a
        // premium user gets none.
        c.pause().stop();
        c.restart().resume();
        assertNull(adLifecycle().interstitialAd);
    }

    @Test
    public void connectShowsStepsStartsCoreAndTestsUrl() {
        // Only create() runs, so the start tap comes before loading is done and must show the
        // initial waiting toast instead of connecting.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, mainIntent(false)).create();
        c.get().findViewById(R.id.start_btn).performClick();
        assertEquals(string(R.string.initial_waiting), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The rest of the lifecycle runs after the tap, and shown() makes this controller the
        // foreground one.
        MainActivity a = loaded(shown(c.start().postCreate(null).resume().visible()));
        List<String> texts = new ArrayList<>();
        ((TextView) a.findViewById(R.id.connect_state_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { texts.add(s.toString()); }
            public void afterTextChanged(Editable s) { }
        });
        connect(a);
        assertEquals(List.of("Check local network status", "Initial connection configuration",
                "Check network connectivity", "start vpn service", "Network testing..."), texts);
        assertTrue(Broadcasts.INSTANCE.isClashRunning());
        // The profile handed to the core must name the node chosen on the home screen.
        assertTrue(Bridge.getProfile().contains(AppState.getNodeName()));
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        // Each poll draws the wave onto an off-screen 300 by 300 canvas, so its drawing code runs
        // while the label is expected to turn to Connected.
        assertTrue(idleUntil(() -> {
            a.findViewById(R.id.wave_view).draw(canvas);
            return "Connected".equals(text(a, R.id.connect_state_text));
        }));
    }

    @Test
    public void connectWithoutVpnConsentFails() {
        MainActivity a = loaded(home(false));
        // A non-null prepare result means consent is needed, and no activity is registered for
        // this intent, so the start must fail.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        a.findViewById(R.id.start_btn).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("Failed to start the VPN service, please retry")
                && !logged("conn_error").isEmpty()));
        // The first conn_error event carries code 4 for this failure.
        assertEquals(4, logged("conn_error").get(0).getLong("code"));
        // No service may be started once consent has failed.
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.connect_state_text).getVisibility());
    }

    @Test
    public void connectWaitsForVpnConsent() {
        MainActivity a = loaded(home(false));
        ComponentName consent = new ComponentName("com.android.vpndialogs", "ConfirmDialog");
        // A registered consent activity lets the prepare intent resolve, so the app asks for
        // consent and waits for the answer.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(consent);
        ShadowVpnService.setPrepareResult(new Intent().setComponent(consent));
        a.findViewById(R.id.start_btn).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(consent, asked.getComponent());
        // Nothing may start before the user has answered.
        assertTrue(logged("start_conn").isEmpty());
        // Consent is cleared before the OK result arrives, so the second prepare check after the
        // result passes.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
        runService(nextService());
        assertTrue(idleUntil(Broadcasts.INSTANCE::isClashRunning));
        assertEquals(1, logged("start_conn").size());
        assertTrue(logged("conn_error").isEmpty());
    }

    @Test
    public void waveStartedAgainSoonRunsOneLoop() {
        WaveView wave = loaded(home(false)).findViewById(R.id.wave_view);
        // Start, stop, then start again at once; after 1.5 s the wave must hold exactly 2 wave
        // animations, one loop and not two overlapping ones.
        wave.startAnimation();
        wave.stopAnimation();
        wave.startAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, wave.getWaveAnimSize());
    }

    @Test
    public void tapWhileConnectedStopsCore() {
        MainActivity a = loaded(home(false));
        ClashVpnService s = connect(a);
        a.findViewById(R.id.start_btn).performClick();
        Intent stop = nextService();
        assertEquals(ClashController.ACTION_STOP, stop.getAction());
        // connect() used start id 1, so the stop command is passed as id 2.
        s.onStartCommand(stop, 0, 2);
        assertTrue(idleUntil(() -> !Broadcasts.INSTANCE.isClashRunning()));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.connect_state_text).getVisibility());
        assertEquals(R.mipmap.ic_switch_not_start, image(a.findViewById(R.id.start_btn)));
        String id = String.valueOf(AppState.getNodeId());
        // The end_conn event must carry a positive time and the node id as a string.
        assertTrue(logged("end_conn").stream().anyMatch(p -> p.getLong("time") > 0 && id.equals(p.getString("node_id"))));
    }

    @Test
    public void otherNodePickedWhileConnectedReconnects() {
        ActivityController<MainActivity> c = home(false);
        MainActivity a = loaded(c);
        ClashVpnService s = connect(a);
        // Picks another free node: id 1 gives 2, id 2 gives 3, id 3 gives 1.
        int pick = AppState.getNodeId() % 3 + 1;
        Intent list = started(a, R.id.cvHomeSelectNode);
        // The home screen is stopped before the node list opens, as it would be when the user
        // leaves it.
        c.pause().stop();
        NodeListActivity nodes = launch(NodeListActivity.class, list).get();
        ViewGroup rows = nodes.findViewById(R.id.rvNodeList);
        // Rows 0 to 2 are the list's headers, so the search starts at row 3 and taps the row whose
        // name begins with the chosen header.
        for (int i = 3; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvLocalName)).getText().toString().startsWith(HEADERS[pick])) row.performClick();
        }
        assertTrue(nodes.isFinishing());
        c.restart().resume();
        // On return the home screen first sends a stop, then a start with no action; they are run
        // as start ids 2 and 3.
        Intent stop = nextService();
        assertEquals(ClashController.ACTION_STOP, stop.getAction());
        s.onStartCommand(stop, 0, 2);
        Intent start = nextService();
        assertNull(start.getAction());
        s.onStartCommand(start, 0, 3);
        assertTrue(idleUntil(Broadcasts.INSTANCE::isClashRunning));
        assertEquals(HEADERS[pick], text(a, R.id.tvHomeNodeName));
        assertTrue(Bridge.getProfile().contains(AppState.getNodeName()));
        assertEquals(pick, AppState.getNodeId());
    }

    @Test
    public void sideMenuOpensScreensAndDialogs() {
        MainActivity a = loaded(home(false));
        Toolbar bar = a.findViewById(R.id.toolbar);
        View nav = null;
        // The toolbar's navigation button is its ImageButton child; the last one found is kept.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) nav = bar.getChildAt(i);
        // The drawer's first child holds the menu content whose visibility is checked.
        View menu = ((ViewGroup) a.findViewById(R.id.dlMainMenu)).getChildAt(0);
        nav.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // While the menu is open the navigation icon changes, and it changes back when the menu
        // closes.
        assertEquals(R.drawable.ic_home_backup, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
        nav.performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(R.mipmap.ic_home_menu, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
        assertEquals(SettingsActivity.class.getName(), started(a, R.id.btMainSetting).getComponent().getClassName());
        assertEquals(UserActivity.class.getName(), started(a, R.id.btMainAccount).getComponent().getClassName());
        assertEquals(SupportActivity.class.getName(), started(a, R.id.btMainHomeHelp).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), started(a, R.id.btMainHomeAbout).getComponent().getClassName());

        Uri market = Uri.parse("market://details?id=com.jalrinor.hcilpsvpn");
        ComponentName store = new ComponentName("com.android.vending", "Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // A store activity with a filter for market: view intents lets the rate link resolve so it
        // can be started.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertEquals(market, tapIn(a, R.id.btMainRate, R.id.tvHomeRate).getData());
        assertEquals(ContactActivity.class.getName(), tapIn(a, R.id.btMainRate, R.id.tvHomeContact).getComponent().getClassName());
        // The dismiss button closes the dialog and starts nothing.
        assertNull(tapIn(a, R.id.btMainRate, R.id.ibHomeRateDis));
        assertEquals(AppConfig.getWebUrl() + "download", tapIn(a, R.id.btMainDownload, R.id.popMainGo).getDataString());
        assertNull(tapIn(a, R.id.btMainDownload, R.id.popMainLater));
        nav.performClick();
        // Back with the menu open only closes the menu; the activity must not finish.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void rewardAsksForFreeTrialOncePerDay() {
        ActivityController<MainActivity> c = home(false);
        MainActivity a = loaded(c);
        a.findViewById(R.id.tv_share).performClick();
        // With no rewarded ad loaded, the first tap only shows the load failure toast.
        assertEquals("Ads resource load failed,please try later.", toast());
        // Each round fills the next rewarded load, waits 1.5 s for it, taps and then pauses and
        // resumes the screen. The first round grants 10 minutes; the second must show the daily
        // limit dialog.
        for (int time = 0; time < 2; time++) {
            RewardedAd.fillNextLoad(new RewardItem("minutes", 10));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            a.findViewById(R.id.tv_share).performClick();
            c.pause().resume();
            if (time == 0) {
                assertTrue(idleUntil(() -> "You have successfully obtained a 10-minute free trial"
                        .equals(toast())));
            }
        }
        assertTrue(idleUntil(() -> "Today's free time reward has reached the upper limit"
                .contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void resumeCachesInviteOffersRateAndSpeedTest() {
        ActivityController<MainActivity> c = home(false);
        MainActivity a = c.get();
        // The speed test fragment is not yet added right after setup; it appears later on its own.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("speed_test"));
        PreferenceStore prefs = MSSApplication.Companion.getInstance().getPrefs();
        String code = LoginInfoStore.INSTANCE.getUserInfo().getInviteCode();
        // The invite link cached in preferences must end with the user's invite code.
        assertTrue(idleUntil(() -> prefs.getString("cache_code", "").endsWith("code=" + code)));
        assertTrue(idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("speed_test") != null));
        // A first open 5 days ago shows no rate dialog and leaves the time alone. At 6 days the
        // dialog shows and first_open_time is reset to now or later.
        for (long days : new long[] {5, 6}) {
            long now = System.currentTimeMillis();
            prefs.putLong("first_open_time", now - days * DAY);
            c.pause().resume();
            assertEquals(days > 5, ShadowDialog.getLatestDialog().findViewById(R.id.tvHomeRate) != null);
            assertEquals(days > 5, prefs.getLong("first_open_time", 0) >= now);
        }
    }

    @Test
    public void homeFollowsCoreStoppedAndStartedByTile() {
        MainActivity a = loaded(home(false));
        ClashVpnService s = connect(a);
        // The tile service stops and then restarts the core; the home screen must follow both
        // changes without being tapped.
        TileService tile = Robolectric.buildService(TileService.class).create().get();
        tile.onStartListening();
        tile.onClick();
        // The tile's command reaches the same service as start id 2, and the next one as 3.
        s.onStartCommand(nextService(), 0, 2);
        assertTrue(idleUntil(() -> a.findViewById(R.id.connect_state_text).getVisibility() == View.INVISIBLE));
        assertEquals(R.mipmap.ic_switch_not_start, image(a.findViewById(R.id.start_btn)));
        tile.onClick();
        s.onStartCommand(nextService(), 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(idleUntil(() -> image(a.findViewById(R.id.start_btn)) == R.mipmap.ic_switch_started));
    }

    @Test
    public void eventsUpdateHeaderAndRefetchUser() {
        MainActivity a = loaded(home(false));
        String header = text(a, R.id.tvHomeNodeName);
        int other = AppState.getNodeId() % 3 + 1;
        // Stores a different node under NI; node_fail must leave the header as it was, while
        // node_success makes it read the stored node again.
        AppState.getPreferenceStore().putInt("NI", other);
        EventBus.getDefault().post(new Message("node_fail"));
        assertEquals(header, text(a, R.id.tvHomeNodeName));
        EventBus.getDefault().post(new Message("node_success"));
        assertEquals(HEADERS[other], text(a, R.id.tvHomeNodeName));
        // After the server marks the user premium, the refresh message must fetch the user again,
        // so its class type becomes 1.
        ApiServer.makePremium(LoginInfoStore.INSTANCE.getUserInfo().getToken());
        EventBus.getDefault().post(new RefreshUserInfoMessage());
        assertTrue(idleUntil(() -> "1".equals(LoginInfoStore.INSTANCE.getUserInfo().getClassType())));
    }

    @Test
    public void returnFromBackgroundShowsLoadedInterstitialToFreeUsers() {
        ActivityController<MainActivity> c = home(false);
        loaded(c);
        // The next interstitial load is made to succeed, so returning from the background loads an
        // ad for a free user.
        InterstitialAd.fillNextLoad();
        c.pause().stop();
        c.restart().resume();
        InterstitialAd ad = adLifecycle().interstitialAd;
        assertTrue(ad.isLoaded());
        // After 1.5 s the loaded ad has been shown, so it no longer reports loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(ad.isLoaded());
    }
}
