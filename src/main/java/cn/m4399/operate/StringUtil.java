package cn.m4399.operate;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String checks, URL encoding and joining.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Throws when s is empty or holds whitespace or control characters.
     */
    public static void validate(String s) {
        if (isEmpty(s)) {
            throw new IllegalArgumentException("empty");
        }
        for (int i = 0; i < s.length(); i++) {
            // Rejects spaces, tabs, newlines and other control characters: "a b" fails at index 1.
            if (Character.isWhitespace(s.charAt(i)) || Character.isISOControl(s.charAt(i))) {
                throw new IllegalArgumentException("invalid character at " + i);
            }
        }
    }

    /**
     * UTF-8 URL encoding; null stays null.
     */
    public static String encode(String s) {
        try {
            // Form encoding: a space becomes '+', not %20.
            return s == null ? null : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * The values one after another with no separator; nulls are skipped.
     */
    public static String join(Object[] values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (value != null) {
                // For example {"a", null, 3} gives "a3"; an empty array gives "".
                sb.append(value);
            }
        }
        return sb.toString();
    }
}
