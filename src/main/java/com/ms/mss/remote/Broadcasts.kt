/*
 * Keeps a single process-wide flag for whether the core is running and passes each change on to
 * the registered listeners. register installs a receiver for the STARTED and STOPPED actions, and
 * each broadcast sets isClashRunning before calling every listener. No change is seen until
 * register has been called. Each call to register adds another receiver, so calling it twice
 * delivers every change twice.
 */
package com.ms.mss.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.core2.ReceiverPermission
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the core's state as ClashVpnService broadcasts it under ReceiverPermission. Listeners are
 * called on the main thread.
 */
object Broadcasts {
    const val ACTION_STARTED = "com.jalrinor.common.intent.action.clash.STARTED"
    const val ACTION_STOPPED = "com.jalrinor.common.intent.action.clash.STOPPED"
    const val ACTION_PROFILE_LOADED = "com.jalrinor.common.intent.action.profile.LOADED"
    const val EXTRA_MESSAGE = "message"

    interface ClashListener {
        fun onClashStarted()
        fun onClashStopped(msg: String)
    }

    /**
     * Volatile because the receiver writes it while other threads may read it; the private setter
     * means only this object writes it.
     */
    @Volatile
    var isClashRunning = false
        private set

    /**
     * Copy-on-write lets a listener remove itself or others during forEach without a
     * ConcurrentModificationException, and each loop sees the list as it was when the loop began.
     */
    private val listeners = CopyOnWriteArrayList<ClashListener>()

    fun addListener(listener: ClashListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ClashListener) {
        listeners.remove(listener)
    }

    fun register(context: Context) {
        val filter = IntentFilter()
        filter.addAction(ACTION_STARTED)
        filter.addAction(ACTION_STOPPED)
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Any action other than STARTED counts as a stop.
                isClashRunning = intent.action == ACTION_STARTED
                if (isClashRunning) {
                    listeners.forEach { it.onClashStarted() }
                } else {
                    // A missing extra becomes "", so listeners always receive a non-null message.
                    val message = intent.getStringExtra(EXTRA_MESSAGE) ?: ""
                    listeners.forEach { it.onClashStopped(message) }
                }
            }
        }, filter, ReceiverPermission.INSTANCE.receiverPermission, null)
    }
}
