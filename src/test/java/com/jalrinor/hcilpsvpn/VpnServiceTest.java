/*
 * Runs the VPN service and the quick-settings tile against fake system services. @Before grants
 * VPN permission and swaps the package and vpn_management binders for proxies, with VpnManager
 * recording every VpnConfig the service tries to establish; it also stores a profile named Tokyo.
 * @After stops the core, clears Bridge's static profile and replaces the binders, so the next test
 * starts clean. Tests start the core through ClashController or the tile, take the service intent
 * with nextService() and run it. They then replay onStartCommand with new start ids after changing
 * prefs.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.net.IVpnManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.service.quicksettings.Tile;

import com.android.internal.net.VpnConfig;
import com.jalrinor.core.bridge.Bridge;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.remote.Broadcasts;
import com.ms.mss.service.ClashVpnService;
import com.ms.mss.service.TileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.core2.AppState;
import app.engine.clash.control.ClashController;
import app.prefs.PreferenceStore;

public class VpnServiceTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the fake VpnManager in call order, so index 0 is the first tunnel built in a test.
     */
    private final List<VpnConfig> configs = new ArrayList<>();

    /**
     * The delegate behind the vpn_management proxy. It keeps each config and returns null instead
     * of a descriptor.
     */
    public class VpnManager {
        public ParcelFileDescriptor establishVpn(VpnConfig config) {
            configs.add(config);
            return null;
        }
    }

    @Before
    public void grantVpn() {
        // A null prepare result means no consent screen is needed.
        ShadowVpnService.setPrepareResult(null);
        ShadowServiceManager.addBinderService("package", IPackageManager.class, ReflectionHelpers.createNullProxy(IPackageManager.class));
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, ReflectionHelpers.createDelegatingProxy(IVpnManager.class, new VpnManager()));
        AppState.getPreferenceStore().putString("profile", "{\"name\":\"Tokyo\"}");
    }

    @After
    public void stopCore() {
        Bridge.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Bridge keeps the profile in a static field, which would otherwise carry into the next
        // test.
        ReflectionHelpers.setStaticField(Bridge.class, "profile", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices")).remove("package");
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, ReflectionHelpers.createNullProxy(IVpnManager.class));
    }

    /**
     * Returns the action of the app's most recent broadcast; it throws if none was sent.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void coreStopKeepsTunnelOnlyWithKillSwitch() {
        MSSApplication.Companion.getInstance().getPrefs().putBoolean("kill_switch", true);
        assertTrue(ClashController.startClash(app));
        ClashVpnService service = runService(nextService());
        // With kill_switch on, a core stop still broadcasts ACTION_STOPPED, but the service keeps
        // running.
        Bridge.stop();
        assertEquals(Broadcasts.ACTION_STOPPED, lastBroadcast());
        assertFalse(shadowOf(service).isStoppedBySelf());
        MSSApplication.Companion.getInstance().getPrefs().putBoolean("kill_switch", false);
        // After kill_switch is turned off, a start command with id 2 is replayed. The next stop
        // then makes the service stop itself.
        service.onStartCommand(new Intent(app, ClashVpnService.class), 0, 2);
        Bridge.stop();
        assertEquals(Broadcasts.ACTION_STOPPED, lastBroadcast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tunnelTakesPerAppSetOfMode() {
        PreferenceStore store = AppState.getPreferenceStore();
        store.putStringSet("access_control_mode_whitelist", Collections.singleton("com.a.app"));
        store.putStringSet("access_control_mode_blacklist", Collections.singleton("com.b.app"));
        // Starts with pm 1, 2 and 0 produce configs 0, 1 and 2. pm 1 sets only allowedApplications
        // from the whitelist, pm 2 only disallowedApplications from the blacklist, and pm 0 sets
        // neither.
        store.putInt("pm", 1);
        ClashController.startClash(app);
        ClashVpnService service = runService(nextService());
        store.putInt("pm", 2);
        service.onStartCommand(new Intent(app, ClashVpnService.class), 0, 2);
        store.putInt("pm", 0);
        service.onStartCommand(new Intent(app, ClashVpnService.class), 0, 3);
        assertEquals(Collections.singletonList("com.a.app"), configs.get(0).allowedApplications);
        assertNull(configs.get(0).disallowedApplications);
        assertEquals(Collections.singletonList("com.b.app"), configs.get(1).disallowedApplications);
        assertNull(configs.get(1).allowedApplications);
        assertNull(configs.get(2).allowedApplications);
        assertNull(configs.get(2).disallowedApplications);
    }

    @Test
    public void tileFollowsCoreAndToggles() {
        // NN is Osaka while the profile name is Tokyo. Once the service runs, the listening tile
        // shows Tokyo, while a tile created afterwards shows Osaka; both report active.
        AppState.getPreferenceStore().putString("NN", "Osaka");
        TileService tile = Robolectric.buildService(TileService.class).create().get();
        tile.onStartListening();
        Tile qs = tile.getQsTile();
        assertEquals(Tile.STATE_INACTIVE, qs.getState());
        assertEquals("Go", qs.getLabel().toString());
        // Clicking an inactive tile starts the service. The test runs it and idles so the tile has
        // updated.
        tile.onClick();
        ClashVpnService service = runService(nextService());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_ACTIVE, qs.getState());
        assertEquals("Tokyo", qs.getLabel().toString());
        TileService bound = Robolectric.buildService(TileService.class).create().get();
        bound.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, bound.getQsTile().getState());
        assertEquals("Osaka", bound.getQsTile().getLabel().toString());
        // A second click requests ACTION_STOP, which the test hands to the service as start id 2.
        // The tile then returns to inactive with the label Go.
        tile.onClick();
        Intent stop = nextService();
        assertEquals(ClashController.ACTION_STOP, stop.getAction());
        service.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_INACTIVE, qs.getState());
        assertEquals("Go", qs.getLabel().toString());
    }
}
