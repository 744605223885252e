/*
 * Converts dp to pixels and reads the screen width, both from the given context's display metrics.
 */
package app.speedtest;

import android.content.Context;

public final class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875, giving 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
