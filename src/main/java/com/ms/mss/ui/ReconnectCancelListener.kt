package com.ms.mss.ui

import android.content.DialogInterface
import com.ms.mss.app.MSSApplication
import shared.app.client.control.CoreController

internal object ReconnectCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Declining the reconnect prompt stops the core service.
        CoreController.getInstance().stop(MSSApplication.instance)
    }
}
