package cn.m4399.operate.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.support.component.webview.WebViewLayout;

/**
 * A dialog showing a web page. Its layout holds the web view (layout m4399_ope_support_webview)
 * and may hold a navigation bar, shown with the options' title when navigation is 0 and hidden
 * otherwise. Hooks, in order: initView, initViews, initData, onInitViews, setupViews; the page
 * loads after them.
 */
public class HtmlDialog extends AbsDialog implements WebViewLayout.OnErrorListener {
    protected final String url;
    private final int navigation;
    private final CharSequence title;
    protected WebViewLayout webView;
    protected WebView webHost;
    protected View errorView;

    public HtmlDialog(Activity activity, String url, int navigation, AbsDialog.Options options) {
        super(activity, options);
        this.url = url;
        this.navigation = navigation;
        // The title is taken from the options now; a later change to the options does not reach
        // the navigation bar.
        this.title = options.title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs initView, which sets webView and webHost, so onInitViews and
        // setupViews can use them; the page loads last.
        super.onCreate(savedInstanceState);
        onInitViews();
        setupViews();
        webView.loadPage(url);
    }

    @Override
    protected void initView() {
        webView = findViewById(ResourceHelper.id("m4399_webview_layout"));
        webHost = webView.findViewById(ResourceHelper.id("m4399_native_webview"));
        // No page listener here; URLs go through createUrlInterceptors, which is null by default.
        webView.attach(webHost, null, createUrlInterceptors());
        webView.setOnErrorListener(this);
        View bar = findViewById(ResourceHelper.id("m4399_navigation_bar"));
        // A non-zero navigation hides the bar; a layout without a bar skips both branches.
        if (bar != null && navigation != 0) {
            bar.setVisibility(View.GONE);
        } else if (bar != null) {
            new NavigationBar(bar).setTitle(title).setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected void onInitViews() {
    }

    protected void setupViews() {
    }

    /**
     * The interceptors the page's URLs go through.
     */
    protected UrlInterceptor[] createUrlInterceptors() {
        return null;
    }

    /**
     * Shows the error view; a tap on it loads the page again.
     */
    @Override
    public void onReceivedError(String failingUrl, String description) {
        // The previous error view, null the first time, is passed in, and the returned one is kept
        // for the retry tap.
        errorView = webView.showError(errorView);
        errorView.findViewById(ResourceHelper.id("m4399_webview_error_view_container"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        webView.loadPage(url);
                    }
                });
    }

    /**
     * A page whose body came back empty did not load in time: it shows as failed.
     */
    protected void handleTimeoutCheck(String value, String html) {
        // Only a null or empty body counts as failed; value is passed on as the error description.
        if (TextUtils.isEmpty(html)) {
            onReceivedError(url, value);
        }
    }

    /**
     * Back goes back in the page's history, then to showRetainConfirm.
     */
    @Override
    public void onBackPressed() {
        // goBack is false when the page has no history left.
        if (!webView.goBack(webHost)) {
            showRetainConfirm();
        }
    }

    /**
     * Called when back would leave the page; closes the dialog if it is cancelable.
     */
    protected void showRetainConfirm() {
        // Dialog's own back: cancels the dialog only if it is cancelable. A subclass overrides
        // this to ask first.
        super.onBackPressed();
    }
}
