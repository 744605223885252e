/*
 * Offers the core's URL test as a suspend call that runs on the IO dispatcher, plus withCore for
 * running a block with Core as its receiver.
 */
package shared.app.client.core

import com.jalrinor.core.bridge.Bridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's client of the running core.
 */
object Core {
    /**
     * Milliseconds the core took to fetch url, or <= 0 when it could not within timeoutMs.
     */
    suspend fun urlTest(url: String, timeoutMs: Int): Long =
        withContext(Dispatchers.IO) { Bridge.urlTest(url, timeoutMs) }
}

/**
 * Runs block directly on the Core object, so calls inside the block need no Core prefix.
 */
suspend fun <T> withCore(block: suspend Core.() -> T): T = Core.block()
