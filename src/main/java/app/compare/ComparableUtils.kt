/*
 * Null-tolerant comparison helpers where nulls sort first, plus one shared natural-order
 * comparator.
 */
package app.compare

object ComparableUtils {

    @JvmStatic
    fun <T : Comparable<*>> compareNullsFirst(val1: T?, val2: T?): Int {
        // The same reference, including two nulls, gives 0. For example, (null, 5) gives -1 and
        // (5, null) gives 1.
        return if (val1 === val2) 0 else if (val1 == null) -1 else return if (val2 == null) 1 else (val1 as Comparable<T>).compareTo(val2)
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
        return NaturalOrderComparator as Comparator<T>
    }
}
