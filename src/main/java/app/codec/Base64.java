/*
 * Converts between bytes and standard Base64 text, using the '+' and '/' alphabet and '=' padding.
 * Two static tables are built once: one maps each 6-bit value to a character, and the other maps
 * each ASCII character back to its value, with -1 for characters outside the alphabet. encode
 * converts whole 3-byte groups first and then pads a 1- or 2-byte tail. decode removes whitespace,
 * decodes every quad but the last directly, and handles the last quad on its own so that padding
 * can shorten the result. Both methods return null on null input, and decode also returns null on
 * any malformed input instead of throwing.
 */
package app.codec;

public final class Base64 {

    /**
     * Indexed by character code and only 128 entries long, so a character must be checked to be
     * below 128 before indexing, as isValidBase64Char does.
     */
    private static final byte decodeTable[] = new byte[128];
    private static final char encodeTable[] = new char[64];

    static {
        int i, j;
        for (i = 0; i < 128; i++) {
            // Every slot starts at -1, so any character not set below, '=' included, counts as
            // outside the alphabet.
            decodeTable[i] = -1;
        }
        for (i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            // Lowercase letters follow the 26 capitals, so 'c' maps to 28; digits start at 52, so
            // '5' maps to 57.
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }
        for (i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }
        for (i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    public static String encode(byte[] raw) {
        if (raw == null) {
            return null;
        }
        int bitLength = raw.length * 8;
        if (bitLength == 0) {
            return "";
        }
        int nChar = spliceChar(bitLength);
        // Each group of up to three bytes becomes exactly four characters; for example, 4 bytes
        // are 32 bits, spliceChar gives 2 groups, and the result has 8 characters.
        char[] out = new char[nChar << 2];

        int rawIndex = 0;
        int outIndex = 0;

        // Full 3-byte groups; a trailing partial group is padded below
        for (int i = 0; i < bitLength / 24; i++) {
            byte b2 = raw[rawIndex++];
            byte b1 = raw[rawIndex++];
            byte b0 = raw[rawIndex++];

            // The three bytes are cut into the pieces that cross 6-bit boundaries, and the & masks
            // drop sign-extended bits from negative bytes.
            byte b4 = (byte) (b1 & 15);
            byte b3 = (byte) (b1 >> 4 & 15);
            byte b7 = (byte) (b0 >> 6 & 3);
            byte b5 = (byte) (b2 & 3);

            // Example: "Man" is 0x4D 0x61 0x6E, which gives the values 19, 22, 5 and 46, and so
            // the text "TWFu".
            b3 |= b5 << 4;
            b7 |= b4 << 2;

            out[outIndex++] = encodeTable[b2 >> 2 & 0x3F];
            out[outIndex++] = encodeTable[b3];
            out[outIndex++] = encodeTable[b7];
            out[outIndex++] = encodeTable[b0 & 0x3F];
        }

        // With one byte left over, its top 6 bits form the first character and its low 2 bits,
        // shifted up, the second; 0x4D alone encodes as "TQ==".
        if (bitLength % 24 == 8) {
            byte b1 = raw[rawIndex++];

            byte b3 = (byte) (b1 & 3);
            byte b4 = (byte) (b1 >> 2 & 63);

            b3 = (byte) (b3 << 4 & 255);
            out[outIndex++] = encodeTable[b4];
            out[outIndex++] = encodeTable[b3];
            out[outIndex++] = '=';
            out[outIndex++] = '=';
        } else if (bitLength % 24 == 16) {
            byte b1 = raw[rawIndex++];
            byte b2 = raw[rawIndex++];

            byte b5 = (byte) (b1 & 3);
            byte b4 = (byte) (b1 >> 2 & 63);
            byte b6 = (byte) (b2 & 15);
            byte b3 = (byte) (b2 >> 4 & 15);

            b5 = (byte) (b5 << 4 & 255);
            b6 = (byte) (b6 << 2 & 255);
            out[outIndex++] = encodeTable[b4];
            out[outIndex++] = encodeTable[b5 | b3];
            out[outIndex++] = encodeTable[b6];
            out[outIndex++] = '=';
        }
        return new String(out);
    }

    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        char[] in = str.toCharArray();
        // Whitespace is compacted out first so wrapped text decodes; len counts only the kept
        // characters, and whole quads are required.
        int len = removeWhitespace(in);
        if (len % 4 != 0) {
            return null;
        }
        int nChar = len >> 2;
        // Empty or all-whitespace input yields an empty array, not null.
        if (nChar == 0) {
            return new byte[0];
        }

        // Sized as if every quad were full; it is cut down below if the last quad carries padding.
        byte[] out = new byte[nChar * 3];
        int inIndex = 0;
        int outIndex = 0;

        // Stops one quad short because '=' is only accepted in the last quad; an '=' in an earlier
        // quad fails isValidBase64Char and returns null.
        for (int i = 0; i < nChar - 1; i++) {
            char c1 = in[inIndex++];
            if (!isValidBase64Char(c1)) {
                return null;
            }
            char c2 = in[inIndex++];
            if (!isValidBase64Char(c2)) {
                return null;
            }
            char c3 = in[inIndex++];
            if (!isValidBase64Char(c3)) {
                return null;
            }
            char c4 = in[inIndex++];
            if (!isValidBase64Char(c4)) {
                return null;
            }

            byte b1 = decodeTable[c1];
            byte b2 = decodeTable[c2];
            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];

            // Rebuilds three bytes from four 6-bit values: T, W, F, u (19, 22, 5, 46) give 0x4D
            // 0x61 0x6E.
            out[outIndex++] = (byte) (b1 << 2 | b2 >> 4);
            out[outIndex++] = (byte) (b2 << 4 | b3 >> 2 & 15);
            out[outIndex++] = (byte) (b3 << 6 | b4);
        }

        // The last quad may carry one or two '=' padding characters
        char c1 = in[inIndex++];
        if (!isValidBase64Char(c1)) {
            return null;
        }
        char c2 = in[inIndex++];
        if (!isValidBase64Char(c2)) {
            return null;
        }
        byte b1 = decodeTable[c1];
        byte b2 = decodeTable[c2];

        char c3 = in[inIndex++];
        char c4 = in[inIndex++];
        if (isValidBase64Char(c3) && isValidBase64Char(c4)) {
            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];

            out[outIndex++] = (byte) (b1 << 2 | b2 >> 4);
            out[outIndex++] = (byte) (b2 << 4 | b3 >> 2 & 15);
            out[outIndex++] = (byte) (b3 << 6 | b4);
            return out;
        }

