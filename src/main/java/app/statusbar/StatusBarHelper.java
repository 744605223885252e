/*
 * Sets the status bar to a darkened version of a colour.
 */
package app.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarHelper {
    /**
     * Colours the status bar, darkened by alpha (0 = the plain colour, 255 = black).
     */
    public static void setColor(Activity activity, int color, int alpha) {
        float keep = 1 - alpha / 255f;
        Window window = activity.getWindow();
        // Clearing translucency and taking over the system bar background are what let
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Each channel is scaled by keep and truncated, and the result is opaque whatever color's
        // alpha: with alpha 128, keep is about 0.498 and a red of 200 becomes 99.
        window.setStatusBarColor(Color.rgb((int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep)));
    }
}
