// Stands in for androidx.core.widget.NestedScrollView (androidx.core): a framework ScrollView with its own scroll listener.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike androidx, a null listener does not clear the callback here, because the lambda is
     * registered either way.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        super.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                listener.onScrollChange(this, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    public interface OnScrollChangeListener {
        void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