        // Only "xx==" and "xxx=" are accepted as padded quads; other shapes, such as "x=x=", reach
        // the final return null.
        if (isPadding(c3) && isPadding(c4)) {
            // Only the top 2 bits of c2 are used here, so its low 4 bits must be zero: "TQ==" (Q
            // is 16) passes, while "TR==" (R is 17) returns null.
            if ((b2 & 15) != 0) {
                return null;
            }
            byte[] out2 = new byte[(nChar - 1) * 3 + 1];
            // outIndex already points just past the full quads, so it is the slot for the trailing
            // byte.
            System.arraycopy(out, 0, out2, 0, (nChar - 1) * 3);
            out2[outIndex] = (byte) (b1 << 2 | b2 >> 4);
            return out2;
        }
        if (isValidBase64Char(c3) && isPadding(c4)) {
            byte b3 = decodeTable[c3];
            // Only the top 4 bits of c3 are used, so its low 2 bits must be zero: in "TWE=", E is
            // 4 and 4 & 3 is 0.
            if ((b3 & 3) != 0) {
                return null;
            }
            byte[] out2 = new byte[(nChar - 1) * 3 + 2];
            System.arraycopy(out, 0, out2, 0, (nChar - 1) * 3);
            out2[outIndex++] = (byte) (b1 << 2 | b2 >> 4);
            out2[outIndex] = (byte) (b3 >> 2 & 15 | (b2 & 15) << 4);
            return out2;
        }

        return null;
    }

    private static boolean isValidBase64Char(char c) {
        // The bound check keeps non-ASCII characters from indexing past the 128-entry table.
        return c < 128 && decodeTable[c] != -1;
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }

    private static boolean isWhitespace(char c) {
        // Only these four characters are skipped; other control characters make decode return
        // null.
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    // Number of 4-character output groups, counting a trailing partial group
    private static int spliceChar(int bitLength) {
        // A nonzero remainder adds one padded group: 32 bits give 32 / 24 = 1, plus 1, which is 2.
        int nChar, mod = bitLength % 24 > 0 ? 1 : 0;
        nChar = bitLength / 24;
        nChar += mod;
        return nChar;
    }

    // Compacts the array in place, dropping whitespace, and returns the remaining length
    private static int removeWhitespace(char in[]) {
        // removed is the write index, so it ends as the count of characters kept, not dropped.
        int removed = 0;

        if (in == null) {
            return 0;
        }

        for (char ch : in) {
            if (!isWhitespace(ch)) {
                // The write index never passes the read position, so the in-place copy only
                // overwrites characters already read; slots past the returned length are left
                // stale.
                in[removed++] = ch;
            }
        }
        return removed;
    }
}
