/*
 * Shared cancel listener that does nothing, passed where the dialog builder takes one.
 */
package com.ms.mss.ui;

import android.content.DialogInterface;

public final class EmptyCancelListener implements DialogInterface.OnCancelListener {

    public static final EmptyCancelListener INSTANCE = new EmptyCancelListener();

    public final void onCancel(DialogInterface it) {
    }
}
