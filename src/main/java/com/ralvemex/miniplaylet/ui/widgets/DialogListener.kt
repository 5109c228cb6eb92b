package com.ralvemex.miniplaylet.ui.widgets

import android.app.Dialog
import android.view.View

/** Hears the clicks of a dialog's buttons; v is the clicked view. */
open class DialogListener {
    open fun onClick(dialog: Dialog?, v: View?) {}
}
