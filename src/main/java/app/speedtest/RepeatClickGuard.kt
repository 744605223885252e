/*
 * Rejects repeated taps by elapsed real time, which keeps counting through sleep and never goes
 * backwards.
 */
package app.speedtest

import android.os.SystemClock

/**
 * One guard for every guarded button: a click within 500 ms of the last accepted one is rapid.
 * The window stays under the 800 ms between MainActivity's two reconnect clicks.
 */
object RepeatClickGuard {
    private const val WINDOW_MS = 500L
    /**
     * Starts one window in the past so the first click is accepted: at now = 0, 0 - (-500) = 500
     * lies outside 0 until 500.
     */
    private var lastClick = -WINDOW_MS

    fun isRapidClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick in 0 until WINDOW_MS) {
            return true
        }
        // Only accepted clicks move the window: clicks at 1000, 1300 and 1600 ms give accepted,
        // rapid (300 ms), accepted (600 ms).
        lastClick = now
        return false
    }
}
