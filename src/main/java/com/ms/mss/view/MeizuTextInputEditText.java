/*
 * Subclasses TextInputEditText with only the two-argument constructor that XML inflation calls, so
 * all of its behaviour is inherited.
 */
package com.ms.mss.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The login form's text field.
 */
public class MeizuTextInputEditText extends TextInputEditText {
    public MeizuTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
