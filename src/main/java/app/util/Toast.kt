/*
 * Shows toasts from any thread; every public form funnels into toast, supplying a text or string
 * resource and a length.
 */
package app.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.ms.mss.app.MSSApplication

/**
 * Toasts through the application, on the main thread: at once when called there, else posted.
 */
private fun toast(text: CharSequence?, duration: Int) {
    // Built inside the Runnable so the Toast is created on the main thread, whose Looper it needs.
    val show = Runnable { Toast.makeText(MSSApplication.getInstance(), text, duration).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
}

/**
 * Resolved on the calling thread, before any posting.
 */
private fun text(res: Int) = MSSApplication.getInstance().getString(res)

fun showToast(msg: String?) = toast(msg, Toast.LENGTH_SHORT)

fun showNormal(msg: String?) = toast(msg, Toast.LENGTH_SHORT)

fun showNormalRes(res: Int) = toast(text(res), Toast.LENGTH_SHORT)

fun showError(msg: String?) = toast(msg, Toast.LENGTH_SHORT)

fun showErrorRes(res: Int) = toast(text(res), Toast.LENGTH_SHORT)

// Receiver forms (MainActivity); JvmName keeps them apart from the forms above on the JVM.
@JvmName("showErrorOf")
fun String.showError() = showError(this)

/**
 * The only form that uses LENGTH_LONG.
 */
fun String.showLongError() = toast(this, Toast.LENGTH_LONG)

@JvmName("showNormalResOf")
fun Int.showNormalRes() = showNormalRes(this)
