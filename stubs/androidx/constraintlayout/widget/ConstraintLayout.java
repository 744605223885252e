// Stands in for androidx.constraintlayout.widget.ConstraintLayout: a RelativeLayout (children placed with RelativeLayout attributes).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ConstraintLayout extends RelativeLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
