package cn.m4399.operate.support.component.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.m4399.operate.ResourceHelper;

/**
 * The SDK's web view: a layout around the platform WebView (id m4399_native_webview) that keeps
 * the page listener and URL interceptors its client consults.
 */
public class WebViewLayout extends FrameLayout {
    /**
     * Set by attach. Every method that uses host needs attach to have run first.
     */
    private WebView host;
    private PageListener pageListener;
    private UrlInterceptor[] interceptors;
    private OnErrorListener errorListener;
    /**
     * Written by TimeoutCheck on the JavaScript bridge thread and read in the evaluate callback,
     * hence volatile. It holds the last body handed back.
     */
    private volatile String pageBody;

    public interface OnErrorListener {
        void onReceivedError(String failingUrl, String description);
    }

    public WebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds host (the WebView inside this layout) with the listener and interceptors, and injects
     * window.TimeoutCheck, through which scripts hand the page body back to runJavascript.
     */
    public void attach(WebView host, PageListener listener, UrlInterceptor[] interceptors) {
        this.host = host;
        this.pageListener = listener;
        this.interceptors = interceptors;
        WebSettings settings = host.getSettings();
        // Scripts must be on for runJavascript and for pages that call TimeoutCheck.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The bridge is visible to pages loaded after this call, so it is added before any
        // loadPage.
        host.addJavascriptInterface(new TimeoutCheck(), "TimeoutCheck");
        // Routes URLs to these interceptors. A later setWebViewClient replaces this client.
        host.setWebViewClient(new BaseWebViewClient(getContext(), this));
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setWebViewClient(BaseWebViewClient client) {
        host.setWebViewClient(client);
    }

    /**
     * The page's downloads (e.g. a package link) go to downloader.
     */
    public void setDownloader(final cn.m4399.operate.ApkDownloader downloader) {
        host.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String disposition, String mimeType, long length) {
                downloader.download(url);
            }
        });
    }

    public void loadPage(String url) {
        host.loadUrl(url);
    }

    public void loadJs(String script) {
        host.evaluateJavascript(script, null);
    }

    /**
     * Runs the script; when it has finished, the body it passed to window.TimeoutCheck goes to
     * the first handler that matches and handles it, then to the callback.
     */
    public void runJavascript(String script, final JsResultCallback callback, final UrlInterceptor[] handlers) {
        host.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The last body handed back, which may come from an earlier script, or null if
                // none has come yet.
                String html = pageBody;
                if (handlers != null && html != null) {
                    for (UrlInterceptor handler : handlers) {
                        // Stops at the first handler that both matches and handles. A match that
                        // returns false lets later handlers try.
                        if (handler.matches(html) && handler.handle(host, html)) {
                            break;
                        }
                    }
                }
                // Runs whether or not a handler took the body, and also when html is null.
                if (callback != null) {
                    callback.onResult(value, html);
                }
            }
        });
    }

    public void addJsInterface(Object object, String name) {
        host.addJavascriptInterface(object, name);
    }

    public void appendUserAgent(String suffix) {
        WebSettings settings = host.getSettings();
        // Each call appends with a space, so a second call adds the suffix again.
        settings.setUserAgentString(settings.getUserAgentString() + " " + suffix);
    }

    public String getUserAgent() {
        return host.getSettings().getUserAgentString();
    }

    /**
     * Goes back in host's history; false when there is no page to go back to.
     */
    public boolean goBack(WebView host) {
        if (!host.canGoBack()) {
            return false;
        }
        host.goBack();
        return true;
    }

    public void destroy() {
        host.destroy();
    }

    /**
     * Hides this view behind the error view, which is inflated next to it on the first error.
     */
    public View showError(View errorView) {
        if (errorView == null) {
            // The error view goes right after this one in the parent, with this view's layout
            // params, so it takes the same place.
            ViewGroup parent = (ViewGroup) getParent();
            errorView = LayoutInflater.from(getContext()).inflate(
                    ResourceHelper.layoutId("m4399_ope_support_webview_error"), parent, false);
            parent.addView(errorView, parent.indexOfChild(this) + 1, getLayoutParams());
        }
        setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        return errorView;
    }

    /**
     * Only the first interceptor that matches is asked, and its answer is final even when false,
     * unlike runJavascript's handlers.
     */
    boolean intercept(WebView view, String url) {
        if (interceptors != null) {
            for (UrlInterceptor interceptor : interceptors) {
                if (interceptor.matches(url)) {
                    return interceptor.handle(view, url);
                }
            }
        }
        return false;
    }

    void onPageLoaded(String url, String title) {
        if (pageListener != null) {
            pageListener.onPageLoaded(url, title);
        }
    }

    void onReceivedError(String failingUrl, String description) {
        if (errorListener != null) {
            errorListener.onReceivedError(failingUrl, description);
        }
    }

    private class TimeoutCheck {
        @JavascriptInterface
        public void checkResponse(String html) {
            pageBody = html;
        }
    }
}
