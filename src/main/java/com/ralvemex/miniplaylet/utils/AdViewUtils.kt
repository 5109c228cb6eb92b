/*
 * Helpers for dp-to-pixel conversion and for detaching views.
 */
package com.ralvemex.miniplaylet.utils

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

object AdViewUtils {
    /**
     * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.625 is 26.25 + 0.5, giving 26 px.
     */
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * Does nothing when the view has no ViewGroup parent.
     */
    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
