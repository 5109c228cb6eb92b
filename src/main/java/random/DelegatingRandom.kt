package random

import kotlin.random.Random

/**
 * Abstract base class for implementing new [Random]s by delegating methods to a [java.util.Random].
 */
abstract class DelegatingRandom : Random() {
    /** The underlying [java.util.Random] that this class delegates to. */
    abstract fun delegate(): java.util.Random

    /**
     * Returns the top bitCount bits of one nextInt(). A bitCount of 0 gives 0, and 8 gives the int
     * shifted right by 24.
     */
    override fun nextBits(bitCount: Int): Int =
        takeUpperBits(delegate().nextInt(), bitCount)
    override fun nextBoolean(): Boolean =
        delegate().nextBoolean()

    /**
     * Fills the caller's array in place and returns that same array.
     */
    override fun nextBytes(array: ByteArray): ByteArray {
        delegate().nextBytes(array)
        return array
    }

    override fun nextDouble(): Double =
        delegate().nextDouble()
    override fun nextFloat(): Float =
        delegate().nextFloat()
    override fun nextInt(): Int =
        delegate().nextInt()
    override fun nextLong(): Long =
        delegate().nextLong()
    override fun nextInt(until: Int): Int =
        delegate().nextInt(until)
}
