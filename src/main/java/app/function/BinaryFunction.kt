package app.function

/**
 * Represents a binary function.
 */
interface BinaryFunction<in P1, in P2, out R> : Function<R> {
    /** Invokes the function.  */
    operator fun invoke(first: P1, second: P2): R
}
