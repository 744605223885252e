// Stands in for the kotlin-android-extensions synthetic views of layout activity_main (kotlinx.android.synthetic.main.activity_main).
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.view.SimpleDraweeView
import com.jalrinor.hcilpsvpn.R
import com.ms.mss.view.menu.SlideSideMenuTransitionLayout
import com.ms.mss.view.wave.WaveView

/**
 * Each access looks the view up again and throws NullPointerException at once when the id is
 * missing; the plugin's synthetic properties cache views per activity and yield null for a missing
 * id.
 */
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.dlMainMenu: SlideSideMenuTransitionLayout get() = findViewById<SlideSideMenuTransitionLayout>(R.id.dlMainMenu)!!
val Activity.btMainSetting: View get() = findViewById<View>(R.id.btMainSetting)!!
val Activity.btMainRate: View get() = findViewById<View>(R.id.btMainRate)!!
val Activity.btMainAccount: View get() = findViewById<View>(R.id.btMainAccount)!!
val Activity.btMainHomeHelp: View get() = findViewById<View>(R.id.btMainHomeHelp)!!
val Activity.btMainDownload: View get() = findViewById<View>(R.id.btMainDownload)!!
val Activity.btMainHomeAbout: View get() = findViewById<View>(R.id.btMainHomeAbout)!!
val Activity.start_btn: ImageView get() = findViewById<ImageView>(R.id.start_btn)!!
val Activity.cvHomeSelectNode: View get() = findViewById<View>(R.id.cvHomeSelectNode)!!
val Activity.tvHomeNodeName: TextView get() = findViewById<TextView>(R.id.tvHomeNodeName)!!
val Activity.ivHomeCountry: SimpleDraweeView get() = findViewById<SimpleDraweeView>(R.id.ivHomeCountry)!!
val Activity.tv_share: View get() = findViewById<View>(R.id.tv_share)!!
val Activity.reward_treasure: View get() = findViewById<View>(R.id.reward_treasure)!!
val Activity.wave_view: WaveView get() = findViewById<WaveView>(R.id.wave_view)!!
val Activity.iv_halo: ImageView get() = findViewById<ImageView>(R.id.iv_halo)!!
val Activity.iv_halo_end: ImageView get() = findViewById<ImageView>(R.id.iv_halo_end)!!
val Activity.tap_tips: View get() = findViewById<View>(R.id.tap_tips)!!
val Activity.connect_state_text: TextView get() = findViewById<TextView>(R.id.connect_state_text)!!
val Activity.ivAdView: ViewGroup get() = findViewById<ViewGroup>(R.id.ivAdView)!!
