/*
 * Reads CPU, IMEI and carrier facts, the telephony ones through the TelephonyManager of AppUtils'
 * stored context.
 */
package app.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts for the speed-test report, read through the context AppUtils.init kept.
 */
public final class DeviceInfo {
    public static String getCpuAbi() {
        // The first entry of SUPPORTED_ABIS is the device's most preferred ABI.
        return Build.SUPPORTED_ABIS[0];
    }

    /**
     * Empty when the platform refuses it: since Android 10 only privileged apps may read the IMEI.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei() {
        try {
            return telephony().getImei();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getOperatorName() {
        return telephony().getNetworkOperatorName();
    }

    private static TelephonyManager telephony() {
        // Looked up on each call; AppUtils.init must have run, since the context is read from
        // there.
        return (TelephonyManager) AppUtils.context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
