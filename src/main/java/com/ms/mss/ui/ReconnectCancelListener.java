package com.ms.mss.ui;

import android.content.DialogInterface;

import com.ms.mss.app.MSSApplication;

import vpn.client.app.core.AppSetup;

/**
 * Cancel on the reconnect dialog exits the whole app through AppSetup, not only this screen.
 */
public final class ReconnectCancelListener implements DialogInterface.OnClickListener {

   public static final ReconnectCancelListener INSTANCE = new ReconnectCancelListener();

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      AppSetup.getInstance().exitApp(MSSApplication.Companion.getInstance());
   }
}
