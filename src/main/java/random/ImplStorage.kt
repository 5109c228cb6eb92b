package random

/**
 * Holds the [java.util.Random] that [StorageRandom] draws from. One instance per storage, kept for
 * its whole life.
 */
class ImplStorage {
    private val random = java.util.Random()

    fun get(): java.util.Random = random
}
