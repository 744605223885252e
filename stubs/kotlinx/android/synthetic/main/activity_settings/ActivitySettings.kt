// Stands in for the kotlin-android-extensions synthetic views of layout activity_settings (kotlinx.android.synthetic.main.activity_settings).
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jalrinor.hcilpsvpn.R

/**
 * These lookups are not cached, unlike the plugin's synthetic views.
 */
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
val Activity.tbSettingBar: Toolbar get() = findViewById<Toolbar>(R.id.tbSettingBar)!!
