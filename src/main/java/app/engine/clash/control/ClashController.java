/*
 * Starts and stops the core by sending intents to ClashVpnService; starting first checks that the
 * user has granted VPN consent.
 */
package app.engine.clash.control;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.ms.mss.service.ClashVpnService;

/**
 * The one control of the core: starts and stops ClashVpnService, which runs the core and reports
 * its state through the clash broadcasts.
 */
public final class ClashController {

    public static final String ACTION_STOP = "com.jalrinor.hcilpsvpn.action.STOP_CLASH";

    /**
     * Without VPN consent (prepare gives an Intent) nothing starts and false is returned; callers
     * without an Activity, such as the tile, cannot ask for it.
     */
    public static boolean startClash(Context context) {
        if (VpnService.prepare(context) != null) {
            return false;
        }
        // true only says the intent was sent; whether the core came up is learned later, as
        // VpnStarter does by polling Broadcasts.isClashRunning.
        context.startService(new Intent(context, ClashVpnService.class));
        return true;
    }

    /**
     * A user stop: the service stops the core and takes the tunnel down, kill switch or not.
     */
    public static void stopClash(Context context) {
        // The stop travels as an intent to the same service rather than through stopService, so
        // the service itself runs its shutdown.
        context.startService(new Intent(context, ClashVpnService.class).setAction(ACTION_STOP));
    }
}
