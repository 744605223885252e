/*
 * Holds the home screen's one-shot actions: starting the in-app review flow, showing the download
 * and rate dialogs, opening the pricing page, and fetching the invite code and user info. Each
 * dialog helper inflates a layout into a Dialog styled BottomDialog, sizes and places its window,
 * shows it, and then wires click listeners that start an activity and dismiss the dialog. Each
 * fetch helper hands an ApiSubscriber to ApiClient; a reply with ret 1 stores its payload, and a
 * non-null reply with any other ret goes to reportInnerError.
 */
package app.ui.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import app.core.AppConfig
import app.network.client.ApiClient
import app.network.subscriber.ApiSubscriber
import app.session.LoginInfoStore
import app.speedtest.DensityUtils
import com.google.android.play.core.review.ReviewInfo
import com.ms.mss.app.MSSApplication
import com.ms.mss.network.model.ShareResponse
import com.ms.mss.network.model.UserResponse
import com.ms.mss.ui.ContactActivity
import com.ms.mss.ui.WebActivity
import com.jalrinor.hcilpsvpn.R
import com.google.android.play.core.tasks.Task

/**
 * Asks Play for a ReviewInfo and, once that request completes successfully, launches the review
 * flow on the same context. The context is cast to Activity inside the listener, so it must be an
 * Activity.
 */
fun requestReview(context: Context?) {
    val manager = com.google.android.play.core.review.ReviewManagerFactory.create(context)
    val request = manager.requestReviewFlow()
    request.addOnCompleteListener(object : com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo> {
        override fun onComplete(task: Task<ReviewInfo>) {
            if (task.isSuccessful) {
                val reviewInfo = task.result
                // The review flow is started only when task.isSuccessful holds, so task.result is read
                // only on that branch.
                val flow = manager.launchReviewFlow(context as Activity, reviewInfo)
                // The launched flow's completion goes to ReviewCompleteListener, whose handler
                // does nothing.
                flow.addOnCompleteListener(ReviewCompleteListener)
            }
        }
    })
}

/**
 * Shows a full-width dialog pinned to the bottom of the screen and returns it already showing, so
 * the caller can keep a handle and dismiss it.
 */
fun showDownloadPopup(context: Context): Dialog {
    val view = LayoutInflater.from(context).inflate(R.layout.popuplayout, null)
    val goButton = view.findViewById<Button>(R.id.popMainGo)
    val laterView = view.findViewById<TextView>(R.id.popMainLater)
    val dialog = Dialog(context, R.style.BottomDialog)
    dialog.setContentView(view)
    // The view is inflated with no parent, so it only gets layout params once setContentView adds
    // it to the dialog. The width therefore has to be set after that call.
    view.layoutParams.width = context.resources.displayMetrics.widthPixels
    // Assigning the params back makes the view apply the new width, because changing the field
    // alone does not request a new layout.
    view.layoutParams = view.layoutParams
    dialog.window?.setGravity(Gravity.BOTTOM)
    dialog.window?.setWindowAnimations(R.style.BottomDialog_Animation)
    dialog.show()

    goButton.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            // Plain string concatenation adds no separator, so AppConfig.webUrl needs its own
            // trailing slash for the path to read as .../download.
            val uri = Uri.parse(AppConfig.webUrl + "download")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
            dialog.dismiss()
        }
    })

    laterView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    })

    return dialog
}

/**
 * Shows a 300 dp wide dialog centred on screen with rate, contact and close actions. Unlike
 * showDownloadPopup, it returns nothing, so the caller gets no handle to the dialog.
 */
fun showRateDialog(context: Context) {
    val view = LayoutInflater.from(context).inflate(R.layout.layout_rate, null)
    val contactView = view.findViewById<TextView>(R.id.tvHomeContact)
    val rateView = view.findViewById<TextView>(R.id.tvHomeRate)
    val closeButton = view.findViewById<ImageButton>(R.id.ibHomeRateDis)
    val dialog = Dialog(context, R.style.BottomDialog)
    dialog.setContentView(view)
    view.layoutParams.width = DensityUtils.dpToPx(context, 300f)
    view.layoutParams = view.layoutParams
    dialog.window?.setGravity(Gravity.CENTER)
    dialog.window?.setWindowAnimations(R.style.BottomDialog_Animation)
    dialog.show()

    rateView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            // Tries the Play Store app link first. If no app resolves it, the web listing is
            // tried, and if nothing resolves that either, nothing is started, but the dialog is
            // still dismissed.
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=com.jalrinor.hcilpsvpn")
            if (intent.resolveActivity(context.packageManager) == null) {
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.jalrinor.hcilpsvpn")
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            } else {
                context.startActivity(intent)
            }
            dialog.dismiss()
        }
    })

    contactView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            val intent = Intent(context, ContactActivity::class.java)
            context.startActivity(intent)
            dialog.dismiss()
        }
    })

    closeButton.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    })
}

/**
 * Opens WebActivity with a "title" and a "url" extra. The url is AppConfig.webUrl followed by
 * pricing/0, with no separator added.
 */
fun openPricing(context: Context) {
    val intent = Intent(context, WebActivity::class.java)
    intent.putExtra("title", "Pricing")
    intent.putExtra("url", AppConfig.webUrl + "pricing/0")
    context.startActivity(intent)
}

/**
 * On ret 1, the invite URL is cached in prefs under cache_code. A null reply is ignored, and any
 * other ret is reported.
 */
fun fetchInviteCode(context: Context) {
    val observer = object : ApiSubscriber<ShareResponse>("invite", null) {
        override fun onNext(t: ShareResponse?) {
            super.onNext(t)
            t?.let {
                if (it.ret == 1) {
                    MSSApplication.getInstance().prefs.putString("cache_code", it.data.inviteUrl)
                } else reportInnerError(it.ret, it.msg)
            }
        }
    }
    ApiClient.getInstance().getShareInfo(observer)
}

/**
 * On ret 1, the user data goes to LoginInfoStore. selectBestNode later reads classType from that
 * store to choose between premium and normal nodes.
 */
fun fetchUserInfo(context: Context) {
    val observer = object : ApiSubscriber<UserResponse>("user", null) {
        override fun onNext(t: UserResponse?) {
            super.onNext(t)
            if (t != null && t.ret == 1) LoginInfoStore.instance.saveUserResponse(t.data)
            else reportInnerError(t!!.ret, t.msg)
        }
    }
    ApiClient.getInstance().getUserInfo(observer)
}
