/*
 * Singleton comparator that uses each value's own compareTo. Its reversed() returns the
 * ReverseOrderComparator singleton rather than a new object.
 */
package app.compare

internal object NaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseOrderComparator
    }
}
