package app.function

/**
 * Represents a ternary function.
 */
interface TernaryFunction<in P1, in P2, in P3, out R> : Function<R> {
    /** Invokes the function.  */
    fun apply(first: P1, second: P2, third: P3): R
}
