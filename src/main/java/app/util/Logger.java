/*
 * Writes the app's log lines through android.util.Log.
 */
package app.util;

import android.util.Log;

/**
 * The app's log: static forms, and INSTANCE.error for a throwable.
 */
public final class Logger {
    public static final Logger INSTANCE = new Logger();
    /**
     * Every static form logs under this tag; error takes the caller's tag.
     */
    private static final String TAG = "MSS";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Info level, unlike debug and d, which are the same debug-level call.
     */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Drops the message: for chatty lines that are not worth logging.
     */
    public static void discard(String msg) {
    }

    public void error(String tag, Throwable t) {
        // String.valueOf lets a throwable without a message log as "null", and the stack trace is
        // passed along.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
