/*
 * Packs an envelope and body into fields, each preceded by its length as five ASCII digits, and
 * unpacks replies the same way, optionally gzipping and encrypting the body. With encryption on,
 * encode writes the envelope, then this codec's key encrypted through RsaCipher, then the body
 * encrypted with that key. decode reads an envelope and a body and decrypts with the same key.
 */
package cn.m4399.operate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public final class MessageCodec {

    private boolean encrypted;
    private String key;

    public MessageCodec(boolean encrypted) {
        this.encrypted = encrypted;
        // One key per codec: decode uses the key that encode sends, so an encrypted reply must go
        // back through the codec that encoded its request.
        this.key = KeyProvider.generateKey();
    }

    private static byte[] aesDecrypt(String key, byte[] data) {
        return AesCipher.decrypt(key, data);
    }

    private static byte[] aesEncrypt(String key, byte[] data) {
        return AesCipher.encrypt(key, data);
    }

    /**
     * Pads to five digits, so 42 becomes "00042"; the prefix stays five characters only for
     * lengths up to 99999.
     */
    private static String formatLength(int length) {
        return String.format(Locale.US, "%05d", length);
    }

    private static int parseLength(String text) {
        return Integer.parseInt(text);
    }

    private static byte[] rsaEncrypt(String data, String publicKey) {
        return RsaCipher.encrypt(data, publicKey);
    }

    // 每段数据前写入5位长度，再写入数据本身
    private static byte[] concatFields(byte[]... fields) {
        // No fields gives null rather than an empty array, and any write error also gives null.
        if (fields.length == 0) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        byte[] byteArray = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < fields.length; i++) {
                int length = fields[i].length;
                // Each field is written as its five-digit length followed by its bytes, so fields
                // of 3 and 10 bytes give 5+3+5+10 = 23 bytes.
                dataOutputStream.write(formatLength(length).getBytes());
                dataOutputStream.write(fields[i]);
            }
            dataOutputStream.flush();
            byteArray = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            byteArray = null;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return byteArray;
    }

    public final MessageEnvelope decode(PackedData packed) {
        ByteArrayInputStream byteArrayInputStream = null;
        String envelop = null;
        String body;
        try {
            byteArrayInputStream = new ByteArrayInputStream(packed.data);
            byte[] lengthBytes = new byte[5];
            byteArrayInputStream.read(lengthBytes);
            // The first five bytes give the envelope length, which sizes the buffer for the
            // envelope itself.
            byte[] envelopBytes = new byte[parseLength(new String(lengthBytes))];
            byteArrayInputStream.read(envelopBytes);
            envelop = new String(envelopBytes);
            byte[] bodyLengthBytes = new byte[5];
            byteArrayInputStream.read(bodyLengthBytes);
            int bodyLength = parseLength(new String(bodyLengthBytes));
            // A zero body length leaves body null while the envelope is still returned.
            if (bodyLength > 0) {
                byte[] bodyBytes = new byte[bodyLength];
                byteArrayInputStream.read(bodyBytes);
                // The body is decrypted before it is decompressed, which reverses encode, where
                // compression comes first.
                if (this.encrypted) {
                    bodyBytes = aesDecrypt(this.key, bodyBytes);
                }
                if (packed.gzipped) {
                    bodyBytes = GzipUtil.decompress(bodyBytes);
                }
                body = new String(bodyBytes);
            } else {
                body = null;
            }
        } catch (Exception e) {
            body = null;
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception e) {
                }
            }
        }
        if (envelop == null && body == null) {
            return null;
        }
        return new MessageEnvelope(envelop, body);
    }

    public final PackedData encode(MessageEnvelope messageEnvelope, boolean gzip) {
        byte[] envelopBytes = messageEnvelope.envelop.getBytes();
        byte[] bodyBytes = messageEnvelope.body.getBytes();
        if (gzip) {
            try {
                bodyBytes = GzipUtil.compress(bodyBytes);
            } catch (Exception e) {
                // If compression fails, the body goes out uncompressed and the flag is cleared, so
                // PackedData does not claim gzip for plain data.
                gzip = false;
            }
        }
        return new PackedData(gzip, this.encrypted ? concatFields(envelopBytes, rsaEncrypt(this.key, CryptoConstants.publicKey), aesEncrypt(this.key, bodyBytes)) : concatFields(envelopBytes, bodyBytes));
    }
}
