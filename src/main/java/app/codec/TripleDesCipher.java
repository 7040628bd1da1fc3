/*
 * Encrypts and decrypts with Triple DES in CBC mode with PKCS5 padding, taking the key from the
 * string's bytes in the platform default charset. The String methods wrap the byte methods: they
 * use Base64 for the ciphertext text and the default charset for the plain text. Every method
 * catches all exceptions and returns null, so a bad key, bad padding and malformed Base64 all look
 * the same to a caller.
 */
package app.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripleDesCipher {
    private static String TRANSFORMATION = "DESede/CBC/PKCS5Padding";

    public static String encrypt(String key, String text) {
        String ret = null;
        try {
            byte[] data = text.getBytes();
            ret = Base64.encode(TripleDesCipher.encryptBytes(key, data));
        } catch (Exception e) {
        }
        return ret;
    }

    public static byte[] encryptBytes(String key, byte[] data) {
        byte[] ret = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DESede");
            // The IV is built the same way in encryptBytes and decryptBytes, so output from one
            // decrypts in the other under the same key.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

            ret = cipher.doFinal(data);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String decrypt(String key, String text) {
        String ret = null;
        try {
            byte[] data = Base64.decode(text);
            // If decode or decryption yields null, new String throws, the catch below takes it,
            // and decrypt returns null.
            ret = new String(TripleDesCipher.decryptBytes(key, data));
        } catch (Exception e) {
        }
        return ret;
    }

    public static byte[] decryptBytes(String key, byte[] data) {
        byte[] ret = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DESede");
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

            ret = cipher.doFinal(data);
        } catch (Exception e) {
        }
        return ret;
    }

}
