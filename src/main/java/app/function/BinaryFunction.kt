package app.function

import app.base.FunctionBase

/**
 * Represents a binary function.
 */
interface BinaryFunction<in P1, in P2, out R> : FunctionBase<R> {
    /** Invokes the function.  */
    operator fun invoke(first: P1, second: P2): R
}
