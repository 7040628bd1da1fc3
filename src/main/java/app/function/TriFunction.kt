/*
 * Declares a callable type whose invoke operator takes two arguments and returns R.
 */
package app.function

interface TriFunction<P1, P2, out R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
