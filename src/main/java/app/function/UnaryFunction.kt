package app.function

/**
 * Represents a unary function.
 */
interface UnaryFunction<in P1, out R> : Function<R> {
    /** Invokes the function.  */
    operator fun invoke(first: P1): R
}
