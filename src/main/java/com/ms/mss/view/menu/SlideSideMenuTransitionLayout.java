/*
 * Switches a two-child FrameLayout between menu shown and menu hidden, with no animation. The
 * menu's visibility is the only state: toggle and closeIfOpen read it to choose a direction, then
 * set the content's translationX to match. The optional listener is told of each open and close.
 */
package com.ms.mss.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu layout: the first child is the menu, the second the content. Opening shows the menu
 * and slides the content aside by the menu's width; closing hides it and slides the content back.
 */
public class SlideSideMenuTransitionLayout extends FrameLayout {
    private SideMenuStateListener listener;

    public SlideSideMenuTransitionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Invisible, not gone, so the menu is still measured and its width known when opened.
        getChildAt(0).setVisibility(INVISIBLE);
    }

    public void setSideMenuStateListener(SideMenuStateListener listener) {
        this.listener = listener;
    }

    /**
     * Opens only when closeIfOpen has found the menu closed. The content shifts right by the
     * menu's current width; for example, a 240 px menu moves it 240 px.
     */
    public void toggle() {
        if (closeIfOpen()) {
            return;
        }
        View menu = getChildAt(0);
        menu.setVisibility(VISIBLE);
        getChildAt(1).setTranslationX(menu.getWidth());
        if (listener != null) {
            listener.onSideMenuOpened();
        }
    }

    /**
     * Closes the menu when it is open; true if it was.
     */
    public boolean closeIfOpen() {
        // Any state other than VISIBLE, including GONE, counts as closed.
        if (getChildAt(0).getVisibility() != VISIBLE) {
            return false;
        }
        getChildAt(0).setVisibility(INVISIBLE);
        getChildAt(1).setTranslationX(0);
        if (listener != null) {
            listener.onSideMenuClosed();
        }
        return true;
    }

    public interface SideMenuStateListener {
        void onSideMenuMoving();

        void onSideMenuOpened();

        void onSideMenuClosed();
    }
}
