/*
 * Runs one connection attempt end to end. connect goes through the ConnectSteps in order,
 * reporting each through the request before doing it, and returns the first failure it meets: no
 * network, no node or config, an unreachable node, or a start that fails or never reports running.
 * On the way it builds the core's profile from the chosen node and the user's settings fetched
 * from the server and stores it as JSON under "profile".
 */
package app.ui.home

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import app.config.ConnectRequest
import app.config.ConnectRequest.ConnectStatus
import app.config.ConnectStep
import app.core2.AppState
import app.engine.clash.control.ClashController
import app.network.client.ApiClient
import app.speedtest.NetUtils
import com.google.gson.Gson
import com.jalrinor.common.db.Node
import com.jalrinor.common.model.BaseProxy
import com.jalrinor.common.model.SS
import com.jalrinor.common.model.SSR
import com.jalrinor.common.model.VMESS
import com.jalrinor.common.model.XX
import com.ms.mss.remote.Broadcasts
import org.json.JSONObject

object VpnStarter {
    /**
     * Connects to the chosen node. It blocks (network calls and the wait for the core), so it runs
     * on a background thread; the outcome is left in request.status.
     */
    fun startVpn(activity: Activity, request: ConnectRequest) {
        request.status = connect(activity, request)
    }

    private fun connect(activity: Activity, request: ConnectRequest): ConnectStatus {
        request.onStep(ConnectStep.PrepareCheck)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network and a present but unconnected one both count as no network.
        if (connectivity.activeNetworkInfo?.isConnected != true) return ConnectStatus.NoNetwork

        request.onStep(ConnectStep.GetUserConfig)
        val node = AppState.instance.node ?: return ConnectStatus.ConfigFailed
        // runCatching turns any failure, such as a network error, a missing body, bad JSON or a
        // missing data object, into null, so all of them report ConfigFailed.
        val config = runCatching { userConfig(node) }.getOrNull() ?: return ConnectStatus.ConfigFailed
        // Stored before the reachability check, so an unreachable node still leaves its profile
        // saved.
        AppState.getPreferenceStore().putString("profile", Gson().toJson(profile(node, config)))

        request.onStep(ConnectStep.CheckNetConnecting)
        // A negative ping result is taken as unreachable.
        if (NetUtils.measurePing(node.host, node.remotePort) < 0) return ConnectStatus.NodeUnreachable

        // A request the screen has dropped meanwhile (the user stopped) starts nothing.
        request.onStep(ConnectStep.StartVPN)
        if (request.context == null || !ClashController.startClash(activity)) return ConnectStatus.StartFailed
        // Polls up to 100 times with 100 ms sleeps, about 10 s in all, returning as soon as the
        // core is seen running.
        repeat(100) {
            if (Broadcasts.isClashRunning) return ConnectStatus.Success
            Thread.sleep(100)
        }
        return ConnectStatus.StartFailed
    }

    /**
     * The user's proxy settings for the node, from "users/config": {"ret": 1, "data": {...}}.
     */
    private fun userConfig(node: Node): XX? =
        ApiClient.getInstance().uploadConfig(mutableMapOf<String, Any>("nodeId" to node.nodeId)).use {
            // use closes the response whether parsing succeeds or throws.
            val body = JSONObject(it.body()!!.string())
            // Any ret but 1 gives null without an exception, e.g. ret 0 ends as ConfigFailed.
            if (body.optInt("ret") != 1) null else Gson().fromJson(body.getJSONObject("data").toString(), XX::class.java)
        }

    /**
     * The profile the core loads: the node's address with the user's settings, as the proxy model
     * of the node's type.
     */
    private fun profile(node: Node, config: XX): BaseProxy {
        // Only "ss" and "vmess" are matched by name; every other type, unknown ones included, is
        // built as SSR.
        val proxy = when (node.type) {
            "ss" -> SS().apply {
                cipher = config.method
                password = config.passwd
            }
            "vmess" -> VMESS().apply {
                uuid = config.user_id
                cipher = config.method
                network = node.protocol
                // The settings' udp flag is nullable, and null counts as false.
                udp = config.udp == true
            }
            else -> SSR().apply {
                cipher = config.method
                password = config.passwd
                protocol = config.protocol
                udp = config.udp == true
            }
        }
        // These four come from the node for every kind of proxy.
        proxy.name = node.name
        proxy.type = node.type
        proxy.server = node.host
        proxy.port = node.remotePort
        return proxy
    }
}
