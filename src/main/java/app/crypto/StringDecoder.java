/*
 * Returns the UTF-8 bytes of the given string, as a new array on every call.
 */
package app.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Gives AesUtil the bytes of its class-name literal. It decodes nothing: the bytes are those of s.
 */
public class StringDecoder {

    public static byte[] decode(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
