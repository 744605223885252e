/*
 * Runs the home screen of a VPN client: a connect toggle, the selected node's name and flag, a
 * side menu, banner, interstitial and rewarded ads, and a free-trial reward. initData builds the
 * reconnect dialog, loads ads and wires listeners, then fetches the node list if the tunnel is
 * down. A start tap goes through startVpn, which may detour through the VPN consent screen and
 * onActivityResult, then runs VpnStarter on a background thread. onStarted, onStopped and onStart
 * redraw through updateConnectionUi; the connected path runs runUrlTest before the final connected
 * look and success analytics. EventBus is registered in onCreate and unregistered in onDestroy,
 * and onEvent refreshes the node display.
 */
package com.ms.mss.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.jalrinor.hcilpsvpn.R
import com.ms.mss.app.MSSApplication
import com.ms.mss.commons.base.BaseActivity
import com.ms.mss.commons.event.Message
import com.ms.mss.commons.event.RefreshUserInfoMessage
import com.ms.mss.network.model.BaseResponse
import com.ms.mss.view.menu.SlideSideMenuTransitionLayout
import com.ms.mss.view.wave.WaveView
import com.ms.mss.view.wave.WaveView.ConnectState
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import app.session.LoginInfoStore
import app.network.client.ApiClient
import shared.app.client.core.withCore
import app.ui.home.AdHelper
import app.ui.home.VpnStarter
import app.config.ConnectRequest
import app.config.ConnectRequest.ConnectStatus
import app.config.ConnectStep
import app.ui.home.fetchInviteCode
import app.ui.home.fetchNodeList
import app.ui.home.fetchUserInfo
import app.ui.home.requestReview
import app.ui.home.showDownloadPopup
import app.ui.home.showRateDialog
import app.network.subscriber.ApiSubscriber
import app.speedtest.AnalyticsLogger
import app.speedtest.DateUtil
import app.speedtest.RepeatClickGuard
import app.speedtest.SpeedTestHelper
import app.core2.AppState
import app.util.Logger
import app.util.showError
import app.util.showLongError
import app.util.showNormalRes
import app.util.StringUtils
import app.engine.clash.control.ClashController
import java.util.HashMap

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * When null, the download button builds its popup through showDownloadPopup; otherwise this
     * stored dialog is shown again.
     */
    private var downloadDialog: Dialog? = null

    /**
     * Non-cancelable wait dialog from showInitialWaitDialog; it is closed by dismissProgressDialog
     * when any Message event arrives, and by onDestroy.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Assigned at the start of initData, before anything can show it; onDestroy reads it inside a
     * try in case initData never ran.
     */
    private lateinit var reconnectDialog: AlertDialog

    /**
     * Bound to the main looper, so showInterstitialAd can delay the ad by 1500 ms and still show
     * it on the main thread when called from a coroutine.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True from a start tap until stopConnection, a failed start or updateConnectionUi(false); the
     * start button treats it like connected, so a second tap during setup stops the attempt.
     */
    private var connecting = false
    /**
     * Set when startVpn begins the real setup; runUrlTest logs the current time minus this, e.g. a
     * start at 10000 and a passing test at 17500 log 7500 ms.
     */
    private var connectStartTime = 0L

    /**
     * Reused across attempts and cleared on disconnect; the background task in startVpn compares
     * its own request with this by identity to drop results of an abandoned attempt.
     */
    private var vpnConnection: ConnectRequest? = null

    private var interstitialAd: InterstitialAd? = null
    /**
     * Set by onUserEarnedReward while the rewarded ad is up; checkPendingReward consumes it once
     * on the next onResume.
     */
    private var rewardEarned = false
    private var rewardedAd: RewardedAd? = null

    /**
     * Loaded on the first start tap and reused for every later one; it runs on iv_halo until a
     * connected or disconnected look clears it.
     */
    private val alphaAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.anim_set_alphain_and_alphaout)
    }

    /**
     * A failed load immediately asks for a new rewarded ad through loadRewardedAd; a successful
     * load needs no action because the share tap checks isLoaded itself.
     */
    private val rewardedAdCallback: RewardedAdLoadCallback =
        object : RewardedAdLoadCallback() {
            override fun onRewardedAdFailedToLoad(errorCode: LoadAdError) {
                loadRewardedAd()
            }

            override fun onRewardedAdLoaded() {
            }
        }

    /**
     * Set in onStarted and reset to 0 at disconnect; updateConnectionUi(false) logs now minus
     * this, e.g. onStarted at 1000 and a disconnect at 61000 give 60000 ms, or 0 if it was never
     * set.
     */
    private var lastTapTime = 0L

    override fun getLayoutId(): Int = R.layout.activity_main

    @SuppressLint("WrongConstant")
    override fun initData() {
        reconnectDialog = AlertDialog.Builder(this).apply {
            setTitle(R.string.reconn_title)
            setMessage(R.string.reconn_msg)
            setCancelable(false)
            // Retry shows the wait dialog only when no node is selected yet, then asks for the
            // node list again and passes this same dialog along.
            setPositiveButton(R.string.reconn_fixed) { _, _ ->
                showInitialWaitDialog()
                fetchNodeList(this@MainActivity, reconnectDialog)
            }
            // Declining stops the core service and exits the app through ReconnectCancelListener.
            setNegativeButton(R.string.reconn_cancel, ReconnectCancelListener)
        }.create()

        // Ads are requested before the views are wired, so they have the longest time to load
        // before the first connect.
        loadAds()
        loadRewardedAd()

        toolbar.apply {
            setNavigationIcon(R.mipmap.ic_home_menu)
            setNavigationOnClickListener {
                dlMainMenu.toggle()
            }
        }

        // The navigation icon follows the side menu: the back icon while it is open, the menu icon
        // once it closes.
        dlMainMenu.setSideMenuStateListener(object : SlideSideMenuTransitionLayout.SideMenuStateListener {
            override fun onSideMenuMoving() {}
            override fun onSideMenuOpened() {
                toolbar?.setNavigationIcon(R.drawable.ic_home_backup)
            }

            override fun onSideMenuClosed() {
                toolbar?.setNavigationIcon(R.mipmap.ic_home_menu)
            }
        })

        btMainSetting.setOnClickListener(this)
        btMainRate.setOnClickListener(this)
        btMainAccount.setOnClickListener(this)
        btMainHomeHelp.setOnClickListener(this)
        btMainDownload.setOnClickListener(this)
        btMainHomeAbout.setOnClickListener(this)
        start_btn.setOnClickListener(this)
        cvHomeSelectNode.setOnClickListener(this)

        tv_share.setOnClickListener(this)
        reward_treasure.setOnClickListener(this)

        // When the wave animation completes, the halo and switch take the connected look, and a
        // loaded interstitial is shown unless the user's classType is "1".
        wave_view.setWaveCompleteListener(object : WaveView.WaveCompleteListener {
            override fun onWaveComplete() {
                iv_halo_end?.visibility = View.VISIBLE
                iv_halo?.visibility = View.GONE
                iv_halo?.clearAnimation()
                tap_tips?.visibility = View.GONE
                start_btn?.setImageResource(R.mipmap.ic_switch_started)
                connect_state_text?.text = "Connected"

                if (interstitialAd != null && interstitialAd!!.isLoaded
                    && LoginInfoStore.instance.userInfo.classType != "1"
                ) {
                    interstitialAd?.show()
                }
            }
        })

        // The node list is fetched only while disconnected; the wait dialog appears only if no
        // node id is set, and onEvent closes it when the list result arrives.
        if (!isConnected()) {
            showInitialWaitDialog()
            fetchNodeList(this, reconnectDialog)
        }
    }

    /**
     * Marks the session start for the disconnect duration log, then redraws from isConnected(),
     * which leads to runUrlTest when the tunnel is up.
     */
    override suspend fun onStarted() {
        lastTapTime = System.currentTimeMillis()
        refreshConnectionState()
    }

    override suspend fun onStopped(msg: String) {
        refreshConnectionState()
    }

    /**
     * The connected branch only starts the URL test, which applies the connected look later; the
     * disconnected branch resets every view, drops the request and logs the session length.
     */
    fun updateConnectionUi(connected: Boolean) {
        if (connected) {
            runUrlTest()
        } else {
            iv_halo.clearAnimation()
            iv_halo.visibility = View.VISIBLE
            iv_halo_end.visibility = View.GONE
            iv_halo.setImageResource(R.mipmap.ic_halo_unload)
            start_btn.setImageResource(R.mipmap.ic_switch_not_start)
            wave_view.setConnectState(ConnectState.NOT_CONNECT)
            connect_state_text?.visibility = View.INVISIBLE
            connect_state_text?.text = ""
            connecting = false
            // Detaching context and listener means the dropped request holds no reference to this
            // activity, and its step callbacks no longer write to the status text.
            vpnConnection?.setContext(null)
            vpnConnection?.setListener(null)
            vpnConnection = null
            val elapsed = if (lastTapTime == 0L) 0L else System.currentTimeMillis() - lastTapTime
            AnalyticsLogger.logEndConn(
                AppState.getNodeId().toString(),
                AppState.getNodeName(),
                elapsed
            )
            lastTapTime = 0L
        }
        // The node card is disabled on a start tap and re-enabled here on both branches.
        cvHomeSelectNode?.isClickable = true
    }

    /**
     * Runs on each resume: a reward earned during the ad triggers exactly one trial request, and
     * the flag is cleared whether or not it was set.
     */
    fun checkPendingReward() {
        if (rewardEarned) {
            requestFreeTrial()
        }
        rewardEarned = false
    }

    /**
     * Sends fixed client parameters plus the app name; the same map also goes to ApiSubscriber
     * under the "node" tag.
     */
    fun requestFreeTrial() {
        val reqParams: MutableMap<String, Any> = HashMap()
        reqParams["versionNum"] = 26
        reqParams["appId"] = resources.getString(R.string.app_name)
        reqParams["platformCode"] = "1.2.7"
        reqParams["platformEdition"] = 1
        reqParams["clientId"] = "com.example.vpnclient"
        ApiClient.getInstance().requestFreeTrial(object : ApiSubscriber<BaseResponse?>("node", reqParams) {
            override fun onNext(response: BaseResponse?) {
                super.onNext(response)
                if (response == null) {
                    return
                }
                // Any ret other than 1 counts as the daily limit being reached; ret 1 shows the
                // success text, using showLongError only as a long toast.
                if (response.ret != 1) {
                    showRewardLimitDialog()
                } else {
                    "You have successfully obtained a 10-minute free trial".showLongError()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                e.printStackTrace()
                (if (TextUtils.isEmpty(e.message)
                ) "UnKnown"
                else e.message.toString()).showError()
            }
        }, reqParams)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btMainSetting -> {
                val homeSetting = Intent(context, SettingsActivity::class.java)
                startActivity(homeSetting)
            }
            R.id.btMainRate -> {
                showRateDialog(this@MainActivity)
            }
            R.id.btMainAccount -> {
                val homeAccount = Intent(context, UserActivity::class.java)
                startActivity(homeAccount)
            }
            R.id.btMainHomeHelp -> {
                val homeHelp = Intent(context, SupportActivity::class.java)
                startActivity(homeHelp)
            }
            R.id.btMainDownload -> {
                // A stored dialog is reshown; otherwise showDownloadPopup builds the popup.
                if (downloadDialog == null) {
                    showDownloadPopup(this)
                } else {
                    downloadDialog?.show()
                }
            }
            R.id.btMainHomeAbout -> {
                val aboutHome = Intent(context, AboutActivity::class.java)
                startActivity(aboutHome)
            }
            R.id.start_btn -> {
                // Taps that RepeatClickGuard calls rapid are ignored entirely, including the menu
                // close at the end.
                if (RepeatClickGuard.isRapidClick()) return
                // No nodes loaded yet
                if (AppState.nodeManager.allNodes.isNullOrEmpty()) {
                    R.string.initial_waiting.showNormalRes()
                    return
                }

                // The same button toggles: any tap while connected or still connecting stops
                // instead of starting.
                if (isConnected() || connecting) {
                    stopConnection()
                    return
                }

                // Cleared so a stale start time cannot carry into this attempt;
                // onStarted sets it again.
                lastTapTime = 0L

                // The halo pulse and wave start at once as tap feedback, even if startVpn first
                // has to leave for the consent screen.
                iv_halo.visibility = View.VISIBLE
                iv_halo.setImageResource(R.mipmap.ic_halo_loaded)
                iv_halo_end.visibility = View.GONE
                iv_halo.startAnimation(alphaAnimation)
                connecting = true
                tap_tips.visibility = View.GONE
                cvHomeSelectNode.isClickable = false
                wave_view.startAnimation()
                startVpn()
            }
            R.id.cvHomeSelectNode -> {
                val intent = Intent(this@MainActivity, NodeListActivity::class.java)
                startActivity(intent)
            }
            R.id.tv_share -> {
                if (RepeatClickGuard.isRapidClick()) return
                // The reward is granted only after the ad is closed and the activity resumes,
                // through checkPendingReward; closing the ad also loads the next one.
                if (rewardedAd?.isLoaded == true) {
                    val activityContext: Activity = this@MainActivity
                    val adCallback =
                        object : RewardedAdCallback() {
                            override fun onRewardedAdClosed() {
                                loadRewardedAd()
                            }

                            override fun onUserEarnedReward(reward: RewardItem) {
                                rewardEarned = true
                            }
                        }
                    rewardedAd!!.show(activityContext, adCallback)
                } else {
                    "Ads resource load failed,please try later.".showError()
                }
            }
        }
        // Closes the side menu after every handled tap; branches that return early skip this.
        dlMainMenu.closeIfOpen()
    }

    private fun loadAds() {
        interstitialAd = AdHelper.createReloadingInterstitial(this)
        // The interstitial from createReloadingInterstitial is the one the wave-complete listener
        // shows; showInterstitialAd later swaps in a fresh one.
        AdHelper.showBanner(activity, "ca-app-pub-0000000000000000/0000000000", ivAdView)
    }

    private fun loadRewardedAd() {
        rewardedAd = AdHelper.createRewardedAd(this, rewardedAdCallback)
    }

    /**
     * Stops the core first, then resets the UI, which also clears connecting and drops
     * vpnConnection.
     */
    private fun stopConnection() {
        ClashController.stopClash(this)
        updateConnectionUi(false)
        connecting = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A review prompt is requested on every create; EventBus registration here pairs with the
        // unregister in onDestroy.
        requestReview(this)

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        try {
            // Showing dialogs are dismissed before destroy. The try also covers reconnectDialog,
            // which is lateinit and assigned in initData.
            progressDialog?.let {
                if (it.isShowing) it.dismiss()
            }
            if (reconnectDialog.isShowing) reconnectDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: Message) {
        // The wait dialog closes for any Message, including node failures, so the user is never
        // left behind it.
        dismissProgressDialog()

        // A "node_fail" message only closes the dialog and leaves the node display unchanged.
        if (message.message.startsWith("node_fail")) {
            return
        }

        val node = AppState.nodeManager.getNodeByNodeId(AppState.getNodeId())
        if (node != null) {
            node.name
            // The name must contain "|": for "A B|C" the label becomes the normalized "AB" plus "
            // -C"; a name without "|" leaves the display as it was.
            val split = node.name.split("|")
            if (split.size < 2) {
                return
            }

            val s = StringUtils.normalize(split[0].replace(" ", ""))

            tvHomeNodeName?.text = "$s -" + split[1]
            // The full name is kept both in preferences under "NN" and in AppState, which the
            // connection analytics read.
            AppState.preferences.putString("NN", node.name)
            AppState.setNodeName(node.name)

            // The flag file name is "Free" for the free node, otherwise the first part with spaces
            // removed and upper-cased.
            ivHomeCountry.setImageURI(
                if ("Free" == s) {
                    "https://static.service.example/flag/Free.png"
                } else {
                    var trimmedName = split[0].replace(" ", "")
                    trimmedName = trimmedName.toUpperCase()
                    "https://static.service.example/flag/" + trimmedName + ".png"
                },
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserInfoMessage(message: RefreshUserInfoMessage?) {
        fetchUserInfo(this)
    }

    override fun onResume() {
        super.onResume()

        // The speed test starts one second after each resume, posted on the start button so it
        // runs on the main thread.
        start_btn.postDelayed({
            SpeedTestHelper.instance.startSpeedTest(this)
        }, 1000)
        // The first read defaults to now and is written back, so the first resume stores the open
        // time; once more than 5 days have passed, e.g. 6, the rate dialog shows and the clock
        // restarts from now.
        val open = MSSApplication.instance.prefs.getLong("first_open_time", System.currentTimeMillis())
        MSSApplication.instance.prefs.putLong("first_open_time", open)
        val days = DateUtil.daysBetween(open, System.currentTimeMillis())
        if (days > 5) {
            showRateDialog(this@MainActivity)
            MSSApplication.instance.prefs.putLong(
                "first_open_time",
                System.currentTimeMillis(),
            )
        }
        // The invite code is fetched on each resume until a non-empty cache_code is stored.
        if (TextUtils.isEmpty(MSSApplication.instance.prefs.getString("cache_code", ""))) {
            fetchInviteCode(this)
        }

        // A current node whose name lacks "|" returns early, which also skips the ready handling
        // and checkPendingReward below.
        val nodeId = AppState.getNodeId()
        val node = AppState.nodeManager.getNodeByNodeId(nodeId)
        if (node != null) {
            val split = node.name.split("|")
            if (split.size < 2) {
                return
            }
            val name = StringUtils.normalize(split[0].replace(" ", ""))
            tvHomeNodeName?.text = "$name -" + split[1]
            if ("Free" == name) {
                ivHomeCountry.setImageURI("https://static.service.example/flag/Free.png")
            } else {
                ivHomeCountry.setImageURI(
                    "https://static.service.example/flag/" + split[0].replace(" ", "")
                        .toUpperCase() + ".png",
                )
            }
            // ready is consumed once; while connected, the first tap takes the stop branch and the
            // tap 800 ms later finds the tunnel down and starts again, unless RepeatClickGuard
            // rejects one of them.
            if (AppState.ready) {
                AppState.ready = false
                if (!isConnected()) {
                    return
                }
                start_btn.performClick()
                start_btn.postDelayed({
                    start_btn.performClick()
                }, 800L)
            }
        }
        // Reached only when there is no current node or its name splits into at least two parts.
        checkPendingReward()
    }

    override fun onStart() {
        super.onStart()

        // onStart also redraws, so a state change made while the activity was hidden shows on
        // return.
        refreshConnectionState()
    }

    private fun startVpn() {
        // VpnService.prepare returns an Intent only while the user has not yet granted VPN
        // consent. On RESULT_OK, onActivityResult (request code 40000) calls startVpn again, and
        // the setup below runs then.
        val intent = VpnService.prepare(this)
        // When no activity can handle the consent intent, the code goes on to start the service
        // without showing it.
        if (intent != null && packageManager.resolveActivity(intent, 0) != null) {
            startActivityForResult(intent, 40000)
            return
        }

        connecting = true
        connect_state_text.visibility = View.VISIBLE
        connectStartTime = System.currentTimeMillis()

        // An existing request is reused, so a retry after consent keeps the same object the
        // background check compares against.
        if (vpnConnection == null) {
            vpnConnection = ConnectRequest()
        }
        AnalyticsLogger.logStartConn(
            AppState.getNodeId().toString(),
            AppState.getNodeName()
        )

        vpnConnection?.setContext(this)
        // Steps may arrive from any thread, so each is posted to the UI thread; a null status view
        // ends that update, and unknown steps change nothing.
        vpnConnection?.setListener(object : ConnectRequest.StepListener {
            override fun onStep(step: ConnectStep) = runOnUiThread {
                when (step) {
                    ConnectStep.PrepareCheck -> {
                        val tv = connect_state_text ?: return@runOnUiThread
                        tv.text = "Check local network status"
                    }

                    ConnectStep.GetUserConfig -> {
                        val tv = connect_state_text ?: return@runOnUiThread
                        tv.text = "Initial connection configuration"
                    }

                    ConnectStep.CheckNetConnecting -> {
                        val tv = connect_state_text ?: return@runOnUiThread
                        tv.text = "Check network connectivity"
                    }

                    ConnectStep.StartVPN -> {
                        val tv = connect_state_text ?: return@runOnUiThread
                        tv.text = "start vpn service"
                    }

                    else -> {
                    }
                }
            }
        })
        // VpnStarter.startVpn runs on a background thread. Its outcome is read from
        // request.status afterwards, and every UI change is posted back with runOnUiThread.
        // The request is taken on the main thread: a stop tap may clear or replace vpnConnection
        // meanwhile, and then nothing is shown.
        val request = vpnConnection!!
        doAsync {
            VpnStarter.startVpn(this@MainActivity, request)
            val status = request.status
            if (vpnConnection === request) {
                // Only failures are handled here; success is left to onStarted, which redraws and
                // starts runUrlTest.
                if (status != ConnectStatus.Success) {
                    runOnUiThread {
                        (status?.description ?: "Unknown error, Please retry").showError()
                        refreshConnectionState()
                        connecting = false
                    }
                    AnalyticsLogger.logConnError(
                        AppState.getNodeId().toString(),
                        AppState.getNodeName(),
                        status?.code
                    )
                }
            }
        }
    }

    /**
     * The UI always follows the live isConnected() result, never the connecting flag.
     */
    private fun refreshConnectionState() {
        updateConnectionUi(isConnected())
    }

    /**
     * Waits 5 s after the tunnel reports up, then times a request with a 6000 timeout; a positive
     * delay counts as working, zero or less as suspect.
     */
    private fun runUrlTest() {
        launch {
            withCore {
                delay(5000)
                runOnUiThread {
                    connect_state_text?.text = "Network testing..."
                }
                val delay = urlTest("https://www.service.example/favicon.ico", 6000)
                if (delay > 0) {
                    runOnUiThread {
                        val waveAnimSize = wave_view.waveAnimSize
                        // The connected look is applied here only when waveAnimSize is 0;
                        // setWaveConnected then runs in every case.
                        if (waveAnimSize == 0) {
                            iv_halo_end.visibility = View.VISIBLE
                            iv_halo.visibility = View.GONE
                            iv_halo.setImageResource(R.mipmap.ic_halo_unload)
                            iv_halo.clearAnimation()
                            tap_tips.visibility = View.GONE
                            wave_view?.setConnectState(ConnectState.CONNECTED)
                            start_btn.setImageResource(R.mipmap.ic_switch_started)
                        }
                        setWaveConnected()
                    }
                    // The logged duration runs from connectStartTime to the end of the test, so it
                    // includes the 5 s wait.
                    val time = System.currentTimeMillis()
                    AnalyticsLogger.logConnSuccess(
                        AppState.getNodeId().toString(),
                        AppState.getNodeName(),
                        time - connectStartTime
                    )
                    showInterstitialAd()
                } else {
                    runOnUiThread {
                        val waveAnimSize = wave_view.waveAnimSize
                        if (waveAnimSize == 0) {
                            iv_halo_end.visibility = View.VISIBLE
                            iv_halo.visibility = View.GONE
                            iv_halo.setImageResource(R.mipmap.ic_halo_unload)
                            iv_halo.clearAnimation()
                            tap_tips.visibility = View.GONE
                            wave_view?.setConnectState(ConnectState.CONNECTED)
                            start_btn.setImageResource(R.mipmap.ic_switch_started)
                        }
                        setWaveConnected()
                    }
                    "The current connection may be abnormal. It is recommended that you change the node service to connect.".showLongError()
                }
            }
        }
    }

    fun dismissProgressDialog() {
        // Returns when the activity is destroyed, because a dialog tied to a destroyed window can
        // throw on dismiss.
        if (this@MainActivity.isDestroyed) {
            return
        }
        try {
            if (progressDialog != null) progressDialog!!.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showInterstitialAd() {
        // Skipped for classType "1"; otherwise a new interstitial is created and shown after 1500
        // ms only if it has loaded by then.
        if (LoginInfoStore.instance.userInfo.classType != "1") {
            interstitialAd = AdHelper.createInterstitial(MSSApplication.instance)
            mainHandler.postDelayed({
                if (interstitialAd?.isLoaded == true) {
                    interstitialAd?.show()
                }
            }, 1500L)
        }
    }

    private fun setWaveConnected() {
        wave_view?.setConnectState(ConnectState.CONNECTED)
    }

    private fun showInitialWaitDialog() {
        // The wait dialog appears only while the node id is -1, meaning no node has been chosen
        // yet.
        if (AppState.getNodeId() == -1) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.initial_waiting), false, false)
        }
    }

    /**
     * Non-cancelable, so the Cancel button is the only way to close it.
     */
    private fun showRewardLimitDialog() {
        AlertDialog.Builder(this).apply {
            setTitle("Tips")
            setMessage("Today's free time reward has reached the upper limit")
            setCancelable(false)
            setNegativeButton(R.string.reconn_cancel, RewardLimitDismissListener)
        }.create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 40000 matches the consent request in startVpn: approval runs the setup again, refusal
        // resets the UI.
        if (requestCode == 40000) {
            if (resultCode == RESULT_OK) {
                startVpn()
            } else {
                updateConnectionUi(false)
                Logger.log("MainActivity :[ Failed to start VpnService ]")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back first closes an open side menu and only then leaves the activity.
        if (dlMainMenu?.closeIfOpen() == true) return
        super.onBackPressed()
    }


}
