/*
 * Exposes a JavaScript method that reports a successful complaint commit to a listener set
 * beforehand.
 */
package cn.m4399.operate.extension.index;

import android.webkit.JavascriptInterface;

public class ComplaintsJSHandler {
    private CommitListener mListener;

    public interface CommitListener {
        void onCommit();
    }

    public void setListener(CommitListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void onCommitSuccess() {
        // setListener must be called first; otherwise mListener is null here.
        mListener.onCommit();
    }
}
