/*
 * Reports the app's usage events to Firebase Analytics. Each public method fixes an event name and
 * its parameter names and passes alternating name and value pairs to log, which builds a Bundle
 * and sends it. The api_ events follow one request, start then success or error with its time; the
 * conn_ events follow one connection attempt to a node.
 */
package app.speedtest;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ms.mss.app.MSSApplication;

/**
 * Sends the app's analytics events through Firebase Analytics. Durations are in milliseconds; a
 * null value leaves its parameter out.
 */
public final class AnalyticsLogger {
    private AnalyticsLogger() {
    }

    public static void logApiPv(String page) {
        log("api_pv", "page", page);
    }

    public static void logApiStart(String url) {
        log("api_start", "url", url);
    }

    public static void logApiSuccess(String url, long ms) {
        log("api_success", "url", url, "time", ms);
    }

    /** kind is "inerr" for an error answer from the server, "dmerr" for a network failure. */
    public static void logApiError(String url, long ms, String kind, String code, String message) {
        log("api_error", "url", url, "time", ms, "type", kind, "code", code, "msg", message);
    }

    public static void logFirstApp() {
        log("first_app");
    }

    public static void logExit() {
        log("exit");
    }

    public static void logLogin() {
        log("login");
    }

    public static void logStartConn(String nodeId, String nodeName) {
        log("start_conn", "node_id", nodeId, "node_name", nodeName);
    }

    public static void logEndConn(String nodeId, String nodeName, long ms) {
        log("end_conn", "node_id", nodeId, "node_name", nodeName, "time", ms);
    }

    public static void logConnSuccess(String nodeId, String nodeName, long ms) {
        log("conn_success", "node_id", nodeId, "node_name", nodeName, "time", ms);
    }

    /**
     * code is an Integer so that null drops the code parameter: logConnError(id, name, null) sends
     * only node_id and node_name.
     */
    public static void logConnError(String nodeId, String nodeName, Integer code) {
        log("conn_error", "node_id", nodeId, "node_name", nodeName, "code", code);
    }

    public static void logChangeNode(String nodeId, String nodeName) {
        log("change_node", "node_id", nodeId, "node_name", nodeName);
    }

    /** keyValues alternates parameter names and values (String or a whole number). */
    private static void log(String event, Object... keyValues) {
        Bundle params = new Bundle();
        // keyValues must have even length with a String at every even index; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            // Every Number, Integer included, is stored as a long, so a code of 3 is sent as 3L.
            if (value instanceof Number) {
                params.putLong(key, ((Number) value).longValue());
            } else if (value != null) {
                // Any other non-null value must be a String, or the cast throws
                // ClassCastException.
                params.putString(key, (String) value);
            }
        }
        // The instance is looked up from the application on each call, so logging works from any
        // class without a Context.
        FirebaseAnalytics.getInstance(MSSApplication.Companion.getInstance()).logEvent(event, params);
    }
}
