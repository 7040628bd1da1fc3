/*
 * Closes a possibly null resource and attaches any close failure to an earlier exception as
 * suppressed.
 */
package app.io

import java.io.Closeable

fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
