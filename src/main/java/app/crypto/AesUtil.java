/*
 * Encrypts and decrypts strings as uppercase hex, using AES in CBC mode with PKCS5 padding and an
 * all-zero IV. There are two key schemes. The first derives the key from the password with a
 * SecretKeyFactory, a random 16-byte salt, 10 iterations and 128 bits, and puts the salt before
 * the ciphertext. If any step of that throws, encrypt uses a key from a KeyGenerator seeded with
 * the password bytes and writes no salt. decrypt tries the salted layout first, then the seeded
 * layout, and returns a plaintext only if StringValidator.isValid accepts it.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import util.StringValidator;

public final class AesUtil {

  /**
   * Only extractStride reads this field, and nothing in the class assigns it again.
   */
  private static String encodedSource = new String("");

  public static String extractStride()
  {
    String strideStr = new String();
    // Takes every fourth character from index 0 and stops before the last character; for a length
    // of 9 it picks indices 0 and 4, because 8 is not less than 8.
    for(int i = 0;i<encodedSource.length()-1;i+=4)
    {
      strideStr+=encodedSource.charAt(i);
    }
    return strideStr;
  }

  /**
   * Returns the hex of salt plus ciphertext, or the hex from the fallback scheme, or null if the
   * fallback also throws.
   */
  public static String encrypt(String password, String data)
  {
    try {
      PBEKeySpec pbeKeySpec = createKeySpec(password);

      byte[] newData = data.getBytes();
      SecretKeyFactory factory = SecretKeyFactory.getInstance("");
      byte[] key = factory.generateSecret(pbeKeySpec).getEncoded();
      SecretKeySpec keyForEncryption = new SecretKeySpec(key, "AES");

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, keyForEncryption, new IvParameterSpec(new byte[cipher.getBlockSize()]));
      byte[] saltedKey = pbeKeySpec.getSalt();
      // The buffer is sized to exactly the salt length plus getOutputSize, so doFinal writes the
      // ciphertext right after the salt; 5 data bytes give 16 + 16 = 32 bytes, which is 64 hex
      // characters.
      ByteBuffer bb = ByteBuffer.allocate(saltedKey.length + cipher.getOutputSize(newData.length));
      bb.put(saltedKey);
      cipher.doFinal(ByteBuffer.wrap(newData), bb);

      return toHex(bb.array());
    } catch (Exception e) {
      // The fallback output has no salt prefix, which is the layout the second branch of decrypt
      // expects.
      try {
        byte[] key = generateKey(password.getBytes());
        byte[] out = encryptFallback(key, data.getBytes());
        return toHex(out);
      }
      catch (Exception e2) { return null; }
    }
  }
  private static PBEKeySpec createKeySpec(String password) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException { // Generate salt

    // Loads a class named by StringDecoder, creates it with its no-argument constructor and calls
    // its nextBytes(byte[]) through reflection, so the salt is new on every call.
    Class rndClass = Class.forName(new String(StringDecoder.decode("")));
    Object rndInstance = rndClass.newInstance();
    final byte[] salt = new byte[16];
    Method rndMethod = rndClass.getMethod("nextBytes", salt.getClass());
    rndMethod.setAccessible(true);
    rndMethod.invoke(rndInstance, salt);

    // decrypt rebuilds the spec with the same 10 iterations and 128-bit length, so these values
    // must change in both places together.
    return new PBEKeySpec(password.toCharArray(),
            salt,
            10,
            128);
  }

  /**
   * Seeds the random object with the password bytes and passes it to KeyGenerator.init; decrypt
   * can rebuild the same key only if that seeding gives the same output for the same password.
   */
  private static byte[] generateKey(byte[] data) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, NoSuchAlgorithmException {
    KeyGenerator keyGen = KeyGenerator.getInstance("AES");

    Class rndClass = Class.forName(new String(StringDecoder.decode("")));
    Method rndInstance = rndClass.getMethod("getInstance", String.class, String.class);
    Object rnd = rndInstance.invoke(null, "", "Crypto");
    Method rndMethod = rndClass.getMethod("setSeed", data.getClass());
    rndMethod.setAccessible(true);
    rndMethod.invoke(rnd, data);

    // Looking up init(int, rndClass) throws NoSuchMethodException unless the loaded class matches
    // a parameter type KeyGenerator.init accepts.
    Method keyGenInit = KeyGenerator.class.getMethod(("init"), int.class, rndClass);
    keyGenInit.invoke(keyGen, 128, rnd);

    return keyGen.generateKey().getEncoded();
  }

  /**
   * Returns null on any Throwable, and toHex then turns that null into an empty string.
   */
  private static byte[] encryptFallback(byte[] keyBytes, byte[] data) {
    try {
      SecretKeySpec keySpec =
              new SecretKeySpec(keyBytes, "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
      byte[] out = cipher.doFinal(data);
      return out;
    } catch (Throwable t) { return null; }
  }

  public static String decrypt(String password,String data)
  {
    try{
      PBEKeySpec pbeKeySpec = createKeySpec(password);

      byte[] encryptedDataWithSalt = fromHex(data);

      Cipher cipher;
      byte[] encryptedData;

      // The data must be longer than the 16-byte salt; shorter input throws, which moves control
      // to the seeded-key attempt.
      if(encryptedDataWithSalt.length > 16){
        //Extract the salt and ciphertext from the decoded block
        pbeKeySpec = new PBEKeySpec(
                pbeKeySpec.getPassword(),
                Arrays.copyOf(encryptedDataWithSalt, 16),
                10,
                128);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("");
        byte[] key = factory.generateSecret(pbeKeySpec)
                .getEncoded();
        final SecretKeySpec keyForDecryption = new SecretKeySpec(key,
                "AES");

        //Get the proper cipher instance and init it. The IV is all zeroes.
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                keyForDecryption,
                new IvParameterSpec(new byte[cipher.getBlockSize()]));
        // Decrypts only the bytes after the salt, from offset 16 to the end.
        encryptedData = cipher.doFinal(encryptedDataWithSalt,
                16,
                encryptedDataWithSalt.length - 16);
      } else {
        encryptedData = null;
      }
      if(encryptedData == null)
      {
        throw new Exception();
      }
      String message = new String(encryptedData);
      // A plaintext that fails validation does not throw; control simply moves on to the second
      // attempt.
      if(StringValidator.isValid(message))
        return message;
    }
    catch(Exception e){
      // fall through to the seeded-key format
    }
    try{
      byte[] key = generateKey(password.getBytes());
      byte[] encryptedData = fromHex(data);

      SecretKeySpec keySpec =
              new SecretKeySpec(key, "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
      byte[] out = cipher.doFinal(encryptedData);
      String message = new String(out);
      if(StringValidator.isValid(message))
        return message;
    }
    catch (Exception e2) {
      // neither format could be decrypted
    }
    // Reached when neither layout gives a plaintext that passes validation.
    return null;
  }

  private static String toHex(byte[] buf) {
    if (buf == null)
      return "";
    final String HEX = "0123456789ABCDEF";
    StringBuffer result = new StringBuffer(2*buf.length);
    for (int i = 0; i < buf.length; i++) {
      // The mask keeps only 4 bits after sign extension: byte -1 shifted right by 4 is -1, and
      // ANDing with 0x0f gives 15, so the output is "FF".
      result.append(HEX.charAt((buf[i]>>4)&0x0f)).append(HEX.charAt(buf[i]&0x0f));
    }
    return result.toString();
  }

  private static byte[] fromHex(String hex) {
    // An odd length drops the last character, and non-hex pairs throw NumberFormatException;
    // "0aFF" gives {10, -1}, because 255 becomes -1 as a byte.
    byte[] binary = new byte[hex.length() / 2];
    for (int i = 0; i < binary.length; i++) {
      binary[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16)
              .byteValue();
    }
    return binary;
  }
}
