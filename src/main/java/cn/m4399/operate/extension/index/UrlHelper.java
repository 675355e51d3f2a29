package cn.m4399.operate.extension.index;

import android.text.TextUtils;

/**
 * Appends a "key=value" pair to a page address, after '?' or '&' as the address needs.
 */
public class UrlHelper {

    public static String appendQuery(String url, String keyValue) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // E.g. "a" gets "?"; "a?x=1" gets "&"; "a?" and "a?x=1&" get nothing. Null or empty urls
        // are returned as they are.
        String separator = url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
        return url + separator + keyValue;
    }
}
