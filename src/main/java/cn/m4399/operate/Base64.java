/*
 * Converts bytes to standard Base64 text using the + and / alphabet and = padding, and back again.
 * Both directions rely on two lookup tables filled once in the static block. ENCODE_TABLE maps a
 * 6-bit value to its character, and DECODE_TABLE maps an ASCII character back to its value or to
 * -1. encode packs each 3 bytes into 4 characters and pads a 1- or 2-byte tail. decode first
 * strips spaces, tabs, CR and LF, then checks length, characters and padding, and returns null on
 * any malformed input.
 */
package cn.m4399.operate;

/**
 * Base64 encoder and decoder.
 */
public final class Base64 {
    private static final int BYTE_RANGE = 128;
    private static final int ENCODE_TABLE_SIZE = 64;
    private static final int BITS_PER_GROUP = 24;  // Base64 byte boundary
    private static final int BYTE_BITS = 8;
    private static final int TWO_BYTES_BITS = 16;
    private static final int NIBBLE_BITS = 4;
    private static final int SIGN_MASK = -128;
    private static final char PAD = '=';

    /**
     * Indexed by character codes below 128. The value -1 marks every character outside the
     * alphabet, including the pad character.
     */
    private static final byte[] DECODE_TABLE = new byte[BYTE_RANGE];
    private static final char[] ENCODE_TABLE = new char[ENCODE_TABLE_SIZE];
    static {
        for (int i = 0; i < BYTE_RANGE; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Only space, CR, LF and tab count as whitespace; any other control character makes decode
     * fail.
     */
    private static boolean isWhitespace(char octect) {
        return octect == 0x20 || octect == 0xd  || octect == 0xa || octect == 0x9;
    }

    private static boolean isPad(char octect) {
        return octect == PAD;
    }

    /**
     * Encodes bytes into Base64
     * @param binaryData binaryData Array containing binaryData in octects
     * @return Base64-encode binaryData
     */
    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }

        // The bit count decides the layout: 24 bits per full group of four characters, with a
        // remainder of 0, 8 or 16.
        int bits = binaryData.length * BYTE_BITS;

        if (bits == 0) {
            return "";
        }

        int remainder = bits % 24;
        int groups = bits / 24;
        // A partial group still takes four characters. For example, 5 bytes give 40 bits, which is
        // one full group plus a remainder of 16, so 8 characters.
        char[] encodedData = (remainder != 0) ? new char[(groups + 1) * 4] : new char[groups * 4];
        byte tail = 0;
        int i = 0;
        int index = 0;
        int nextIndex = 0;

        for (; i < groups; i++) {
            byte a = binaryData[index++];
            byte b = binaryData[index++];
            byte c = binaryData[index++];
            byte b2 = (byte) (b & 0x0f);
            byte a2 = (byte) (a & 0x03);
            // Shifting a negative byte sign-extends it, so the XOR clears the copied sign bits and
            // leaves the top 6 bits of a as 0..63. For a = -1 (0xFF), -1 >> 2 is -1, and -1 ^ 0xc0
            // cast to byte is 63.
            byte d1 = (byte) ((a & SIGN_MASK) == 0 ? a >> 2 : (a) >> 2 ^ 0xc0);
            // The same trick yields the top 4 bits of b (0..15) here and the top 2 bits of c
            // (0..3) on the next line.
            byte d2 = (byte) ((b & SIGN_MASK) == 0 ? b >> 4 : (b) >> 4 ^ 0xf0);
            byte d3 = (byte) ((c & SIGN_MASK) == 0 ? c >> 6 : (c) >> 6 ^ 0xfc);

            encodedData[nextIndex++] = ENCODE_TABLE[d1];

            // The second character holds the low 2 bits of a above the top 4 bits of b. The third
            // holds the low 4 bits of b above the top 2 bits of c, and the fourth holds the low 6
            // bits of c.
            encodedData[nextIndex++] = ENCODE_TABLE[d2 | (a2 << 4)];

            encodedData[nextIndex++] = ENCODE_TABLE[(b2 << 2) | d3];
            encodedData[nextIndex++] = ENCODE_TABLE[c & 0x3f];
        }

        switch (remainder) {
            case BYTE_BITS:
                // One leftover byte gives two characters, the second holding only its low 2 bits
                // shifted up, followed by two pads.
                tail = (byte) (binaryData[index++] & 0xff);
                byte tail1ByteA = (byte) (tail & 0x03);
                byte tail1A = (byte) ((tail & SIGN_MASK) == 0 ? tail >> 2 : (tail) >> 2 ^ 0xc0);

                encodedData[nextIndex++] = ENCODE_TABLE[tail1A];
                encodedData[nextIndex++] = ENCODE_TABLE[tail1ByteA << 4];
                encodedData[nextIndex++] = PAD;
                encodedData[nextIndex] = PAD;
                break;
            // Two leftover bytes give three characters and one pad. The third character holds the
            // low 4 bits of the second byte shifted up by 2.
            case TWO_BYTES_BITS:
                tail = binaryData[index++];
                byte tail2 = binaryData[index];
                byte tail22ByteB = (byte) (tail2 & 0x0f);
                byte tail2A = (byte) (tail & 0x03);
                byte tail21A = (byte) ((tail & SIGN_MASK) == 0 ? tail >> 2 : (tail) >> 2 ^ 0xc0);
                byte tail2B = (byte) ((tail2 & SIGN_MASK) == 0 ? tail2 >> 4 : (tail2) >> 4 ^ 0xf0);

                encodedData[nextIndex++] = ENCODE_TABLE[tail21A];
                encodedData[nextIndex++] = ENCODE_TABLE[tail2B | (tail2A << 4)];
                encodedData[nextIndex++] = ENCODE_TABLE[tail22ByteB << 2];
                encodedData[nextIndex] = PAD;
                break;
            default:
                // Do nothing
        }

        return new String(encodedData);
    }

