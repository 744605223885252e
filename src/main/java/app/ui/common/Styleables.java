/*
 * Exposes the progress bar view's attribute array under a name outside R.
 */
package app.ui.common;

import com.jalrinor.hcilpsvpn.R;

/**
 * The field is the same array object as R's, not a copy, so order and values always agree.
 */
public final class Styleables {
    /**
     * HorizontalProgressBarWithNumber's attrs; the view reads them by index: 0 thumb colour, 1 bar
     * height, 2 reached colour, 3 text colour, 4 text size, 5 text visibility, 6 reached height,
     * 7 unreached colour.
     */
    public static final int[] HorizontalProgressBarWithNumber = R.styleable.HorizontalProgressBarWithNumber;
}
