/*
 * Converts a span between two millisecond times into days.
 */
package app.speedtest;

import java.util.concurrent.TimeUnit;

public final class DateUtil {
    /**
     * Whole days from one epoch-millisecond time to a later one.
     */
    public static long daysBetween(long from, long to) {
        // Truncates toward zero: 36 hours gives 1, and a to 36 hours before from gives -1.
        return TimeUnit.MILLISECONDS.toDays(to - from);
    }
}
