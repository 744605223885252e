/*
 * Provides a sign-in screen with two options, email and password or a guest (tourist) login, plus
 * links that open the pricing and password-reset pages in WebActivity. initData and
 * initInputListeners wire clicks and text watchers. onClick sends the submit button to
 * attemptLogin, which validates the fields before calling loginWithEmail. Both login paths build a
 * map of device details and send it through ApiClient with an ApiSubscriber. On a ret of 1 they
 * store the returned data as JSON in LoginInfoStore and close the screen. The email field can be
 * prefilled from an intent extra, and onResume may overwrite it from the default shared
 * preferences.
 */
package com.ms.mss.ui

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.core.AppConfig
import app.network.client.ApiClient
import app.network.subscriber.ApiSubscriber
import app.session.LoginInfoStore
import app.speedtest.AnalyticsLogger
import app.speedtest.AppUtils
import app.speedtest.CountryHelper
import app.speedtest.EmailValidator
import app.statusbar.StatusBarHelper
import app.util.showError
import app.util.showNormalRes
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.ms.mss.app.MSSApplication
import com.ms.mss.commons.base.BaseActivity
import com.ms.mss.network.model.LoginResponse
import com.ms.mss.view.MeizuTextInputEditText
import com.jalrinor.hcilpsvpn.R

class LoginActivity : BaseActivity(), View.OnClickListener {

