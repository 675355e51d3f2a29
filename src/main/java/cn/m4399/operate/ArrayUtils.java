/*
 * Static helpers for text checks, resource-string formatting and copying text to the system
 * clipboard through AppContext's context.
 */
package cn.m4399.operate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Small text helpers: emptiness checks, formatting and the clipboard.
 */
public class ArrayUtils {

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Returns true for no arguments; a null or empty element fails it, so ("a", "") gives false.
     */
    public static boolean allNotEmpty(String... texts) {
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
        }
        return true;
    }

    public static String format(int resId, Object... args) {
        // Formats through ResourceHelper, so resId must be a string resource taking args.
        return ResourceHelper.getString(resId, args);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text with a null label, and it replaces whatever the clipboard held.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
