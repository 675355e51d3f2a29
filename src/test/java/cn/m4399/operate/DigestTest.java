package cn.m4399.operate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Orders and answers are signed with these digests and encodings. */
public class DigestTest {
    @Test
    public void md5MatchesKnownVectorsAndJoinsArgsWithoutSeparator() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.stringMd5("abc"));
        assertEquals(Md5Utils.stringMd5("abc1"), Md5Utils.md5Of(new Object[]{"ab", null, "c", 1}));
        assertNull(Md5Utils.stringMd5(""));
    }

    @Test
    public void base64RoundTripsKnownVectors() {
        assertEquals("Zm9vYmFy", Base64.encode("foobar".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Zm9vYg==", Base64.encode("foob".getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals("fo".getBytes(StandardCharsets.UTF_8), Base64.decode("Zm8="));
    }
}
