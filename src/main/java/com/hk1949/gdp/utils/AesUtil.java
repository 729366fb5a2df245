package com.hk1949.gdp.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the bodies the app and its server exchange encrypted (the verify-code request, and any
 * response that is not plain JSON). Scheme: AES/ECB/PKCS5Padding with the 128-bit key KEY (its
 * UTF-8 bytes) over the UTF-8 text, carried as standard Base64 without line breaks. Only the JDK
 * is used, so the server side can call this class as it is.
 */
public class AesUtil {

    public static final String KEY = "AppBodyAesKey128";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private AesUtil() {
    }

    /**
     * Null for null.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text that is not Base64 or not encrypted with KEY is returned unchanged, so the caller's
     * JSON check then rejects it.
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] data = java.util.Base64.getDecoder().decode(encrypted.trim());
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
            return new String(cipher.doFinal(data), UTF_8);
        } catch (IllegalArgumentException e) {
            return encrypted;
        } catch (GeneralSecurityException e) {
            return encrypted;
        }
    }
}
