/*
 * Converts between bytes and standard Base64 text with '=' padding. decode first counts the
 * characters that map to a 6-bit value so it can size its output exactly, then streams those
 * values through a bit buffer; encode packs each group of up to three bytes into four characters.
 */
package com.baidu.codec;

public class Base642 {

    private static char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    /**
     * Maps a character code to its 6-bit value, or -1 for anything outside A-Z, a-z, 0-9, '+' and
     * '/', including '='.
     */
    private static byte[] decodeTable = new byte[256];

    static {
        for (int i = 0; i < 256; i++) decodeTable[i] = -1;
        for (int i = 'A'; i <= 'Z'; i++) decodeTable[i] = (byte) (i - 'A');
        for (int i = 'a'; i <= 'z'; i++) decodeTable[i] = (byte) (i - 'a' + 26);
        for (int i = '0'; i <= '9'; i++) decodeTable[i] = (byte) (i - '0' + 52);
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    /**
     * decode base64
     */
    public static byte[] decode(char[] base64Chars) {
        // Output size comes from the count of alphabet chars, 6 bits each, e.g. "QQ==" gives 1 byte.
        int length = 0;
        for (int i = 0; i < base64Chars.length; i++) {
            if (decodeTable[base64Chars[i] & 0xFF] >= 0) length++;
        }
        // Each full group of four characters yields three bytes and a partial group of n yields
        // floor(6n/8), e.g. 7 characters give 3 + 9/4 = 5 bytes.
        length = (length / 4) * 3 + ((length % 4) * 3) / 4;

        byte[] decodeBytes = new byte[length];

        int buffer = 0;
        int buffCount = 0;
        int outputPos = 0;

        for (int i = 0; i < base64Chars.length; i++) {
            int c = base64Chars[i] & 0xFF;
            int b = decodeTable[c];
            if (b < 0) continue;
            buffCount += 6;
            buffer <<= 6;
            buffer |= b;
            if (buffCount >= 8) {
                buffCount -= 8;
                // Only the 8 bits just above buffCount are read, so high bits pushed out of the
                // int by the shifts never matter.
                decodeBytes[outputPos] = (byte) ((buffer >> buffCount) & 0xFF);
                outputPos++;
            }
        }
        if (outputPos != decodeBytes.length) {
            throw new Error("miscalculated data length!");
        }
        return decodeBytes;
    }

    /**
     * encode base64
     */
    public static char[] encode(byte[] decodeBytes) {
        // Four characters per started group of three bytes, e.g. 4 input bytes give 8 characters.
        char[] base64Chars = new char[((decodeBytes.length + 2) / 3) * 4];
        for (int i = 0, index = 0; i < decodeBytes.length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;
            int val = (0xFF & (int) decodeBytes[i]);
            val <<= 8;
            if ((i + 1) < decodeBytes.length) {
                val |= (0xFF & (int) decodeBytes[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < decodeBytes.length) {
                val |= (0xFF & (int) decodeBytes[i + 2]);
                quad = true;
            }
            // Index 64 is '=', written when the group's third or second byte is absent; the single
            // byte 0x41 becomes "QQ==".
            base64Chars[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            base64Chars[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            base64Chars[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            base64Chars[index + 0] = alphabet[val & 0x3F];
        }

        return base64Chars;
    }


}
