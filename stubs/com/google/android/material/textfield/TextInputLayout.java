// Stands in for com.google.android.material.textfield.TextInputLayout (Material Components): an EditText with an error line and a password toggle.
package com.google.android.material.textfield;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The EditText child is placed in a row with the password toggle at its end; the error text shows
 * under the row while errors are enabled. The toggle is selected while the password is shown.
 */
public class TextInputLayout extends LinearLayout {
    private final FrameLayout inputRow;
    private final ImageView passwordToggle;
    private final TextView errorView;
    private EditText editText;
    private boolean errorEnabled;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inputRow = new FrameLayout(context);
        passwordToggle = new ImageView(context);
        passwordToggle.setVisibility(GONE);
        passwordToggle.setOnClickListener(v -> togglePasswordVisibility());
        inputRow.addView(passwordToggle, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        errorView = new TextView(context);
        // This is a fixed colour; Material's layout takes its error colour from the error text
        // appearance and the theme.
        errorView.setTextColor(0xFFD32F2F);
        errorView.setVisibility(GONE);
        super.addView(inputRow, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(errorView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A second EditText child replaces the stored one, and both stay in the row; Material's
        // TextInputLayout throws IllegalArgumentException instead.
        if (child instanceof EditText) {
            editText = (EditText) child;
            inputRow.addView(child, 0, new FrameLayout.LayoutParams(params));
        } else {
            super.addView(child, index, params);
        }
    }

    public CharSequence getError() {
        return errorEnabled ? errorView.getText() : null;
    }

    /** A non-empty error also enables errors. */
    public void setError(CharSequence error) {
        if (!TextUtils.isEmpty(error)) {
            setErrorEnabled(true);
        }
        errorView.setText(error);
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    public void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        if (!enabled) {
            errorView.setText(null);
        }
        errorView.setVisibility(enabled ? VISIBLE : GONE);
    }

    public boolean isPasswordVisibilityToggleEnabled() {
        return passwordToggle.getVisibility() == VISIBLE;
    }

    public void setPasswordVisibilityToggleEnabled(boolean enabled) {
        passwordToggle.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setPasswordVisibilityToggleDrawable(int resId) {
        passwordToggle.setImageResource(resId);
    }

    private void togglePasswordVisibility() {
        boolean shown = !passwordToggle.isSelected();
        int selection = editText.getSelectionEnd();
        editText.setTransformationMethod(shown ? null : PasswordTransformationMethod.getInstance());
        editText.setSelection(selection);
        passwordToggle.setSelected(shown);
    }
}
