/*
 * Singleton comparator that swaps its arguments to invert natural order. Its reversed() returns
 * NaturalOrderComparator, so reversing twice gives back the original singleton.
 */
package app.compare

internal object ReverseOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrderComparator
    }
}
