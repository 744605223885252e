package com.ms.mss.ui

import android.content.DialogInterface
import com.ms.mss.app.MSSApplication
import app.core.ActivityTracker
import app.engine.clash.control.ClashController

internal object ReconnectCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Declining the reconnect prompt stops the core service and exits the whole app.
        ClashController.stopClash(MSSApplication.instance)
        ActivityTracker.getInstance().exitApp(MSSApplication.instance)
    }
}
