/*
 * Hears of each finished page, with its URL and title.
 */
package cn.m4399.operate.support.component.webview;

public interface PageListener {
    void onPageLoaded(String url, String title);
}
