package cn.m4399.operate.support.component.webview;

/**
 * html is null until some script has called window.TimeoutCheck.
 */
public interface JsResultCallback {
    /**
     * value is what the script evaluated to, html the page body the script handed back.
     */
    void onResult(String value, String html);
}
