package app.util;

import android.util.Log;

/**
 * The app's log: Kotlin callers use the static forms, Java callers INSTANCE.error and the
 * five-argument debug.
 */
public final class Logger {
    public static final Logger INSTANCE = new Logger();
    private static final String TAG = "MSS";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The form of a Kotlin default-argument call (receiver, message, throwable, mask, marker);
     * logs the message and the throwable, if any.
     */
    public static void debug(Logger logger, String msg, Throwable t, int mask, Object marker) {
        Log.d(TAG, msg, t);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Drops the message: for chatty lines that are not worth logging.
     */
    public static void discard(String msg) {
    }

    public void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
