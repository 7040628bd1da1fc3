/*
 * Screens candidate plaintext in one pass over its characters, and rejects the text at the first
 * character that readable text could not contain.
 */
package util;

/**
 * Tells real decrypted text from the bytes a wrong key or format gives.
 */
public class StringValidator {

    /**
     * False for null or empty text, a replacement character (bytes that were not valid text) or a
     * control character other than tab, CR and LF.
     */
    public static boolean isValid(String s) {
        if (s == null || s.isEmpty())
            return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\uFFFD' || (Character.isISOControl(c) && c != '\t' && c != '\r' && c != '\n'))
                return false;
        }
        return true;
    }
}
