/*
 * Shows a web page for binding a phone number in a full-screen fragment locked to portrait, and
 * reports how it ended to the session's result listener. The page calls onResult through the
 * JavaScript bridge registered in onViewCreated, which stores the code and message and closes the
 * fragment. onDestroy then remaps the stored code and restores the configured orientation.
 */
package cn.m4399.operate.main.bindphone;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.HtmlFullScreenFragment;

public class BindPhoneFragment extends HtmlFullScreenFragment {

    static final int BIND_PHONE_REQUEST_CODE = 200 + 1;
    private static final int RESULT_BOUND = 2;
    private static final int RESULT_CANCELLED = -2;

    /**
     * Starts as cancelled with the cancel text, so a page closed before it calls onResult reports
     * code 1.
     */
    private int mResultCode = RESULT_CANCELLED;
    private String mResultMessage =
            ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_bind_phone_cancel_bind"));

    @Override
    public void onDestroy() {
        OpeResultListener trigger = OperateSession.getInstance().resultListener();
        // The page's codes are remapped: 2 becomes 0 and -2 becomes 1, while any other value, say
        // 5, passes through unchanged.
        if (mResultCode == RESULT_CANCELLED) {
            // ---- canceled
            trigger.onResult(1,
                    mResultMessage);
        } else if (mResultCode == RESULT_BOUND) {
            // ---- success
            trigger.onResult(0,
                    mResultMessage);
        } else {
            // ---- other cases
            trigger.onResult(mResultCode,
                    mResultMessage);
        }
        // ---- restore the configured orientation
        setOrientation(OperateCenter.getInstance().getConfig().getOrientation());

        super.onDestroy();
    }

    @JavascriptInterface
    public void onResult(int code, String info) {
        mResultCode = code;
        mResultMessage = info;
        close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The page reaches onResult as bindPhoneCallback.onResult(code, info).
        webView.addJsInterface(this, "bindPhoneCallback");
        // ---- this page is shown in portrait
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onViewCreated(view, savedInstanceState);
    }
}
