/*
 * Shared do-nothing button listener; the dialog still dismisses itself when its button is clicked.
 */
package com.ms.mss.ui;

import android.content.DialogInterface;

public final class EmptyPositiveClickListener implements DialogInterface.OnClickListener {

    public static final EmptyPositiveClickListener INSTANCE = new EmptyPositiveClickListener();

    public final void onClick(DialogInterface it, int which) {
    }
}
