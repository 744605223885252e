/*
 * Empty button listener; the AlertDialog itself dismisses on any button click.
 */
package com.ms.mss.ui

import android.content.DialogInterface

internal object RewardLimitDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
