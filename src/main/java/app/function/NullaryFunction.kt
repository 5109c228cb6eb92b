package app.function

import app.base.FunctionBase

/**
 * Represents a nullary function.
 */
interface NullaryFunction<out R> : FunctionBase<R> {
    /** Invokes the function.  */
    operator fun invoke(): R
}
