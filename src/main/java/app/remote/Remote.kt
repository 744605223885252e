/*
 * Hooks the core's log output into the app's own log.
 */
package app.remote

import android.content.Context
import app.util.Logger
import com.jalrinor.core.bridge.Bridge

object Remote {
    /**
     * Observes the core from this process: its log lines go to the app's log.
     */
    fun startObserver(context: Context) {
        // Each entry is written at debug level under Logger's tag, with its level and message
        // inside "Clash :[ ... ]".
        Bridge.setLogCallback { Logger.debug("Clash :[ ${it.level} ${it.message} ]") }
    }
}