    override fun initData() {
        findViewById<ImageView>(R.id.tlLoginReg).setOnClickListener { finish() }
        // Any stored token blocks a new guest login, whether it came from a guest login or an
        // email login.
        findViewById<TextView>(R.id.tourist_login).setOnClickListener {
            if (!LoginInfoStore.instance.userInfo.token.isNullOrEmpty()) {
                showError("You are already a guest logged in")
            } else
                touristLogin()
        }
        // The guest link is hidden when a token already exists. This check runs only once, when
        // initData runs.
        if (!LoginInfoStore.instance.userInfo.token.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tourist_login).visibility = View.GONE
        }
        // The assignment replaces all of the paint's flags with the underline flag alone.
        findViewById<TextView>(R.id.tourist_login).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tvLoginRegister).setOnClickListener {
            openPricing()
        }
        initInputListeners()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Created in the email-login subscriber's onStart and cancelled in its onError or onCompleted.
     * It stays null until the first email login starts.
     */
    private var progressDialog: ProgressDialog? = null


    /**
     * Signs in with the email and password entered in the login form.
     * If a field is invalid, the error is shown on its layout and no
     * login attempt is made.
     */
    private fun attemptLogin() {

        // Store values at the time of the login attempt.
        val email = findViewById<MeizuTextInputEditText>(R.id.tieLoginUsername).text.toString().trim()
        // Every failing branch assigns this exactly once. The only valid path returns early
        // instead, so the val is always set before it is used below.
        val errorLayoutId: Int

        // Checks run in this order: email empty, email format, then password empty. For example, a
        // blank email sets the username error, and the password is never read.
        if (TextUtils.isEmpty(email)) {
            findViewById<TextInputLayout>(R.id.tilLoginUsername).error = resources.getString(R.string.email_empty)
            errorLayoutId = R.id.tilLoginUsername
        } else if (EmailValidator.isEmail(email)) {
            val password = findViewById<MeizuTextInputEditText>(R.id.tieLoginPassword).text.toString().trim()
            if (!TextUtils.isEmpty(password)) {
                loginWithEmail(email, password)
                return
            }
            findViewById<TextInputLayout>(R.id.tilLoginPassword).error = resources.getString(R.string.password_empty)
            errorLayoutId = R.id.tilLoginPassword
        } else {
            findViewById<TextInputLayout>(R.id.tilLoginUsername).error = resources.getString(R.string.email_error)
            errorLayoutId = R.id.tilLoginUsername
        }

        // Only the layout that received a message is switched into error state. The text watchers
        // switch it back off once the user types.
        findViewById<TextInputLayout>(errorLayoutId).isErrorEnabled = true
    }

    private fun openPricing() {
        val intent = Intent(MSSApplication.instance, WebActivity::class.java)
        intent.putExtra("title", "Pricing")
        // The path is appended directly to AppConfig.webUrl.
        intent.putExtra("url", AppConfig.webUrl + "pricing/0")
        startActivity(intent)
    }

    /**
     * 监听器初始化
     */
    private fun initInputListeners() {
        //登录确定
        findViewById<Button>(R.id.btLoginSubmit).setOnClickListener(this)
        //忘记密码
        findViewById<TextView>(R.id.tvLoginForget).setOnClickListener(this)
        // Prefills the email from the launching intent. onResume can later replace it with a
        // stored preference.
        val email = intent.getStringExtra("email")
        if (!TextUtils.isEmpty(email)) {
            findViewById<MeizuTextInputEditText>(R.id.tieLoginUsername).setText(email)
        }
        findViewById<MeizuTextInputEditText>(R.id.tieLoginUsername).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The error clears only when the field is non-empty. Deleting down to empty leaves the
            // error state as it was.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    findViewById<TextInputLayout>(R.id.tilLoginUsername).isErrorEnabled = false
                }
            }
        })
        // Enables the show/hide-password toggle with a custom selector drawable.
        findViewById<TextInputLayout>(R.id.tilLoginPassword).isPasswordVisibilityToggleEnabled = true
        findViewById<TextInputLayout>(R.id.tilLoginPassword).setPasswordVisibilityToggleDrawable(R.drawable.selector_password_look)
        findViewById<MeizuTextInputEditText>(R.id.tieLoginPassword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    findViewById<TextInputLayout>(R.id.tilLoginPassword).isErrorEnabled = false
                }
            }
        })
    }

    /**
     * 邮箱登录
     * @param email
     * @param password
     */
    private fun loginWithEmail(email: String, password: String) {
        // The server receives the password under the key "passwd".
        val params = HashMap<String, Any>()
        params["email"] = email
        params["passwd"] = password
        params["channels"] = "google"
        params["platform"] = "Android"
        val deviceNo = AppUtils.getDeviceId(this@LoginActivity);
        params["deviceNo"] = deviceNo
        params["deviceModel"] = Build.MODEL
        params["manufacturer"] = Build.MANUFACTURER
        var mac = AppUtils.getMacAddress(MSSApplication.instance)
        params["macAddress"] = mac
        // systemInfo is the numeric SDK level here. touristLogin instead sends a string such as
        // "android " plus the system version.
        params["systemInfo"] = Build.VERSION.SDK_INT
        // The language comes from CountryHelper here, whereas touristLogin builds it from the
        // resource locale.
        params["localLanguage"] = CountryHelper.getCountryCode()
        val loginSubscriber = object : ApiSubscriber<LoginResponse>("login", params) {
            override fun onError(e: Throwable) {
                super.onError(e)
                showError(getString(R.string.system_error))
                // The dialog is cancelled here on failure and in onCompleted on normal
                // termination.
                if (progressDialog != null) {
                    progressDialog!!.cancel()
                }
                e.printStackTrace()
            }

            override fun onStart() {
                super.onStart()
                // The last argument makes the dialog non-cancelable, so the user cannot dismiss
                // it; only onError or onCompleted close it.
                progressDialog = ProgressDialog.show(
                        this@LoginActivity,
                        this@LoginActivity.getString(R.string.web_login),
                        this@LoginActivity.getString(R.string.web_login_msg),
                        false, false)
            }

            override fun onCompleted() {
                progressDialog?.cancel()
            }

            override fun onNext(response: LoginResponse?) {
                // A null response shows the generic error. The dialog is still closed by
                // onCompleted.
                if (response == null) {
                    showError(getString(R.string.system_error))
                    return
                }
                if (response.ret == 1) {
                    // On success the "cache_code" preference is cleared, the login is logged for
                    // analytics, and the user data is saved as JSON before the screen closes.
                    MSSApplication.instance.prefs.putString("cache_code", "")
                    AnalyticsLogger.logLogin()
                    LoginInfoStore.instance.saveUserLogin(Gson().toJson(response.data))
                    showNormalRes(R.string.login_success)
                    finish()
                } else {
                    // The server message is shown first, and then it is reported together with its
                    // ret code.
                    showError(response.msg)
                    reportInnerError(response.ret, response.msg)
                }
            }
        }
        ApiClient.getInstance().login(loginSubscriber, params)
    }

    /**
     * Unlike loginWithEmail, this shows no progress dialog and does not override onError, so
     * errors are left to ApiSubscriber's own handling.
     */
    private fun touristLogin() {
        val data = HashMap<String, Any>()
        data["deviceNo"] = AppUtils.getDeviceId(this)
        data["manufacturer"] = AppUtils.getManufacturer()
        data["deviceModel"] = AppUtils.getDeviceModel()
        data["systemInfo"] = "android " + AppUtils.getSystemVersion()
        data["macAddress"] = AppUtils.getMacAddress(this)
        data["platform"] = "android"
        // The value is built as language_country, for example "en_US".
        data["localLanguage"] = resources.configuration.locale.language + "_" + resources.configuration.locale.country

        val subscriber = object : ApiSubscriber<LoginResponse>("tourist/login", data) {
            override fun onCompleted() {
            }

            override fun onNext(t: LoginResponse?) {
                if (t != null) {
                    if (t.ret == 1) {
                        // Stored through saveTouristLogin rather than saveUserLogin, so guest
                        // sessions are saved by a separate path.
                        LoginInfoStore.instance.saveTouristLogin(Gson().toJson(t.data))
                        showNormalRes(R.string.login_success)
                        finish()
                    } else {
                        showError(t.msg)
                        reportInnerError(t.ret, t.msg)
                    }
                } else {
                    showError("Login failure,please retry")
                }
            }
        }
        ApiClient.getInstance().touristLogin(subscriber, data)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        val id = v?.id
        when (id) {
        //登录确定
            R.id.btLoginSubmit -> attemptLogin()
        //忘记密码
            R.id.tvLoginForget -> {
                val intent = Intent(MSSApplication.instance, WebActivity::class.java)
                intent.putExtra("title", "Reset Password")
                intent.putExtra("url", AppConfig.webUrl + "forgot")
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen resumes. A non-empty stored email replaces whatever the
        // username field holds at that moment.
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        val email = mPrefs.getString("email", null)
        if (!TextUtils.isEmpty(email))
            findViewById<MeizuTextInputEditText>(R.id.tieLoginUsername).setText(email)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M). It asks for dark status-bar
        // icons so they show against the white bar set next. The assignment replaces any other
        // system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        StatusBarHelper.setColor(this, Color.WHITE, 0)
    }

}
