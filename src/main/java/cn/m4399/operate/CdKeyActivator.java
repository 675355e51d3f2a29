package cn.m4399.operate;

/**
 * Tells an activation (CD) key from other clipboard text: 6 to 32 letters and digits.
 */
public class CdKeyActivator {

    public static boolean isValidCdKey(String text) {
        // Whitespace around the key is ignored; "AB-123" fails because of the dash.
        return text != null && text.trim().matches("[0-9A-Za-z]{6,32}");
    }
}
