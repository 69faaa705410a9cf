/*
 * Hashes a string's bytes, in a charset the caller chooses, with MD5. It writes the 16-byte digest
 * as 32 lowercase hex characters, two per byte with the high half first.
 */
package com.ixderex.mp3.qianqian.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** MD5 of the UTF-8 bytes of s; null for null. */
    public static String encode(String s) {
        return encode(s, "UTF-8");
    }

    static String encode(String s, String charset) {
        if (s == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes(charset));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Shifting a negative byte spreads its sign bits, and & 0x0f drops them. Example:
                // the byte -85 (0xAB) >> 4 gives ...FA, which masks to 0xA, so 'a' is written and
                // then 'b'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers of encode need no try
            // block.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
