package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

/**
 * A rule for the pages of a web view: a URL (or a page body) it matches is handed to it.
 */
public interface UrlInterceptor {

    /**
     * Gets a URL, or a page body when used as a runJavascript handler.
     */
    boolean matches(String url);

    /**
     * Returns true when the URL is handled here, so the web view does not load it.
     */
    boolean handle(WebView view, String url);
}
