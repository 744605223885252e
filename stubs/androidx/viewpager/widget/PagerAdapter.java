// Stands in for androidx.viewpager.widget.PagerAdapter (androidx.viewpager): the pages a ViewPager shows.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Adds the page for position to container and returns the object that stands for it. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
