/*
 * Gathers device and app identifiers from Settings, PackageManager, WifiManager and Build, and
 * keeps the one Context other speedtest helpers read.
 */
package app.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and app facts sent with logins and speed tests. init keeps the
 * application context for the helpers that take none (DeviceInfo, NetworkUtil).
 */
public final class AppUtils {
    /**
     * Package-private and null until init runs; DeviceInfo and NetworkUtil read it directly, so
     * init must come first.
     */
    static Context context;

    public static void init(Context context) {
        // The application context is kept, not the caller's, so this static field never holds an
        // Activity alive.
        AppUtils.context = context.getApplicationContext();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }

    /**
     * ANDROID_ID, stable per device, app signer and user.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // ANDROID_ID is a 64-bit value given as a hex string.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Wi-Fi MAC address as the platform reports it (a fixed placeholder since Android 6).
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
