/*
 * Decodes URL-safe Base64 text into a string; input that is not valid Base64 throws
 * IllegalArgumentException.
 */
package app.util

import android.util.Base64

object UrlBase64Decoder {
    /**
     * URL-safe Base64 ("-" and "_", padding optional) to UTF-8 text.
     */
    fun decodeUrlSafe(text: String): String = String(Base64.decode(text, Base64.URL_SAFE), Charsets.UTF_8)
}
