/*
 * Turns a string into upper-case hex DES ciphertext and back, with both directions built by the
 * same cipher factory so that output of encryptDES decrypts with decryptDES. Each call makes a
 * fresh Cipher, so calls share no cipher state.
 */
package cn.sinata.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES of the request parameters (the protocol's encoding): DES/ECB/PKCS5Padding over UTF-8, written as
 * upper-case hex so that it travels in a query parameter unescaped.
 */
public class DES {

    /**
     * DESKeySpec reads the first eight bytes of this string's UTF-8 form as the key, so the string
     * must encode to at least eight bytes.
     */
    private static final String KEY = "hxlsdx18";

    public static String encryptDES(String plain) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptDES(String hex) {
        try {
            // An odd-length input drops its last character, and any non-hex pair or bad padding
            // ends as IllegalArgumentException.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
