// Stands in for Anko's Async.kt (org.jetbrains.anko 0.10.x, anko-commons): doAsync and uiThread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

// Tasks may block on sockets for long, so each one gets a thread when none is free.
private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/**
 * Runs task on a background thread. A throwable goes to exceptionHandler when one is given, and is
 * printed otherwise.
 */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit(Callable {
        try {
            context.task()
        } catch (e: Throwable) {
            if (exceptionHandler != null) exceptionHandler(e) else e.printStackTrace()
        }
    })
}

/**
 * Posts f to the main thread with the doAsync receiver. Returns false, and posts nothing, once the
 * receiver has been collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    // f is always posted, even from the main thread, where Anko runs f at once.
    Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
