// Stands in for Anko's AnkoInternals (org.jetbrains.anko.internals 0.10.x, anko-commons).
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    /** Starts activity with each pair as an intent extra (Parcelable, else Serializable). */
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) {
            // Anko throws AnkoException for unsupported types; here the cast throws
            // ClassCastException.
            if (value is Parcelable) intent.putExtra(key, value) else intent.putExtra(key, value as Serializable?)
        }
        ctx.startActivity(intent)
    }
}
