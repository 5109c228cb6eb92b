/*
 * Collects text in one SpannableStringBuilder; append records where the newest piece starts, and
 * each setter spans from that mark to the current end, so a setter styles only the piece appended
 * last and must follow its append.
 */
package com.ralvemex.miniplaylet.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

/** Builds styled text: each setter styles the text appended last. */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils = span(ForegroundColorSpan(color))

    fun setFontSize(size: Int, isSp: Boolean): SpanUtils = span(AbsoluteSizeSpan(size, isSp))

    fun create(): CharSequence = builder

    private fun span(what: Any): SpanUtils {
        // Exclusive at both ends, so text appended later does not take on this style.
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
