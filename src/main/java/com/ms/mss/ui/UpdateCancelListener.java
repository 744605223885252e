package com.ms.mss.ui;

import android.content.DialogInterface;

import com.ms.mss.app.MSSApplication;

import app.core.ActivityTracker;

/**
 * Declining the update exits the whole app (ActivityTracker), so the splash flow does not continue.
 */
public final class UpdateCancelListener implements DialogInterface.OnClickListener {

   public static final UpdateCancelListener INSTANCE = new UpdateCancelListener();

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      ActivityTracker.getInstance().exitApp(MSSApplication.Companion.getInstance());
   }
}
