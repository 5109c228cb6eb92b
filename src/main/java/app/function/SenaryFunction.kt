/*
 * Marker type for functions of six contravariant inputs and one covariant result.
 */
package app.function

interface SenaryFunction<in P1, in P2, in P3, in P4, in P5, in P6, out R> : Function<R>
