// Stands in for androidx.viewpager.widget.ViewPager (androidx.viewpager): a FrameLayout holding every page, showing the current one.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * All pages are instantiated when the adapter is set; only the current one is visible. Pages
 * change from code (setCurrentItem) or from a TabLayout set up with this pager.
 */
public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private final List<Object> items = new ArrayList<>();
    private int currentItem;
    private final List<OnAdapterChangeListener> adapterChangeListeners = new ArrayList<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter oldAdapter = this.adapter;
        this.adapter = adapter;
        for (int position = 0; position < adapter.getCount(); position++) {
            items.add(adapter.instantiateItem(this, position));
        }
        showCurrentItem();
        for (OnAdapterChangeListener listener : new ArrayList<>(adapterChangeListeners)) {
            listener.onAdapterChanged(this, oldAdapter, adapter);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // Unlike androidx, which clamps the index into 0..count-1, any value is stored, and one at
        // or past the page count hides every page.
        currentItem = item;
        showCurrentItem();
    }

    private void showCurrentItem() {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            boolean current = currentItem < items.size() && adapter.isViewFromObject(page, items.get(currentItem));
            // Pages are shown and hidden at once, without the scroll or page-change callbacks
            // androidx makes.
            page.setVisibility(current ? VISIBLE : GONE);
        }
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterChangeListeners.add(listener);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }
}
