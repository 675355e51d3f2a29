/*
 * Encrypts a UTF-8 string with RSA and PKCS#1 v1.5 padding under a public key read from
 * Base64-encoded X.509 bytes.
 */
package cn.m4399.operate;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 padding) encryption with a public key given as X.509 in Base64.
 */
final class RsaCipher {
    static byte[] encrypt(String data, String publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey))));
            // One doFinal call means the input must fit the key size less 11 bytes: 117 bytes for
            // a 1024-bit key.
            return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // A bad key or missing algorithm surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
