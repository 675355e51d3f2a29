/*
 * Checks the signing helpers against fixed inputs: the MD5 hex digest and its argument joining,
 * Base64 encoding with padding and decoding, and MessageCodec, which packs an envelope and body
 * into length-prefixed, optionally gzipped bytes and unpacks them again.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;

/** Orders and answers are signed with these digests and encodings. */
public class DigestTest {
    @Test
    public void md5MatchesKnownVectorsAndJoinsArgsWithoutSeparator() {
        // The expected value is the widely used MD5 of "abc", written as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.stringMd5("abc"));
        // md5Of appends each argument's string form with no separator and skips nulls, so "ab",
        // null, "c", 1 hashes the same as "abc1".
        assertEquals(Md5Utils.stringMd5("abc1"), Md5Utils.md5Of(new Object[]{"ab", null, "c", 1}));
        // An empty input gives null rather than a digest.
        assertNull(Md5Utils.stringMd5(""));
    }

    @Test
    public void base64RoundTripsKnownVectors() {
        assertEquals("Zm9vYmFy", Base64.encode("foobar".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Zm9vYg==", Base64.encode("foob".getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals("fo".getBytes(StandardCharsets.UTF_8), Base64.decode("Zm8="));
    }

    @Test
    public void messageCodecPacksLengthPrefixedFieldsAndUnpacksThem() {
        MessageCodec codec = new MessageCodec(false);
        PackedData packed = codec.encode(new MessageEnvelope("env", "the body"), true);
        assertTrue(packed.gzipped);
        // The first eight bytes are the envelope's length as five zero-padded digits, 3 becoming
        // "00003", followed by the envelope "env" itself.
        assertEquals("00003env", new String(packed.data, 0, 8, StandardCharsets.UTF_8));
        MessageEnvelope decoded = codec.decode(packed);
        assertEquals("env", decoded.envelop);
        assertEquals("the body", decoded.body);

        Locale locale = Locale.getDefault();
        // Even under an Arabic default locale the prefix must come out as the ASCII digits
        // "00003", so the length cannot be written with locale-dependent digits.
        Locale.setDefault(new Locale("ar"));
        try {
            assertEquals("00003env", new String(codec.encode(new MessageEnvelope("env", "b"), false).data, 0, 8, StandardCharsets.UTF_8));
        } finally {
            // Restoring the locale in finally keeps the changed default from leaking into later
            // tests, even when the assertion fails.
            Locale.setDefault(locale);
        }
    }
}
