package keyboard

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity

/** Reports the soft keyboard opening (true) and closing (false) from the visible height of the decor view. */
object KeyboardWatcher {

    fun register(activity: FragmentActivity?, listener: (Boolean) -> Unit): KeyboardHandle {
        val decor = activity?.window?.decorView ?: return KeyboardHandle(null, null)
        var open = false
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            decor.getWindowVisibleDisplayFrame(visible)
            val height = decor.rootView.height
            // More than a quarter of the window covered counts as the keyboard being open.
            val nowOpen = height - visible.bottom > height / 4
            if (nowOpen != open) {
                open = nowOpen
                listener(nowOpen)
            }
        }
        decor.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        return KeyboardHandle(decor, layoutListener)
    }
}
