/*
 * Handles preference clicks by always reporting them as consumed, doing nothing else.
 */
package com.ms.mss.ui

import android.preference.Preference

object AppPocClickListener:Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(p: Preference?): Boolean = true

}
