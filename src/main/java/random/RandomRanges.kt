package random

/**
 * Ranges where until <= from throw IllegalArgumentException, for example from 5 and until 5.
 */
internal fun checkRangeDouble(from: Double, until: Double) {
    require(until > from) { rangeErrorMessage(from, until) }
}

internal fun checkRangeInt(from: Int, until: Int) {
    require(until > from) { rangeErrorMessage(from, until) }
}

internal fun checkRangeLong(from: Long, until: Long) {
    require(until > from) { rangeErrorMessage(from, until) }
}

/**
 * The message uses half-open notation: from is included and until is excluded.
 */
internal fun rangeErrorMessage(from: Any, until: Any): String = "Random range is empty: [${from}, ${until})."

/** Takes the upper [n] bits of [bits]; yields 0 when [n] is 0. */
internal fun takeUpperBits(bits: Int, n: Int) = (bits ushr (32 - n)) and (-n shr 31)

/** Returns the floor of the binary logarithm of [n]. No argument checks here. */
internal fun floorLog2(n: Int) = 31 - Integer.numberOfLeadingZeros(n)
