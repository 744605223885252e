/*
 * Formats transfer rates for display and names the current network type, the latter through
 * AppUtils' stored context.
 */
package app.speedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public final class NetworkUtil {
    /**
     * Bytes per second as "<n> B/s", "<n> KB/s" or "<n> MB/s" (1024 steps, two decimals), the
     * units SpeedTestDialog.parseSpeed reads back. With inBits the value is bits per second
     * ("b/s", "Kb/s", "Mb/s").
     */
    public static String formatSpeed(double bytesPerSecond, boolean inBits) {
        double value = inBits ? bytesPerSecond * 8 : bytesPerSecond;
        String unit = inBits ? "b/s" : "B/s";
        // Thresholds are inclusive: 1048576 B/s gives "1.00 MB/s", 1536 gives "1.50 KB/s", and
        // with inBits 1536 bytes become 12288 bits, "12.00 Kb/s".
        if (value >= 1024 * 1024) {
            // Locale.US keeps a dot as the decimal mark whatever the device language.
            return String.format(Locale.US, "%.2f M%s", value / (1024 * 1024), unit);
        }
        if (value >= 1024) {
            return String.format(Locale.US, "%.2f K%s", value / 1024, unit);
        }
        return String.format(Locale.US, "%.2f %s", value, unit);
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "NONE" with no network.
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) AppUtils.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }
}
