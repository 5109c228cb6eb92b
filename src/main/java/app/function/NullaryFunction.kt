package app.function

/**
 * Represents a nullary function.
 */
interface NullaryFunction<out R> : Function<R> {
    /** Invokes the function.  */
    operator fun invoke(): R
}
