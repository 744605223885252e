/*
 * Hashes bytes with MD5 and renders the digest as hex text.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    /**
     * MD5 of the bytes as 32 upper-case hex digits.
     */
    public static String md5Upper(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02X pads each byte to two digits and treats negative bytes as unsigned, so the
                // byte -1 becomes FF and the 16-byte digest gives 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
