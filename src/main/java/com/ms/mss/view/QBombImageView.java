/*
 * An image view that passes its touch handling to a BombTouchListener bound to itself. It also
 * offers a hit test that checks screen coordinates against its on-screen bounds, counting points
 * on every edge as inside.
 */
package com.ms.mss.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.effects.BombTouchListener;

public final class QBombImageView extends AppCompatImageView {
    public QBombImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(new BombTouchListener(this));
    }

    /**
     * x and y must be screen coordinates, because the bounds come from getLocationOnScreen plus
     * the measured width and height.
     */
    public final boolean isPointInView(float x, float y) {
        int[] location = new int[2];

        this.getLocationOnScreen(location);
        int drawableX = location[0];
        int drawableY = location[1];
        int drawableRight = drawableX + this.getMeasuredWidth();
        int drawableBottom = drawableY + this.getMeasuredHeight();
        return y >= drawableY && y <= drawableBottom && x >= drawableX && x <= drawableRight;
    }

    /**
     * A static form of isPointInView that calls it on the given view.
     */
    public static final boolean isTouchWithin(QBombImageView view, float x, float y) {
        return view.isPointInView(x, y);
    }
}
