/*
 * Routes a web view's navigation. Each URL goes first to the layout's interceptors. Web pages the
 * interceptors leave alone load in place, and any other scheme is sent to the system as a view
 * intent. Page-finished and error events are handed back to the same layout, which passes them to
 * its listeners.
 */
package cn.m4399.operate.support.component.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.Logger;

/**
 * The client of a {@link WebViewLayout}: URLs go to its interceptors first; other web pages load
 * in the view, and other schemes (pay apps, tel:) open in the app that handles them.
 */
public class BaseWebViewClient extends WebViewClient {
    private final Context context;
    private final WebViewLayout webView;

    public BaseWebViewClient(Context context, WebViewLayout webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Interceptors see every URL, http ones included, so they can take over web pages too.
        if (webView.intercept(view, url)) {
            return true;
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // Returning false lets the WebView load the page itself.
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("No app for " + url);
        }
        // True even when no app took the URL, so the WebView never tries to load a scheme it
        // cannot show.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The layout passes the page's URL and title on to its page listener.
        webView.onPageLoaded(url, view.getTitle());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        webView.onReceivedError(failingUrl, description);
    }
}
