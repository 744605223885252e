/*
 * Shows the app settings. The activity applies the preference theme before its base setup, then
 * wires the toolbar back button. SettingsFragment loads pref_settings and looks up its preferences
 * lazily by key. It attaches listeners: per-app proxy opens PerAppProxyActivity, power opens the
 * system battery optimization list, and the rest use the always-true listener objects. When the
 * fragment starts, it fills the per-app summary from the stored "pm" mode and registers for shared
 * preference changes; it unregisters when it stops.
 */
package com.ms.mss.ui

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.provider.Settings
import com.ms.mss.app.MSSApplication
import app.core2.AppState
import com.ms.mss.commons.base.SettingBaseActivity
import com.jalrinor.hcilpsvpn.R
import kotlinx.android.synthetic.main.activity_settings.*
import org.jetbrains.anko.internals.AnkoInternals

class SettingsActivity : SettingBaseActivity() {

    override fun getLayoutId() = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the views created from that
        // point on.
        setTheme(R.style.PreferenceStyle)
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        tv_title.setText(R.string.title_settings)
        tbSettingBar.setNavigationIcon(R.drawable.vector_backup_white)
        tbSettingBar.setNavigationOnClickListener {
            finish()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    class SettingsFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Each lookup runs on first access, which must come after addPreferencesFromResource.
         * Before that, findPreference returns null and the cast throws.
         */
        private val perAppProxyPref by lazy { findPreference("pref_per_app_proxy") as Preference }

        private val appPocPref by lazy { findPreference("pref_app_poc") as Preference }

        /**
         * The cast throws if the entry under this key in pref_settings is not a ListPreference.
         */
        private val routingModePref by lazy { findPreference("pref_routing_mode") as ListPreference }

        private val appLanguagePref by lazy { findPreference("pref_app_lang") as Preference }

        private val powerPref by lazy { findPreference("pref_power") as Preference }

        private fun isPerAppEnabled(): Boolean {
            return false
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            addPreferencesFromResource(R.xml.pref_settings)

            val app = activity.application as MSSApplication

            perAppProxyPref.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(p: Preference): Boolean {
                    isPerAppEnabled()
                    // The per-app screen is started with no extras.
                    AnkoInternals.internalStartActivity(activity, PerAppProxyActivity::class.java, emptyArray<Pair<String, Any?>>())
                    return true
                }
            }

            appPocPref.onPreferenceClickListener = AppPocClickListener

            routingModePref.onPreferenceChangeListener = RoutingModeChangeListener

            appLanguagePref.onPreferenceChangeListener = AppLanguageChangeListener

            powerPref.onPreferenceClickListener = object :Preference.OnPreferenceClickListener{
                override fun onPreferenceClick(p: Preference?): Boolean {
                    // This opens the system screen that lists apps and their battery optimization
                    // state.
                    activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                    return true
                }
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        }

        override fun onStart() {
            super.onStart()
            // The summary is read in onStart, so it updates after returning from
            // PerAppProxyActivity. A mode of 1 or 2 picks its own text; any other value, including
            // the default 0 when "pm" is unset, shows "All apps use the VPN".
            perAppProxyPref.summary = when (AppState.getPreferenceStore().getInt("pm", 0)) {
                1 -> "Only allowed apps use the VPN"
                2 -> "Not allowed apps bypass the VPN"
                else -> "All apps use the VPN"
            }
            // Registration here is paired with unregistration in onStop, so the fragment receives
            // changes only while it is started.
            PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this)
        }

        override fun onStop() {
            super.onStop()
            PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this)
        }
    }

}
