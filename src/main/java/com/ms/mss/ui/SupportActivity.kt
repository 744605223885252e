/*
 * Shows a support screen. The activity supplies its layout and sets up a toolbar whose back button
 * closes it. The nested preference fragment turns each support entry into a click that opens
 * another screen. Entries load from an XML preference resource and are looked up lazily by key.
 * Each click starts an in-app web page, a contact screen or an external link.
 */
package com.ms.mss.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.ms.mss.app.MSSApplication
import com.ms.mss.commons.base.BaseActivity
import com.jalrinor.hcilpsvpn.R

import app.vpn.core.ViewIds
import app.core.AppConfig
import app.speedtest.AppUtils

import org.jetbrains.anko.startActivity

class SupportActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_support
    }

    override fun initData() {
        findViewById<TextView>(ViewIds.tv_title).setText(R.string.support_title)
        findViewById<Toolbar>(ViewIds.tbSupportBar).setNavigationIcon(R.drawable.vector_backup_white)
        // Back closes this activity, returning to whichever screen started it.
        findViewById<Toolbar>(ViewIds.tbSupportBar).setNavigationOnClickListener { finish() }
    }
    
    /**
     * A [android.preference.PreferenceFragment] to display the options to
     * communicate with the developers.
     */
    class SupportFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    
        /**
         * Each lazy lookup runs on first access, so it has to happen after
         * addPreferencesFromResource in onCreate; earlier, findPreference finds no entry and the
         * cast to non-null Preference throws.
         */
        val helpPreference: Preference by lazy {
            findPreference("pref_help") as Preference
        }
    
        val supportPreference: Preference by lazy {
            findPreference("pre_support") as Preference
        }
    
        val emailPreference: Preference by lazy {
            findPreference("pre_email_us") as Preference
        }
    
        val telegramPreference: Preference by lazy {
            findPreference("pre_tg") as Preference
        }
    
        /**
         * Filled in onAttach, which runs before onCreate, so AppUtils.init can use it; reading it
         * before attach throws because it is lateinit.
         */
        lateinit var attachedContext: Context
    
        override fun onAttach(activity: Activity) {
            super.onAttach(activity)
            attachedContext = activity
        }
    
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.pref_suppert)
    
            AppUtils.init(attachedContext)
    
            helpPreference.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // The application instance serves as the Intent's context, so only the target
                    // class and the extras matter here.
                    val intent: Intent = Intent(
                            MSSApplication.getInstance(),
                            WebActivity::class.java
                    )
                    intent.putExtra("title","Document")
                    // The suffix is appended with no separator added, so a base ending in a slash
                    // gives base/faqs.
                    intent.putExtra("url", AppConfig.webUrl + "faqs")
                    startActivity(intent)
                    // Returning true marks the click as handled.
                    return true
                }
            }
    
            supportPreference.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    val intent: Intent = Intent(
                            MSSApplication.getInstance(),
                            WebActivity::class.java
                    )
                    intent.putExtra("title","Support")
                    // Same pattern as the help entry, with a different title and the support path
                    // appended to the same base URL.
                    intent.putExtra("url", AppConfig.webUrl + "support")
                    startActivity(intent)
                    return true
                }
            }
    
            telegramPreference.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // ACTION_VIEW lets the system pick which installed app opens the link.
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel/"))
                    startActivity(browserIntent)
                    return true
                }
            }
    
            emailPreference.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // Anko's helper starts ContactActivity from the host activity with no extras.
                    activity.startActivity<ContactActivity>()
                    return true
                }
            }
        }
    
        override fun onDestroyView() {
            super.onDestroyView()
        }
    
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String) {
        }
    
    }
    
}
