/*
 * Runs the core behind a VPN tunnel and reports each start and stop to the app. onStartCommand
 * either tears everything down or calls startVpn. startVpn clears any earlier run, loads the
 * stored profile, builds the tunnel, starts the core on the tunnel's descriptor, and then
 * broadcasts STARTED and PROFILE_LOADED. The running flag and the tunnel field are shared by these
 * paths and by the core's TunCallback, which protects each new socket and handles stops the core
 * makes on its own.
 */
package com.ms.mss.service

import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.ParcelFileDescriptor
import app.core2.AppState
import app.core2.ReceiverPermission
import app.engine.clash.control.ClashController
import app.remote.ClashStatus
import app.util.Logger
import com.jalrinor.core.bridge.Bridge
import com.jalrinor.core.bridge.ClashException
import com.jalrinor.core.bridge.TunCallback
import com.ms.mss.app.MSSApplication
import com.ms.mss.remote.Broadcasts
import java.net.InetAddress

/**
 * The app's VpnService: loads the stored profile into the core, builds the tunnel for it and runs
 * the core behind it, telling the app through the clash broadcasts. "pm" picks the apps that use
 * the tunnel (1: only the whitelist set, 2: all but the blacklist set). With "kill_switch" on, a
 * core that stops by itself leaves the tunnel up, so traffic stays blocked until the user stops or
 * starts again.
 */
class ClashVpnService : VpnService() {

    /**
     * Set by a successful build and kept until stopVpn. A kill-switch stop leaves it open while
     * the core is down.
     */
    private var tunnel: ParcelFileDescriptor? = null

    // Cleared before this service stops the core, so onStop then knows the stop was asked for.
    @Volatile
    private var running = false

    /**
     * Handed to Bridge.start; the core calls it for each socket it opens and again when it stops.
     */
    private val tunCallback = object : TunCallback {
        override fun onNewSocket(socket: Int) {
            // protect exempts the socket from the VPN, so the core's own outbound traffic does not
            // loop back into the tunnel.
            protect(socket)
        }

        override fun onStop() {
            // A stop that startVpn or stopVpn caused has already cleared running, so it is ignored
            // here and no second STOPPED is sent.
            if (!running) return
            if (MSSApplication.getInstance().prefs.getBoolean("kill_switch", false)) {
                // running is cleared without closing tunnel, so onDestroy or the next startVpn
                // still finds the tunnel and closes it.
                running = false
                Logger.debug("ClashVpnService :[ core stopped, the kill switch keeps the tunnel up ]")
                send(Broadcasts.ACTION_STOPPED, "core stopped")
            } else {
                stopVpn("core stopped")
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or any action other than ACTION_STOP starts the VPN.
        if (intent?.action == ClashController.ACTION_STOP) stopVpn("") else startVpn()
        // With START_NOT_STICKY, a killed process does not get this service recreated until
        // something starts it again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Skips the stop when nothing is up, so a destroy that follows stopVpn sends no second
        // STOPPED.
        if (running || tunnel != null) stopVpn("")
        super.onDestroy()
    }

    private fun startVpn() {
        // A run left from before (or a kill-switch tunnel with the core down) is replaced.
        running = false
        // Because running was cleared first, the core's onStop for this Bridge.stop returns early.
        // The old tunnel is closed before a new one is built.
        Bridge.stop()
        tunnel?.close()
        try {
            // A ClashException while loading ends the run, and its message becomes the STOPPED
            // text.
            Bridge.loadProfile(AppState.getPreferenceStore().getString("profile", null))
        } catch (e: ClashException) {
            Logger.debug("ClashVpnService :[ ${e.message} ]")
            stopVpn(e.message ?: "")
            return
        }
        // The session name is what system VPN dialogs and notifications show; a null clash name
        // becomes "".
        tunnel = buildTunnel(ClashStatus.getClashName(this) ?: "")
        if (tunnel == null) {
            Logger.debug("ClashVpnService :[ VpnService.Builder gave no tunnel, the core runs without one ]")
        }
        // Set before Bridge.start, so a stop that the core reports during start is handled by
        // onStop.
        running = true
        // -1 is passed when there is no tunnel descriptor.
        Bridge.start(tunnel?.fd ?: -1, tunCallback)
        send(Broadcasts.ACTION_STARTED)
        // After STARTED, which clears the tile's node name until this names it.
        send(Broadcasts.ACTION_PROFILE_LOADED)
    }

    /**
     * A user stop (or a core stop without the kill switch): the core and the tunnel both go.
     */
    private fun stopVpn(message: String) {
        // Cleared before Bridge.stop so that the core's onStop callback returns early instead of
        // calling stopVpn again.
        running = false
        Bridge.stop()
        tunnel?.close()
        // Setting the field to null lets onDestroy see that nothing is left to close.
        tunnel = null
        stopSelf()
        send(Broadcasts.ACTION_STOPPED, message)
    }

    private fun buildTunnel(session: String): ParcelFileDescriptor? {
        val builder = Builder().setSession(session)
            .addAddress(InetAddress.getByName("172.19.0.1"), 30)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .addDnsServer(InetAddress.getByName("8.8.8.8"))
        val store = AppState.getPreferenceStore()
        val mode = store.getInt("pm", 0)
        // Any pm other than 1 or 2, including the default 0, adds no app filter, so every app uses
        // the tunnel.
        val apps = when (mode) {
            1 -> store.getStringSet("access_control_mode_whitelist", null)
            2 -> store.getStringSet("access_control_mode_blacklist", null)
            else -> null
        }
        apps?.forEach {
            try {
                // A package that is not installed is logged and skipped, so it does not stop the
                // rest of the set from being added.
                if (mode == 1) builder.addAllowedApplication(it) else builder.addDisallowedApplication(it)
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.debug("ClashVpnService :[ $it is not installed ]")
            }
        }
        // establish returns null when the app is not, or no longer, prepared as the VPN; startVpn
        // then runs the core without a descriptor.
        return builder.establish()
    }

    /**
     * The message extra is sent even when empty, and only receivers that hold ReceiverPermission
     * get the broadcast.
     */
    private fun send(action: String, message: String = "") {
        sendBroadcast(
            Intent(action).putExtra(Broadcasts.EXTRA_MESSAGE, message),
            ReceiverPermission.INSTANCE.receiverPermission
        )
    }
}
