/*
 * Marker type for functions of five contravariant inputs and one covariant result.
 */
package app.function

interface QuinaryFunction<in P1, in P2, in P3, in P4, in P5, out R> : Function<R>
