/*
 * Applies RC4 with a fixed embedded key. crypt schedules a fresh state from that key on every call
 * and then XORs the keystream into the given bytes. Because every call starts from the same state
 * and XOR undoes itself, the same call both encrypts and decrypts.
 */
package cn.m4399.operate;

public class StreamCipher {

    /**
     * Changes and returns the caller's own array rather than a copy; a null input returns null.
     */
    public static byte[] crypt(byte[] input) {
        if (input != null) {
            String defaultKey = "QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK";
            CipherState state = initState(defaultKey);
            if (state != null) {
                return applyCipher(input, state);
            }
        }

        return null;
    }

    // RC4 keystream generation, XORed over the input in place
    private static byte[] applyCipher(byte[] input, CipherState state) {
        if (input == null || state == null) {
            return null;
        }

        // The saved positions are written back after the loop, so a reused state would continue
        // the same keystream instead of restarting it.
        int i = state.index;
        int j = state.keyIndex;

        for (int n = 0; n < input.length; n++) {
            i += 1;
            i %= 256;

            j += state.sbox[i];
            j %= 256;

            int tmp = state.sbox[i];
            state.sbox[i] = state.sbox[j];
            state.sbox[j] = tmp;

            int t = (state.sbox[i] + state.sbox[j]) % 256;
            // Box values stay within 0 to 255, so the XOR changes only the byte's 8 bits.
            input[n] ^= state.sbox[t];
        }

        state.index = i;
        state.keyIndex = j;

        return input;
    }

    // RC4 key scheduling
    private static CipherState initState(String key) {
        if (key != null) {
            CipherState state = new CipherState();
            int j = 0;
            for (int i = 0; i < 256; i++) {
                state.sbox[i] = i;
            }
            state.index = 0;
            state.keyIndex = 0;
            int value = 0;
            try {
                for (int i = 0, keyPos = 0; i < 256; i++) {
                    // Key characters are used by their char code, and keyPos wraps, so a key
                    // shorter than 256 characters repeats. An empty key makes charAt throw, which
                    // the catch turns into a null state.
                    value = key.charAt(keyPos);

                    j += state.sbox[i] + value;
                    j %= 256;

                    int tmp = state.sbox[i];
                    state.sbox[i] = state.sbox[j];
                    state.sbox[j] = tmp;


                    keyPos += 1;
                    keyPos %= key.length();
                }
            } catch (Exception e) {
                state = null;
            }
            return state;
        }
        return null;
    }

    /**
     * Holds the 256-entry permutation and the two running indexes between scheduling and keystream
     * generation.
     */
    private static class CipherState {
        public int[] sbox = new int[256];
        public int index;
        public int keyIndex;
    }
}
