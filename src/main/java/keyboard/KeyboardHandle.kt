package keyboard

import android.view.View
import android.view.ViewTreeObserver

/** What KeyboardWatcher.register gives back: unregister stops the reports. */
class KeyboardHandle(
    private val decor: View?,
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener?
) {
    fun unregister() {
        decor?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }
}
