package app.function

/**
 * Represents a quaternary function.
 */
interface QuaternaryFunction<in P1, in P2, in P3, in P4, out R> : Function<R> {
    /** Invokes the function.  */
    operator fun invoke(first: P1, second: P2, third: P3, fourth: P4): R
}
