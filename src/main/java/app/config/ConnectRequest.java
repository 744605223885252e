/*
 * Carries one connection attempt between the screen on the main thread and VpnStarter on a
 * background thread. VpnStarter calls onStep as each ConnectStep begins and sets status last,
 * while the screen may clear context and listener at any time.
 */
package app.config;

import android.content.Context;

/**
 * One connection attempt. The screen attaches its context and step listener and clears both when
 * it drops the request; VpnStarter leaves the outcome in status.
 */
public class ConnectRequest {

    public interface StepListener {
        void onStep(ConnectStep step);
    }

    /**
     * Each outcome has a stable code, 0 for success and 1 to 4 for failures, and English text fit
     * to show the user.
     */
    public enum ConnectStatus {
        Success(0, "Connected"),
        NoNetwork(1, "No network available, please check your network"),
        ConfigFailed(2, "Failed to get the connection configuration, please retry"),
        NodeUnreachable(3, "The node cannot be reached, please change the node"),
        StartFailed(4, "Failed to start the VPN service, please retry");

        private final int code;
        private final String description;

        ConnectStatus(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Volatile because the screen writes these on the main thread while VpnStarter reads and
     * writes them on its worker thread.
     */
    private volatile Context context;
    private volatile StepListener listener;
    private volatile ConnectStatus status;

    /**
     * Null once the screen has dropped the request, which tells VpnStarter not to start the VPN.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    public ConnectStatus getStatus() {
        return status;
    }

    public void setStatus(ConnectStatus status) {
        this.status = status;
    }

    /**
     * Tells the listener, if one is still attached, that step has begun.
     */
    public void onStep(ConnectStep step) {
        // Read once into a local, so a listener cleared on another thread between the null check
        // and the call cannot cause a NullPointerException.
        StepListener stepListener = listener;
        if (stepListener != null) {
            stepListener.onStep(step);
        }
    }
}
