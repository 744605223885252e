/*
 * Restyles a preference category header once the framework has bound it. Every TextView it finds,
 * whether the bound view itself or a direct child of a bound ViewGroup, loses all-caps and gets
 * the fixed light blue colour #8BE0FF.
 */
package com.ms.mss.view;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomPreferenceCategory extends PreferenceCategory {
    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindView(View view) {
        // Styling runs after super so that it is applied to the view super has already bound.
        super.onBindView(view);

        // Нам нужно обработать все дочерние виджеты.
        if (view instanceof ViewGroup) {
            // Поиск и обработка всех дочерних TextView-шек.
            for (int childViewPosition=0; childViewPosition<((ViewGroup) view).getChildCount(); childViewPosition++) {
                View childView = ((ViewGroup) view).getChildAt(childViewPosition);

                if (childView instanceof TextView) {
                    ((TextView) childView).setAllCaps(false);
                    ((TextView) childView).setTextColor(Color.parseColor("#8BE0FF"));
                }
            }
        } else {
            if (view instanceof TextView) {
                ((TextView) view).setAllCaps(false);
                ((TextView) view).setTextColor(Color.parseColor("#8BE0FF"));
            }
        }
    }
}
