/*
 * Shows a fixed list of ready-made views as the pages of a ViewPager. instantiateItem adds the
 * page's own view to the container and returns it, and isViewFromObject matches by identity, so
 * each page's key object is its view.
 */
package app.bypass.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages are the given views, in order; titles, if given, name them.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final List<View> pages;
    private final List<String> titles;

    public ViewPagerAdapter(List<View> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When given, titles must be at least as long as pages, or this index throws.
        return titles == null ? null : titles.get(position);
    }
}
