/*
 * Lets a signed-in user send a feedback message from a screen with a toolbar and two text fields.
 * initData wires the toolbar so that the back icon closes the screen and the menu starts
 * submitFeedback. submitFeedback checks for a session token and then reads and validates the
 * fields. It builds a request map that it passes both to the ApiSubscriber and to ApiClient. The
 * subscriber's onNext then decides whether to confirm and close, or to show an error.
 */
package com.ms.mss.ui

import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import app.network.client.ApiClient
import app.network.subscriber.ApiSubscriber
import app.session.LoginInfoStore
import app.util.showError
import app.util.showErrorRes
import app.util.showNormalRes
import com.ms.mss.commons.base.BaseActivity
import com.ms.mss.network.model.BaseResponse
import com.jalrinor.hcilpsvpn.R

class ContactActivity : BaseActivity() {

    override fun initData() {
        findViewById<Toolbar>(R.id.tbContactBar).setNavigationIcon(R.drawable.vector_backup_white)
        findViewById<Toolbar>(R.id.tbContactBar).setNavigationOnClickListener { finish() }
        findViewById<Toolbar>(R.id.tbContactBar).inflateMenu(R.menu.contact_menu)
        // Any menu item from contact_menu triggers submission. Returning true marks the click as
        // handled.
        findViewById<Toolbar>(R.id.tbContactBar).setOnMenuItemClickListener {
            submitFeedback()
            true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_contact
    }

    /**
     * 提交反馈
     */
    private fun submitFeedback() {
        val data = HashMap<String, Any>()
        val access_token = LoginInfoStore.instance.userInfo.token
        // Without a token no request is sent. The user is sent to LoginActivity, and this screen
        // stays open beneath it.
        if (TextUtils.isEmpty(access_token)) {
            showErrorRes(R.string.login_timeout)
            startActivity(Intent(this, LoginActivity::class.java))
            return
        } else {
            data["access_token"] = access_token!!
        }
        // Content is required. Because it is trimmed first, text made only of whitespace counts as
        // empty.
        val content = findViewById<EditText>(R.id.etContent).text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            showErrorRes(R.string.content_empty)
            return
        }
        var title = findViewById<EditText>(R.id.etContactTitle).text.toString().trim()
        // A blank title falls back to "FeedBack", so the request always carries a title.
        if (TextUtils.isEmpty(title)) {
            title = "FeedBack"
        }

        data["title"] = title
        data["content"] = content
        data["platform"] = "Android"
        data["version"] = "1.2.7"
        // The subscriber is built with the same map that is sent, tagged "ticket".
        val subscriber = object : ApiSubscriber<BaseResponse>("ticket", data) {
            override fun onError(e: Throwable) {
                super.onError(e)
                showErrorRes(R.string.system_error)
                e.printStackTrace()
            }

            override fun onCompleted() {
            }

            override fun onNext(response: BaseResponse?) {
                super.onNext(response)
                // A ret of 1 means success: the user sees a confirmation and the screen closes. A
                // null response gets the generic error. Any other ret is reported with its code
                // and message, and that message is shown.
                if (response != null && response.ret == 1) {
                    showNormalRes(R.string.contact_msg)
                    finish()
                } else if (response == null) {
                    showErrorRes(R.string.system_error)
                } else {
                    reportInnerError(response.ret, response.msg)
                    showError(response.msg)
                }
            }
        }
        ApiClient.getInstance().submitFeedback(subscriber, data)
    }
}
