/*
 * Reads the node name out of the profile JSON the core currently holds, via Bridge.getProfile.
 */
package app.remote

import android.content.Context
import com.jalrinor.core.bridge.Bridge
import org.json.JSONObject

/**
 * A profile without a name key gives an empty string, not null; profile text that is not JSON
 * throws JSONException.
 */
object ClashStatus {
    /**
     * The node name of the profile the core has loaded, or null when it has none.
     */
    fun getClashName(context: Context): String? =
        Bridge.getProfile()?.let { JSONObject(it).optString("name") }
}
