package app.function

import app.base.FunctionBase

/**
 * Represents a unary function.
 */
interface UnaryFunction<in P1, out R> : FunctionBase<R> {
    /** Invokes the function.  */
    operator fun invoke(first: P1): R
}
