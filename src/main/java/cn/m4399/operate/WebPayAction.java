/*
 * Web payment channel: startPay opens a full-screen HTML dialog at the url from the third-party
 * params and reports through the given callback. WebPayDialog watches page navigation with two URL
 * interceptors that end the payment, one with a failure result and one with a server status query,
 * and asks for confirmation before the user leaves. Each completion path calls onPayResult, which
 * WebPayDialogImpl implements, and dismisses the dialog.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.recharge.inquire.InquiryRule;
import cn.m4399.operate.recharge.inquire.InquiryRuleFactory;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.support.network.RequestBuilder;

import org.json.JSONObject;

class WebPayAction extends PayChannel {

    @Override
    protected void startPay(FragmentActivity activity, JSONObject thirdParams, Callback<PayStatus> callback) {
        // The order's pay-info baseUrl becomes the dialog's name option; the page itself loads
        // from the url in thirdParams.
        String pictureUrl = getOrder().getPayInfo().baseUrl;
        new WebPayDialogImpl(this, activity, pictureUrl, thirdParams.optString("url"), callback).show();
    }

    /**
     * An inner class, so its methods can reach WebPayAction.this; subclasses elsewhere must be
     * built through an enclosing instance, as WebPayDialogImpl does with action.super.
     */
    abstract class WebPayDialog extends HtmlFullScreenDialog {

        public WebPayDialog(Activity activity, String content, String url) {
            super(activity, url, new AbsDialog.Options().setName(content));
        }

        @Override
        protected UrlInterceptor[] createUrlInterceptors() {
            // Building the interceptors also sets this action's status to 2 as a side effect.
            WebPayAction.this.setStatus(2);
            // url 含 pay_info_display 时按支付失败处理，含 ac=display 时查询支付结果
            return new UrlInterceptor[]{
                    new UrlInterceptor() {
                        @Override
                        public boolean matches(String url) {
                            return url.contains("pay_info_display");
                        }

                        @Override
                        public boolean handle(WebView view, String url) {
                            // Reports code 3 with the web-pay-failed message, then closes the
                            // dialog.
                            CallbackResult<Void> result = new CallbackResult<>(3, false, ResourceHelper.stringId("m4399_pay_impl_web_pay_failed"));
                            WebPayDialog.this.onPayResult(result);
                            WebPayDialog.this.dismiss();
                            return true;
                        }
                    },
                    new UrlInterceptor() {
                        @Override
                        public boolean matches(String url) {
                            return url.contains("ac=display");
                        }

                        @Override
                        public boolean handle(WebView view, String url) {
                            // The dialog stays open until the server answers, and the answer then
                            // goes to onPayResult.
                            queryPayStatus(new Callback<Void>() {
                                @Override
                                public void onResult(CallbackResult<Void> result) {
                                    WebPayDialog.this.onPayResult(result);
                                    WebPayDialog.this.dismiss();
                                }
                            });
                            return true;
                        }
                    }};
        }

        @Override
        protected void showRetainConfirm() {
            // Confirm reports a result with code 1 and the cancelled message and closes the pay
            // dialog; cancel only closes the prompt and leaves the payment page open.
            new ConfirmDialog(getOwnerActivity(), new AbsDialog.Options().title(
                    ResourceHelper.stringId("m4399_pay_impl_web_retain_title"))
                    .positive(ResourceHelper.stringId("m4399_action_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            WebPayDialog.this.onPayResult(
                                    new CallbackResult<Void>(1, false,
                                            ResourceHelper.stringId("m4399_pay_status_cancelled_details")));
                            // 结束当前 dialog
                            WebPayDialog.this.dismiss();
                        }
                    })
                    .negative(ResourceHelper.stringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).cancelable(true),
                    ResourceHelper.stringId("m4399_pay_impl_web_retain_message")).show();
        }

        private void queryPayStatus(final Callback<Void> callback) {
            // Queries the channel config url; the inquiry rule is chosen by the order's channel
            // code.
            RequestBuilder.create().url(WebPayAction.this.getConfig().getUrl())
                    .execute(JsonResponse.class, new Callback<JsonResponse>() {
                        @Override
                        public void onResult(CallbackResult<JsonResponse> result) {
                            if (result.isSuccess()) {
                                JSONObject json = result.data().getJson();
                                InquiryRule rule = InquiryRuleFactory.createRule(WebPayAction.this.getOrder().getChannel().code);
                                // With no rule for the channel, code 2 with the processing message
                                // is reported instead of a parsed response.
                                callback.onResult(rule != null ? rule.parseResponse(json) : new CallbackResult<Void>(2, true,
                                        ResourceHelper.stringId("m4399_pay_status_processing_details")));
                            } else {
                                // A failed request is passed on with its own status, wrapped as a
                                // Void result.
                                callback.onResult(new CallbackResult<Void>(result));
                            }
                            WebPayDialog.this.dismiss();
                        }
                    });
        }

        /**
         * Receives the final result of each completed path; WebPayDialogImpl forwards it to the
         * pay callback.
         */
        abstract void onPayResult(CallbackResult<Void> result);
    }
}
