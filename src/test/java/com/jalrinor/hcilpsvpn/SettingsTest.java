/*
 * Drives the settings screen under Robolectric, along with the per-app and kill-switch screens it
 * opens. It checks what each preference item starts, what it stores, and how the per-app list
 * orders and saves its rows. Every helper idles the main looper after a click, so click handlers
 * and dialogs have run before the test reads state. The per-app tests install fake packages
 * through the shadow package manager before building the activity, so those packages are present
 * when the activity builds its list. Stored values are read back from the store each screen
 * writes: AppState's preference store, the default shared preferences or the application's prefs.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.mss.app.MSSApplication;
import com.ms.mss.ui.KillSwitchActivity;
import com.ms.mss.ui.PerAppProxyActivity;
import com.ms.mss.ui.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import app.core2.AppState;

public class SettingsTest extends AppTest {

    /**
     * Runs the activity through its full setup and then idles the main looper, so work posted
     * during setup is done before the test inspects the list.
     */
    private static SettingsActivity openSettings() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Scans the preference ListView's adapter for the item whose key matches, clicks it at that
     * adapter position and idles so the click's effects are finished. It returns the matched
     * Preference so callers can check its summary. It pairs getChildAt(i) with adapter index i, so
     * it relies on child i being item i, which holds while the list is unscrolled. A key that is
     * not in the list fails the test with the key as the message.
     */
    private static Preference click(SettingsActivity a, String key) {
        ListView list = a.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference p = (Preference) list.getAdapter().getItem(i);
            if (key.equals(p.getKey())) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return p;
            }
        }
        throw new AssertionError(key);
    }

    /**
     * Picks the entry at index in the most recently shown alert dialog, the one a list preference
     * opens, then idles so the choice is stored before the caller reads prefs.
     */
    private static void pickInDialog(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsListUnderToolbarAndBackCloses() {
        SettingsActivity a = openSettings();
        assertEquals("Settings", text(a, R.id.tv_title));
        ListView list = a.findViewById(android.R.id.list);
        // Seven rows are expected, so adding or removing a preference changes this count.
        assertEquals(7, list.getAdapter().getCount());
        ((Toolbar) a.findViewById(R.id.tbSettingBar)).getNavigationView().performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void perAppItemOpensScreenAndNamesMode() {
        // Mode 2 is stored before the screen opens, so the per-app item's summary shows the
        // not-allowed text checked below.
        AppState.getPreferenceStore().putInt("pm", 2);
        SettingsActivity a = openSettings();
        Preference p = click(a, "pref_per_app_proxy");
        assertEquals("Not allowed apps bypass the VPN", p.getSummary().toString());
        assertEquals(PerAppProxyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsSaveValuesPowerOpensBatterySettingsPocDoesNothing() {
        SettingsActivity a = openSettings();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Dialog positions map to stored entry values: index 1 of the routing dialog stores
        // "Global" and index 2 of the language dialog stores "zh".
        click(a, "pref_routing_mode");
        pickInDialog(1);
        assertEquals("Global", prefs.getString("pref_routing_mode", null));
        click(a, "pref_app_lang");
        pickInDialog(2);
        assertEquals("zh", prefs.getString("pref_app_lang", null));
        // pref_app_poc starts nothing, so the next started activity is null here, while
        // pref_power's intent carries the battery-optimization settings action.
        click(a, "pref_app_poc");
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, "pref_power");
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void killSwitchShowsAndStoresSetting() {
        SettingsActivity a = openSettings();
        click(a, "pref_kill_switch");
        // The same intent builds KillSwitchActivity twice, so the second switch reads the saved
        // kill_switch flag rather than the first activity's view state.
        Intent intent = shadowOf(a).getNextStartedActivity();
        Switch sw = Robolectric.buildActivity(KillSwitchActivity.class, intent).setup().get().findViewById(R.id.switchKill);
        assertFalse(sw.isChecked());
        sw.performClick();
        // The flag is written to the application's prefs, not to AppState's store.
        assertTrue(MSSApplication.Companion.getInstance().getPrefs().getBoolean("kill_switch", false));
        sw = Robolectric.buildActivity(KillSwitchActivity.class, intent).setup().get().findViewById(R.id.switchKill);
        assertTrue(sw.isChecked());
    }

    /**
     * Registers a fake package labelled through nonLocalizedLabel, with the given requested
     * permissions. A call with no permissions gives an empty array, and such an app (Charlie) is
     * left out of the per-app list.
     */
    private static void install(String pkg, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Joins the attached rows into one string: each name is followed by "+ " when its switch is on
     * or by a single space when off, and the result is trimmed. For example, Bravo on and Alpha
     * off gives "Bravo+ Alpha". Only laid-out children are read.
     */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            boolean on = ((Switch) list.getChildAt(i).findViewById(R.id.check_box)).isChecked();
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append(on ? "+ " : " ");
        }
        return rows.toString().trim();
    }

    @Test
    public void perAppListsInternetAppsAndSavesModeAndSets() {
        install("com.a.app", "Alpha", "android.permission.INTERNET");
        install("com.b.app", "Bravo", "android.permission.INTERNET");
        install("com.c.app", "Charlie");
        ActivityController<PerAppProxyActivity> c = Robolectric.buildActivity(PerAppProxyActivity.class).setup();
        PerAppProxyActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The test waits for the adapter before reading rows; in the rbBypassAll mode the list
        // shows nothing.
        assertTrue(idleUntil(() -> a.adapter != null));
        assertTrue(((RadioButton) a.findViewById(R.id.rbBypassAll)).isChecked());
        assertEquals("", rows(list));
        // Allow-only stores pm 1 and lists only the two INTERNET apps in label order, both
        // unticked.
        a.findViewById(R.id.rbBypassOnlyAllow).performClick();
        assertTrue(idleUntil(() -> list.getChildCount() == 2));
        assertEquals(1, AppState.getPreferenceStore().getInt("pm", 0));
        assertEquals("Alpha Bravo", rows(list));
        // Ticking Bravo moves it above the unticked Alpha.
        list.getChildAt(1).performClick();
        assertEquals("Bravo+ Alpha", rows(list));
        // The row count stays at two across the mode change, so the test waits for a new adapter
        // object instead.
        Object before = a.adapter;
        a.findViewById(R.id.rbBypassNotAllow).performClick();
        assertTrue(idleUntil(() -> a.adapter != before));
        assertEquals(2, AppState.getPreferenceStore().getInt("pm", 0));
        // The sets are read only after pausing. The whitelist still holds just com.b.app from mode
        // 1, so each mode keeps its own set, and the blacklist holds only the single app ticked in
        // mode 2.
        list.getChildAt(1).performClick();
        c.pause();
        assertEquals(new HashSet<>(Arrays.asList("com.b.app")), AppState.getPreferenceStore().getStringSet("access_control_mode_whitelist", null));
        assertEquals(1, AppState.getPreferenceStore().getStringSet("access_control_mode_blacklist", null).size());
    }

    @Test
    public void untickedRowMovesAfterTickedOnesWhenSetHoldsRemovedApps() {
        install("com.a.app", "Alpha", "android.permission.INTERNET");
        install("com.b.app", "Bravo", "android.permission.INTERNET");
        install("com.c.app", "Charlie", "android.permission.INTERNET");
        // The whitelist names two packages that are not installed alongside Alpha and Bravo.
        // Unticking Alpha must still place it after the ticked Bravo and before Charlie, so
        // ordering must follow which listed rows are ticked, not the stored set's size of four.
        AppState.getPreferenceStore().putInt("pm", 1);
        AppState.getPreferenceStore().putStringSet("access_control_mode_whitelist",
                new HashSet<>(Arrays.asList("gone.one", "gone.two", "com.a.app", "com.b.app")));
        PerAppProxyActivity a = Robolectric.buildActivity(PerAppProxyActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> list.getChildCount() == 3));
        assertEquals("Alpha+ Bravo+ Charlie", rows(list));
        list.getChildAt(0).performClick();
        assertEquals("Bravo+ Alpha Charlie", rows(list));
    }
}
