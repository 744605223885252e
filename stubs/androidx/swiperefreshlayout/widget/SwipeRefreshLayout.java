// Stands in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout: a FrameLayout around one list, with a spinner.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A downward pull of more than 64dp, started while the list is at its top, shows the spinner and
 * calls the OnRefreshListener; setRefreshing(false) hides it again.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final float triggerDistance;
    private OnRefreshListener listener;
    private ProgressBar spinner;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The spinner appears or vanishes at once, without the scale animation androidx plays.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (spinner == null) {
            // Added after the inflated list, so it is drawn above it.
            spinner = new ProgressBar(getContext());
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        }
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // Unlike androidx, which never starts a pull while the layout is disabled, isEnabled() is
        // not checked here.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && ev.getY() - downY > touchSlop && !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && ev.getY() - downY > triggerDistance) {
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