    /**
     * Decodes Base64 string into octects
     * @param base64String String containing Base64 data
     * @return Array containing decoded data, or null if the data is malformed.
     */
    public static byte[] decode(String base64String) {
        if (base64String == null) {
            return null;
        }
        char[] base64Data = base64String.toCharArray();
        // remove white spaces
        int len = removeWhitespace(base64Data);
        if (len % 4 != 0) {
            // should be divisible by four
            return null;
        }

        int groups = len / 4;
        // Empty or whitespace-only input decodes to an empty array rather than null.
        if (groups == 0) {
            return new byte[0];
        }

        // Sized for full groups only; when the last group is padded, the result is copied into a
        // shorter array.
        byte[] decodedData = new byte[groups * 3];
        char d1, d2, d3, d4;
        int index = 0;
        int i = 0;
        int nextIndex = 0;

        // Decode all but the last group
        for (; i < groups - 1; i++) {
            d1 = base64Data[index++];
            if (!isValidBase64Char(d1)) {
                return null;
            }
            d2 = base64Data[index++];
            if (!isValidBase64Char(d2)) {
                return null;
            }
            d3 = base64Data[index++];
            if (!isValidBase64Char(d3)) {
                return null;
            }
            d4 = base64Data[index++];
            if (!isValidBase64Char(d4)) {
                return null;
            }

            byte data1 = DECODE_TABLE[d1];
            byte data2 = DECODE_TABLE[d2];
            byte data3 = DECODE_TABLE[d3];
            byte data4 = DECODE_TABLE[d4];

            // Each 4 characters rebuild 3 bytes. The first byte is all 6 bits of data1 plus the
            // top 2 of data2. The second is the low 4 of data2 plus the top 4 of data3. The third
            // is the low 2 of data3 plus all 6 of data4.
            decodedData[nextIndex++] = (byte) ((data1 << 2) | (data2 >> 4));
            decodedData[nextIndex++] = (byte) (((data2 & 0xf) << 4) | ((data3 >> 2) & 0xf));
            decodedData[nextIndex++] = (byte) ((data3 << 6) | data4);
        }

        // process last octects
        d1 = base64Data[index++];
        if (!isValidBase64Char(d1)) {
            // malformed base64 data for first octect
            return null;
        }
        d2 = base64Data[index++];
        if (!isValidBase64Char(d2)) {
            // malformed base64 data for second octect
            return null;
        }

        byte data1 = DECODE_TABLE[d1];
        byte data2 = DECODE_TABLE[d2];
        d3 = base64Data[index++];
        d4 = base64Data[index];

        // The pad character is not valid, so both checks pass only for an unpadded final group.
        if (isValidBase64Char(d3) && isValidBase64Char(d4)) {
            byte data3 = DECODE_TABLE[d3];
            byte data4 = DECODE_TABLE[d4];
            decodedData[nextIndex++] = (byte) ((data1 << 2) | (data2 >> 4));
            decodedData[nextIndex++] = (byte) (((data2 & 0xf) << 4) | ((data3 >> 2) & 0xf));
            decodedData[nextIndex] = (byte) (data3 << 6 | data4);
            return decodedData;
        }

        if (isPad(d3) && isPad(d4)) {
            // unused low bits of the last octect must be zero
            if ((data2 & 0xf) != 0) {
                return null;
            }
            // After the loop i is groups - 1, so i * 3 full bytes are kept plus one from this
            // group, and nextIndex already points at that slot.
            byte[] dataTmpArr = new byte[i * 3 + 1];
            System.arraycopy(decodedData, 0, dataTmpArr, 0, i * 3);
            dataTmpArr[nextIndex] = (byte) ((data1 << 2) | (data2 >> 4));
            return dataTmpArr;
        }

        if (!isPad(d3) && isPad(d4)) {
            byte data3 = DECODE_TABLE[d3];
            // unused low bits of the last octect must be zero
            if ((data3 & 0x3) != 0) {
                return null;
            }
            // With one pad, two bytes remain, and the low 2 bits of the third character must be
            // zero.
            byte[] dataTmpArr = new byte[i * 3 + 2];
            System.arraycopy(decodedData, 0, dataTmpArr, 0, i * 3);
            dataTmpArr[nextIndex++] = (byte) ((data1 << 2) | (data2 >> 4));
            dataTmpArr[nextIndex] = (byte) (((data2 & 0xf) << 4) | ((data3 >> 2) & 0xf));
            return dataTmpArr;
        }

        // Any other mix, such as a pad followed by a data character, is rejected.
        return null;
    }

    private static boolean isValidBase64Char(char digit) {
        // Keeps the DECODE_TABLE index within its 128 entries.
        if (digit >= BYTE_RANGE) {
            return false;
        }
        if (DECODE_TABLE[digit] == -1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the new logical length; characters after it are stale and decode ignores them.
     */
    private static int removeWhitespace(char[] base64Data) {
        if (base64Data == null) {
            return 0;
        }

        // compact the array in place, dropping white spaces
        int len = base64Data.length;
        int index = 0;

        for (int i = 0; i < len; i++) {
            if (!isWhitespace(base64Data[i])) {
                base64Data[index++] = base64Data[i];
            }
        }

        return index;
    }
}
