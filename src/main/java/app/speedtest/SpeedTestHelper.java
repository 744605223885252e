/*
 * Gathers app, user, device and network details into a map and sends it as a speed test request.
 * buildRequestParams reads the application instance, the stored login info and device helpers.
 * startSpeedTest passes that one map to both a SpeedTestSubscriber, which handles the response,
 * and the API client.
 */
package app.speedtest;

import android.os.Build;

import com.ms.mss.app.MSSApplication;
import com.ms.mss.ui.MainActivity;
import com.jalrinor.hcilpsvpn.R;

import app.network.client.ApiClient;
import app.session.LoginInfoStore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class SpeedTestHelper {
    /**
     * Shared single instance; the class keeps no other state, so one object serves every caller.
     */
    public static final SpeedTestHelper instance = new SpeedTestHelper();

    public final Map<String, Object> buildRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", MSSApplication.Companion.getInstance().getResources().getString(R.string.app_name));
        params.put("canalName", "google");
        params.put("clientId", "com.jalrinor.hcilpsvpn");
        params.put("clientIp", LoginInfoStore.INSTANCE.getUserInfo().getIp());
        params.put("cpu", DeviceInfo.getCpuAbi());
        // The device ID, network type and MAC address lookups are each wrapped, so a failure only
        // leaves that key out instead of aborting the request.
        try {
            params.put("deviceId", AppUtils.getDeviceId(MSSApplication.Companion.getInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("imei", DeviceInfo.getImei());
        params.put("localeCode", CountryHelper.INSTANCE.getCountryCode());
        params.put("manufacturer", Build.MANUFACTURER);
        try {
            params.put("networkType", NetworkUtil.getNetworkType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("opn", DeviceInfo.getOperatorName());
        params.put("platformCode", 1);
        params.put("platformEdition", "1.2.7");
        params.put("os", "Android");
        params.put("osv", Build.VERSION.SDK_INT);
        params.put("uid", LoginInfoStore.INSTANCE.getUserInfo().getUid());
        // Current time in milliseconds since the epoch.
        params.put("time", new Date().getTime());
        params.put("versionNum", 26);
        // Short display name of the default zone, with daylight saving ignored because of the
        // false argument.
        String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        params.put("timeZone", timeZone);
        try {
            params.put("macAddress", AppUtils.getMacAddress(MSSApplication.Companion.getInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public final void startSpeedTest(MainActivity activity) {
        Map<String, Object> params = buildRequestParams();
        SpeedTestSubscriber subscriber = new SpeedTestSubscriber(activity, params, "speedTest", params);
        ApiClient.getInstance().submitSpeedTest(subscriber, params);
    }
}
