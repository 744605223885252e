package com.ms.mss.ui

import android.preference.Preference

object RoutingModeChangeListener : Preference.OnPreferenceChangeListener{
    /**
     * Always returning true lets every new routing mode value be saved.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean = true

}
