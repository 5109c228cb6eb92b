package app.base

/**
 * Common supertype of the app.function interfaces, the counterpart of [kotlin.Function]. [R] is
 * the result type.
 */
interface FunctionBase<out R>
