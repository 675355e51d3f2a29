/*
 * Base for pay channels that hand an order to an external app. launchWechat opens the order as a
 * URI in the app pinned by package name, and checkAvailable fails early with code 3 when
 * ActivityHelper reports the app missing.
 */
package cn.m4399.operate;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.recharge.status.PayStatus;

/**
 * Abstract implementation of wechat.
 */
abstract public class WechatPayBase extends PayChannel {

    protected static final String WECHAT_SCHEME = "weixin://";
    protected boolean launched;

    protected final void launchWechat(FragmentActivity activity, String order, Callback<PayStatus> callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The state below is updated only after startActivity returns, so a failed launch sets
        // neither launched nor the status. Instead, the caller gets a failed result with code 3,
        // and the error is reported together with the intent.
        try {
            intent.setPackage("com.tencent.mm");
            intent.setData(Uri.parse(order));
            activity.startActivity(intent);
            AppContext.Options anim = AppContext.getOptions();
            activity.overridePendingTransition(anim.enterAnim, anim.exitAnim);
            launched = true;

            launchTime = System.currentTimeMillis();
            setStatus(2);
        } catch (Exception e) {
            callback.onResult(convertResult(new CallbackResult(3, false,
                    ResourceHelper.getStringId("m4399_pay_impl_wechat_error_launch_wechat"))));
            reportError(e, intent, "pay.third.wechat.launch_app");
        }
    }

    @Override
    protected CallbackResult<Void> checkAvailable(String orderInfo) {
        return ActivityHelper.isWechatInstalled() ? CallbackResult.SUCCESS : new CallbackResult<Void>(
                3, false, ResourceHelper.getStringId("m4399_pay_impl_wechat_error_not_installed"));
    }
}
