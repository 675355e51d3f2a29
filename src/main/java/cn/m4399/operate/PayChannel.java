package cn.m4399.operate;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.status.PayStatus;

import org.json.JSONObject;

/**
 * A way to pay from the pay config (its id, name, description, pay type code and how many status
 * polls it allows), and how it pays: each kind of channel starts the payment its own way and
 * answers a PayStatus.
 */
public abstract class PayChannel {
    public String id;
    public String name;
    public String desc;
    public String code;
    public int timeout;
    protected long launchTime;

    /** A channel from its config entry: "wechat" channels open WeChat, the others a pay page. */
    public static PayChannel create(JSONObject json) {
        // optString gives "" when type is absent, so a channel without a type pays through a web
        // page.
        PayChannel channel = "wechat".equals(json.optString("type")) ? new WechatPayBase() {
            @Override
            protected void startPay(FragmentActivity activity, JSONObject thirdParams, Callback<PayStatus> callback) {
                launchWechat(activity, thirdParams.optString("url"), callback);
                // A launch that failed reports nothing from here.
                if (launched) {
                    // WeChat answers nothing: the order is processing until its status is asked.
                    callback.onResult(convertResult(new CallbackResult<Void>(2, true,
                            ResourceHelper.getStringId("m4399_pay_status_processing_details"))));
                }
            }
        } : new WebPayAction();
        channel.id = json.optString("id");
        channel.name = json.optString("name");
        channel.desc = json.optString("desc");
        channel.code = json.optString("code");
        // 30 when timeout is absent or not a number.
        channel.timeout = json.optInt("timeout", 30);
        return channel;
    }

    protected abstract void startPay(FragmentActivity activity, JSONObject thirdParams, Callback<PayStatus> callback);

    /** Pays the current order with the params the server answered for it. */
    public void pay(FragmentActivity activity, JSONObject thirdParams, Callback<PayStatus> callback) {
        // The base check always passes, so only channels that override checkAvailable can refuse
        // before startPay.
        CallbackResult<Void> available = checkAvailable(thirdParams.optString("url"));
        if (available.isSuccess()) {
            startPay(activity, thirdParams, callback);
        } else {
            // A refusal is reported as a PayStatus, and no payment starts.
            callback.onResult(convertResult(available));
        }
    }

    protected CallbackResult<Void> checkAvailable(String orderInfo) {
        return CallbackResult.SUCCESS;
    }

    PayOrder getOrder() {
        return RechargeManager.getInstance().getCurrentOrder();
    }

    void setStatus(int code) {
        RechargeManager.getInstance().getStatus().setCode(code);
    }

    /** The channel's settings; their URL asks for the current order's pay status. */
    PayChannel getConfig() {
        // A channel is its own config.
        return this;
    }

    String getUrl() {
        return RechargeManager.getInstance().getStatus().getInquiryUrl();
    }

    /** Puts a pay result into the recharge's status and hands that status on. */
    CallbackResult<PayStatus> convertResult(CallbackResult<Void> result) {
        // Writes into the recharge's one shared status, so every call overwrites the code and
        // details already there. The data returned is that same object.
        PayStatus status = RechargeManager.getInstance().getStatus()
                .setCode(result.code()).setDetails(result.message());
        return new CallbackResult<>(result.code(), result.isSuccess(), result.message(), status);
    }

    void reportError(Exception e, Intent intent, String action) {
        new ErrorReporter().action(action).withIntent(intent).withError(e).report();
    }

    @Override
    public String toString() {
        return "PayChannel{id='" + id + "', name='" + name + "', code='" + code + "', timeout=" + timeout + '}';
    }
}
