package cn.m4399.operate;

import java.security.SecureRandom;

/**
 * Random AES keys, as text.
 */
final class KeyProvider {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int KEY_LENGTH = 16;

    /**
     * Sixteen characters: an AES-128 key in their UTF-8 bytes.
     */
    static String generateKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder(KEY_LENGTH);
        for (int i = 0; i < KEY_LENGTH; i++) {
            // 62 symbols in 16 positions give about 95 bits of randomness (16 × log2 62 ≈ 95.3).
            key.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return key.toString();
    }
}
