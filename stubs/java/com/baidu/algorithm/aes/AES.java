/*
 * Stand-in for com.baidu.algorithm.aes.AES, the vendor's AES helper library, which is not in this
 * checkout. Only the member the program calls is here: encrypt(key, plain), which signs the "e="
 * parameter of some catalogue requests (OnlineDataController.encrypt) and the "mcs=" statistics
 * field (LogController.encodeString). The vendor's key handling and output format are unknown;
 * this one is AES-128 (ECB, PKCS5 padding) with the MD5 digest of the key string as key, and
 * Base64 text as result. The local stand-in server does not check the value.
 */
package com.baidu.algorithm.aes;

import com.baidu.codec.Base642;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    public static String encrypt(String key, String plain) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return new String(Base642.encode(cipher.doFinal(plain.getBytes("UTF-8"))));
    }
}
