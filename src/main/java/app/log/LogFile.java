/*
 * Value object naming a log file by a millisecond timestamp, with equality and hashing over both
 * the name and the time. The Companion builds instances whose name embeds the time, so time 1000
 * gives "hclipsvpn-1000.log". Its $default form uses the current time instead when bit 0 of the
 * mask is set.
 */
package app.log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class LogFile {

    // Log file name pattern (built but not kept)
    static {
        new Regex("hclipsvpn-(\\d+).log");
    }

    public final String fileName;
    public final long date;

    public LogFile(String fileName, long date) {
        this.fileName = fileName;
        this.date = date;
    }

    // Getter for fileName
    public String getFileName() {
        return fileName;
    }

    // Getter for date
    public long getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LogFile)) return false;
        LogFile logFile = (LogFile) o;
        return date == logFile.date && Intrinsics.areEqual(fileName, logFile.fileName);
    }

    @Override
    public int hashCode() {
        int result = fileName != null ? fileName.hashCode() : 0;
        // Folds the 64-bit date into an int by XORing its high and low halves, the same way
        // Long.hashCode does, so equal objects get equal hashes.
        result = 31 * result + (int) (date ^ (date >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LogFile(fileName=" + fileName + ", date=" + date + ")";
    }

    public static final class Companion {

        public LogFile createForTime(long time) {
            // String.format uses the default locale, so in some locales %d may write the digits in
            // a script other than ASCII.
            String fileName = String.format("hclipsvpn-%d.log", time);
            return new LogFile(fileName, time);
        }

        // Default-argument form: bit 0 of mask selects the current time
        public static LogFile createForTime$default(Companion companion, long time, int mask, Object marker) {
            // Example: mask 1 ignores the passed time and uses System.currentTimeMillis(); mask 0
            // uses the time as given.
            return companion.createForTime((mask & 1) != 0 ? System.currentTimeMillis() : time);
        }
    }

    // Static instance of the companion
    public static final Companion companion = new Companion();

}
