/*
 * Closes a resource where a failure to close is of no interest: RuntimeExceptions from close are
 * swallowed too, though Errors still propagate.
 */
package app.prefs;

import java.io.Closeable;

public final class CloseUtils {
    /**
     * Closes it if not null, ignoring any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
