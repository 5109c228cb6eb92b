package random

/**
 * A [DelegatingRandom] implementation that relies on a storage backed [java.util.Random].
 */
class StorageRandom: DelegatingRandom() {
    private val implStorage = ImplStorage()
    /**
     * Fetched from implStorage on every call, so this class never caches it.
     */
    final override fun delegate(): java.util.Random = implStorage.get()
}
