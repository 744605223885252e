/*
 * Turns country codes in node names into readable English country names.
 */
package app.util;

import java.util.Locale;

public final class StringUtils {
    /**
     * Maps a two-letter country code of a node name to its English country name, e.g. "us" to
     * "United States". Anything else, such as "Free", is returned unchanged.
     */
    public static String normalize(String code) {
        // code must not be null; any length but 2 is returned as given.
        if (code.length() != 2) {
            return code;
        }
        return new Locale("", code).getDisplayCountry(Locale.ENGLISH);
    }
}
