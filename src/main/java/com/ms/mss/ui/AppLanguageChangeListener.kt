/*
 * Accepts any preference change by always returning true, doing nothing else.
 */
package com.ms.mss.ui

import android.preference.Preference

object  AppLanguageChangeListener :Preference.OnPreferenceChangeListener{
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean = true

}
