/*
 * Lets a logged-in user change their password. initData sets up the toolbar, the submit button,
 * the visibility toggles and the text watchers. Each watcher turns off its field's error as soon
 * as the field holds text. On submit, submitPasswordChange checks the three fields in a fixed
 * order and either marks the first failing layout as errored or hands the values to
 * updatePassword. updatePassword posts them with the stored token and the device id through
 * ApiClient. On success it clears the stored login and sends the user to LoginActivity; otherwise
 * it shows the server's message.
 */
package com.ms.mss.ui

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import app.network.client.ApiClient
import app.network.subscriber.ApiSubscriber
import app.session.LoginInfoStore
import app.speedtest.AppUtils
import app.util.showError
import app.util.showErrorRes
import app.util.showNormalRes
import com.google.android.material.textfield.TextInputLayout
import com.ms.mss.commons.base.BaseActivity
import com.ms.mss.network.model.BaseResponse
import com.jalrinor.hcilpsvpn.R
import kotlinx.android.synthetic.main.activity_password.*

class PasswordActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_password
    override fun initData() {
        tbRegisterBar.setTitle(R.string.updata_passwd)

        tbRegisterBar.setNavigationIcon(R.drawable.vector_backup_white)

        tbRegisterBar.setNavigationOnClickListener {
            finish()
        }

        btUpdata.setOnClickListener {
            submitPasswordChange()
        }

        tilPasswordNew.isPasswordVisibilityToggleEnabled = true
        tilPasswordNew.setPasswordVisibilityToggleDrawable(R.drawable.selector_password_look)

        tilPasswordRe.isPasswordVisibilityToggleEnabled = true
        tilPasswordRe.setPasswordVisibilityToggleDrawable(R.drawable.selector_password_look)

        tiePasswordOld.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(seq: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Typing into the field only hides its error; the error comes back only when the next
            // submit fails on this field.
            override fun onTextChanged(seq: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(seq)) {
                    tilPasswordOld.isErrorEnabled = false
                }
            }
        })

        tiePasswordNew.apply {
            tilPasswordNew.isPasswordVisibilityToggleEnabled = true
            tilPasswordNew.setPasswordVisibilityToggleDrawable(R.drawable.selector_password_look)
            // Returning true consumes the long press, so the field's default long-press handling,
            // such as the text selection menu, does not run.
            setOnLongClickListener { true }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!TextUtils.isEmpty(s)) {
                        tilPasswordNew.isErrorEnabled = false
                    }
                }

            })

        }


        // The confirmation field consumes long presses the same way as the new-password field.
        tiePasswordRe.setOnLongClickListener { true }

        tiePasswordRe.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    tilPasswordRe.isErrorEnabled = false
                }
            }

        })


    }

    private fun submitPasswordChange() {
        // id holds the layout whose error gets enabled at the end. Each failing branch points it
        // at the field it just reported on.
        var id = R.id.tilPasswordOld
        // The value is trimmed, so input of only spaces counts as empty, and surrounding spaces
        // are never sent to the server.
        var pwd_old = tiePasswordOld.text.toString().trim()
        if (TextUtils.isEmpty(pwd_old)) {
            //密码为空
            tilPasswordOld.error = resources.getString(R.string.password_empty)
            id = R.id.tilPasswordOld
        } else {
            var pwd_new = tiePasswordNew.text.toString().trim()
            if (TextUtils.isEmpty(pwd_new)) {
                //新密码为空
                tilPasswordNew.error = resources.getString(R.string.password_empty)
                id = R.id.tilPasswordNew
            } else {
                var pwd_re = tiePasswordRe.text.toString().trim()
                if (TextUtils.isEmpty(pwd_re)) {
                    //确认密码为空
                    tilPasswordRe.error = resources.getString(R.string.repeat_password_empty)
                    id = R.id.tilPasswordRe
                } else if (pwd_new.length <= 8) {
                    tilPasswordNew.error = resources.getString(R.string.password_easy)
                    id = R.id.tilPasswordNew
                } else {
                    // Equality is checked on the trimmed values, so "secret123 " and "secret123"
                    // count as a match.
                    if (pwd_new == pwd_re) {
                        //提交修改密码请求
                        updatePassword(pwd_old, pwd_new, pwd_re)
                        // Returning here skips enabling an error, since every check passed.
                        return
                    } else {
                        tilPasswordRe.error = resources.getString(R.string.repeat_password_error)
                        id = R.id.tilPasswordRe
                    }
                }
            }
        }
        // Only one layout is flagged per submit, the first one that failed, and its error text has
        // already been set above.
        findViewById<TextInputLayout>(id).isErrorEnabled = true
    }

    private fun updatePassword(pwd_old: String, pwd_new: String, pwd_re: String) {
        // oldpwd,pwd,repwd,token,device_no
        val jsonDate = HashMap<String, Any>().apply {
            put("oldpwd", pwd_old)
            put("pwd", pwd_new)
            put("repwd", pwd_re)
            // The token is the stored login's, the one ApiClient also sends in the header.
            put("token", LoginInfoStore.instance.userInfo.token)
            put("device_no", AppUtils.getDeviceId(this@PasswordActivity))
        }
        val apiSubscriber = object : ApiSubscriber<BaseResponse>("password", jsonDate) {
            override fun onNext(t: BaseResponse?) {
                t?.run {
                    // A ret of 1 means success. The stored login is cleared so the user must sign
                    // in again with the new password. startActivity still runs after finish(),
                    // because finish() does not stop this method.
                    if (ret == 1) {
                        showNormalRes(R.string.updata_success)
                        finish()
                        LoginInfoStore.instance.clearUserLogin()
                        startActivity(Intent(this@PasswordActivity, LoginActivity::class.java))
                    } else {
                        // For any other ret, the server's msg is shown to the user and also
                        // passed, with the code, to reportInnerError.
                        showError(msg)
                        reportInnerError(ret, msg)
                    }
                }
            }

            override fun onCompleted() {
            }

            // A failed request or a failed parse shows only a generic error; nothing is retried
            // and the screen stays open.
            override fun onError(e: Throwable) {
                showErrorRes(R.string.system_error)
                e.printStackTrace()
            }
        }
        ApiClient.getInstance().changePassword(apiSubscriber, jsonDate)
    }
}
