/*
 * Checks text against the platform's e-mail pattern; matches requires the whole text to fit, so
 * surrounding spaces fail.
 */
package app.speedtest;

import android.util.Patterns;

public final class EmailValidator {
    public static boolean isEmail(CharSequence text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
