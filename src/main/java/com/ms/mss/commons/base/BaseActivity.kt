/*
 * Common base for screens. onCreate fixes the orientation, inflates the subclass layout, records
 * the activity in ActivityTracker and then calls the subclass's initData, with the activity itself
 * exposed as context and activity. While the activity is started, a listener registered with
 * Broadcasts turns clash start and stop events into main-scope coroutines that call the
 * overridable suspend hooks. That scope is cancelled in onDestroy. Each resume logs a page view
 * whose route is chosen from the concrete class name.
 */
package com.ms.mss.commons.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.jalrinor.hcilpsvpn.R
import com.ms.mss.remote.Broadcasts
import com.ms.mss.ui.AboutActivity
import com.ms.mss.ui.ContactActivity
import com.ms.mss.ui.GuideActivity
import com.ms.mss.ui.LoginActivity
import com.ms.mss.ui.MainActivity
import com.ms.mss.ui.PerAppProxyActivity
import com.ms.mss.ui.SettingsActivity
import com.ms.mss.ui.SplashActivity
import com.ms.mss.ui.SupportActivity
import com.ms.mss.ui.UserActivity
import app.core.ActivityTracker
import app.speedtest.AnalyticsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class BaseActivity : AppCompatActivity(), CoroutineScope {

    lateinit var context: Context
    lateinit var activity: Activity
    private var alertDialog: AlertDialog? = null
    abstract fun getLayoutId(): Int
    abstract fun initData()
    /**
     * Same object as context, assigned in onCreate before initData; reading it before onCreate
     * throws.
     */
    val mContext: Context
        get() = context ?: throw NullPointerException()
    val mActivity: Activity
        get() = activity ?: throw NullPointerException()

    /**
     * Reads the running flag from Broadcasts at each call; nothing is cached here.
     */
    fun isConnected(): Boolean =
        Broadcasts.isClashRunning

    /**
     * Coroutines launched by this activity run in MainScope on the main thread and are cancelled
     * together when the scope is cancelled.
     */
    override val coroutineContext get() = scope.coroutineContext
    private val scope = MainScope()

    /**
     * Runs in a new coroutine each time Broadcasts reports a clash start, which can only arrive
     * between onStart and onStop.
     */
    open suspend fun onStarted() {
    }

    open suspend fun onStopped(msg: String) {
    }

    fun navigateCurrentPage() {
        // Matches on simple class names, so a subclass of a listed activity does not match. For
        // example, MainActivity maps to "/home", while an unlisted class gets an empty route and
        // nothing is logged.
        val router = when (this.javaClass.simpleName) {
            SplashActivity::class.java.simpleName -> "/splash"
            GuideActivity::class.java.simpleName -> "/guide"
            MainActivity::class.java.simpleName -> "/home"
            PerAppProxyActivity::class.java.simpleName -> "/perAppProxy"
            SettingsActivity::class.java.simpleName -> "/setting"
            UserActivity::class.java.simpleName -> "/user"
            SupportActivity::class.java.simpleName -> "/support"
            ContactActivity::class.java.simpleName -> "/contact"
            LoginActivity::class.java.simpleName -> "/login"
            AboutActivity::class.java.simpleName -> "/about"
            else -> ""
        }
        if (router.isBlank()) return
        AnalyticsLogger.logApiPv(router)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every version except Android 8.0 (API 26) is locked to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Zero clears all system UI visibility flags.
            window.decorView.systemUiVisibility = 0
        }
        // The layout is set and context/activity are assigned before initData, so subclasses can
        // find views and use mContext there.
        setContentView(getLayoutId())
        context = this
        activity = this
        ActivityTracker.getInstance().register(this)
        initData()
        // The dialog is only built here. Its positive button opens the system wireless settings
        // screen, and its negative button just closes it.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.check_net)
        builder.setCancelable(true)
        builder.setPositiveButton(R.string.reconn_fixed) { _, _ ->
            this@BaseActivity.startActivity(Intent("android.settings.WIRELESS_SETTINGS"))
        }
        builder.setNegativeButton(R.string.reconn_cancel) { _, _ -> }
        alertDialog = builder.create()
    }

    override fun onDestroy() {
        ActivityTracker.getInstance().unregister(this)
        // Coroutines still suspended in a start or stop callback end with the activity.
        scope.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        navigateCurrentPage()
    }

    override fun onStart() {
        super.onStart()
        // The same receiver object is added here and removed in onStop, so registrations pair up
        // across repeated start/stop cycles.
        Broadcasts.addListener(receiver)
    }

    override fun onStop() {
        super.onStop()
        Broadcasts.removeListener(receiver)
    }

    private val receiver = object : Broadcasts.ClashListener {
        override fun onClashStarted() {
            launch { onStarted() }
        }

        override fun onClashStopped(msg: String) {
            launch { onStopped(msg) }
        }
    }
}
