/*
 * Copies a Reader into a Writer in buffer-sized chunks and returns the number of chars copied;
 * readText collects everything into a String.
 */
package app.io

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long
{
    var charsRead: Long = 0
    val buffer = CharArray(bufferSize)

    var chars = read(buffer)
    // The loop ends when read returns -1 at end of stream.
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsRead += chars
        chars = read(buffer)
    }

    return charsRead
}

fun Reader.readText(): String {
    val buffer = StringWriter()
    copyTo(buffer)
    return buffer.toString()
}
