/*
 * Encryption and decryption differ only in the mode passed to one shared crypt routine, which
 * builds a fresh Cipher on every call.
 */
package cn.m4399.operate;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5 padding) with a key given as text (its UTF-8 bytes).
 */
final class AesCipher {
    static byte[] encrypt(String key, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, key, data);
    }

    static byte[] decrypt(String key, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] crypt(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long: a 16-character ASCII key gives
            // AES-128, while a 10-character key fails in init.
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Any checked failure, such as a bad key length or bad padding on decrypt, becomes an
            // unchecked IllegalStateException that wraps the cause.
            throw new IllegalStateException(e);
        }
    }
}
