/*
 * Returns an upper-cased country code, taken from the SIM's country ISO when available and
 * otherwise from the system locale's country. If neither gives a value, it returns an empty
 * string.
 */
package app.speedtest

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.os.ConfigurationCompat
import com.ms.mss.app.MSSApplication
import java.util.Locale

object CountryHelper {

    fun getCountryCode(): String {
        var countryCode: String? = ""
        try {
            // If the service isn't a TelephonyManager, as? yields null and the locale fallback is
            // used.
            val tm = MSSApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            countryCode = tm?.simCountryIso
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (TextUtils.isEmpty(countryCode)) {
            val locale = getLocale()
            countryCode = locale?.country
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = ""
        }

        // Locale.US keeps the upper-casing independent of the device language's casing rules.
        return countryCode!!.toUpperCase(Locale.US)
    }

    fun getLocale(): Locale? {
        var locale: Locale? = null
        try {
            // This takes the first of the system configuration's locales and falls back to the JVM
            // default if that throws.
            locale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        } catch (e: Exception) {
            locale = Locale.getDefault()
        }

        return locale
    }
}
