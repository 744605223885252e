/*
 * Sets up process-wide services when the app process starts and exposes the application through a
 * static instance. attachBaseContext installs MultiDex and initializes AppState first. That lets
 * onCreate read AppState's preference store for the version check before it creates its own
 * PreferenceStore. onCreate then starts Fresco and analytics, starts ads only in one named
 * process, and starts the remote observer and broadcast registration. syncCookies is called
 * separately with a WebView to push the logged-in user's token and email into the shared
 * CookieManager.
 */
package com.ms.mss.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.ms.mss.remote.Broadcasts
import app.core.AppConfig
import app.core.InterstitialAdLifecycle
import app.core2.AppState
import app.prefs.PreferenceStore
import app.remote.Remote
import app.session.LoginInfoStore
import app.speedtest.AppUtils
import okhttp3.OkHttpClient

class MSSApplication : Application() {
    /**
     * Stored in a file named after the package plus "_businessDP" and assigned only in onCreate,
     * so reading it earlier throws because it is lateinit.
     */
    lateinit var prefs: PreferenceStore
        private set

    var apiHosts: List<String>? = null
    var webHosts: List<String>? = null
    @JvmField var processName: String? = null
    var apiHostIndex = 0
    var webHostIndex = 0
    // Host the API answered on last; empty means apiHosts / the default host is used.
    var activeDomain: String? = null

    companion object {
        /**
         * Assigned at the start of onCreate; reading it, directly or through getInstance, before
         * then throws because it is lateinit.
         */
        @get:JvmName("instanceRef") lateinit var instance: MSSApplication

        fun getInstance(): MSSApplication {
            return instance ?: throw NullPointerException()
        }
    }

    /**
     * True when the stored version number was not 26 at startup; set once in onCreate.
     */
    var isUpgraded = false

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // 解决项目因为方法数太多而报错的问题
        MultiDex.install(base)
        AppState.init(this)
    }

    /**
     * 初始化图片加载（Fresco + OkHttp）
     */
    fun initNetworkClient() {
        // A default OkHttpClient backs Fresco's image pipeline, so image downloads go through
        // OkHttp.
        var client = OkHttpClient()
        var config = OkHttpImagePipelineConfigFactory.newBuilder(this, client).build()
        Fresco.initialize(this, config)
    }


    /**
     * The reported initialization status is ignored.
     */
    private object InitCompleteListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {
        }
    }

    /**
     * 获取当前进程名
     */
    fun getCurrentProcessName(context: Context): String? {
        // Scans the running processes for the entry whose pid matches this process and returns its
        // name. Returns null if the list is null, no entry matches, or the matching entry has no
        // name.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.runningAppProcesses?.forEach {
            if (it.pid == Process.myPid()) {
                if (it.processName != null) {
                    return it.processName
                }
            }
        }
        return null
    }

    /**
     * 初始化
     */
    fun initServices() {
        FirebaseAnalytics.getInstance(this)
        // Ads and the interstitial lifecycle callback start only in the process named
        // "com.jalrinor.hcilpsvpn". Every other process gets only FirebaseAnalytics.
        if (!TextUtils.isEmpty(getCurrentProcessName(applicationContext)) && "com.jalrinor.hcilpsvpn" == getCurrentProcessName(applicationContext)) {

            registerActivityLifecycleCallbacks(InterstitialAdLifecycle())
            MobileAds.initialize(this, InitCompleteListener)
        }
    }

    /**
     * Receives the result of removeAllCookies, which completes asynchronously; the result is
     * ignored.
     */
    private object CookieCallback : ValueCallback<Boolean> {
        override fun onReceiveValue(value: Boolean?) {
        }
    }

    /**
     * 同步cookie
     */
    fun syncCookies(it: WebView) {
        val user = LoginInfoStore.instance.userInfo

        CookieManager.getInstance().setAcceptThirdPartyCookies(it, true)
        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true)
        // A user with no email is treated as logged out and all cookies are cleared. Otherwise
        // token and email are set as two separate cookies on AppConfig.webUrl, each replacing any
        // earlier cookie of the same name.
        if (user.email.isNullOrEmpty()) {
            cookies.removeAllCookies(CookieCallback)
        } else {
            cookies.setCookie(AppConfig.webUrl, "token=" + user.token)
            cookies.setCookie(AppConfig.webUrl, "email=" + user.email)
        }
        // Writes the in-memory cookie store to persistent storage so WebViews and later sessions
        // see the change.
        CookieManager.getInstance().flush()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        AppUtils.init(this)

        // Example: a fresh install reads the default 0, so isUpgraded is true and 26 is stored;
        // the next launch reads 26 and isUpgraded is false.
        isUpgraded = AppState.getPreferenceStore().getInt("pref_last_version", 0) != 26
        if (isUpgraded)
            AppState.getPreferenceStore().putInt("pref_last_version", 26)

        // This is a separate store from AppState's, which holds the version number.
        prefs = PreferenceStore(this, packageName + "_businessDP")
        initNetworkClient()
        initServices()
        Remote.startObserver(this)
        Broadcasts.register(this)

    }
}
