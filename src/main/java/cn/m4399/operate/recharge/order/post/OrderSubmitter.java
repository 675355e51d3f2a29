/*
 * Sends a pay order to the server and turns the reply into a callback result. submit builds the
 * request parameters, switches to the virtual-recharge endpoint when the recharge manager asks for
 * it, stores the request builder and sends it; handleResponse then routes by the reply's stat
 * value. An unusual-request reply shows an image captcha and, once that is passed, sends the same
 * stored request again. Identity-check replies show an anti-addiction dialog whose confirm runs
 * age verification and, on success, finishes the activity. Network failures and unknown replies go
 * to the error reporter before the callback gets them.
 */
package cn.m4399.operate.recharge.order.post;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.ConfigModel;
import cn.m4399.operate.CouponActionHandler;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.StringUtil;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.anti.AgaDialog;
import cn.m4399.operate.anti.AgaVerifier;
import cn.m4399.operate.anti.BBSFragment;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Build order info and do request the SDK pay order with those info.
 *
 */
public class OrderSubmitter {
    /**
     * stat values from the order reply; handleResponse shows how each is handled.
     */
    public final static String REQUEST_UNUSUAL = "request_unusual";
    public final static String MARK_REPEAT = "mark_repeat";
    /**
     * Result code (256) passed to the callback when an identity-check stat stops the order.
     */
    public static final int CODE_ANTI_ADDICTION = 0x100;
    private static final String IDCARD_NONE = "idcard_none";
    private static final String IDCARD_LESS_8 = "idcard_less_8";
    private static final String IDCARD_LESS_16 = "idcard_less_16";
    private static final String IDCARD_LESS_18 = "idcard_less_18";
    private static final String BZ_SUCCESS = "bz_success";
    /**
     * Set by submit and reused both by requestOrder for captcha retries and by error reports, so
     * submit must run first and one instance handles one order at a time.
     */
    private RequestBuilder httpClient;

    private void requestOrder(final FragmentActivity activity, final PayOrder order,
                              final Callback<JsonResponse> callback) {
        httpClient.execute(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(CallbackResult<JsonResponse> result) {
                if (result.isSuccess()) {
                    handleResponse(activity, order, result, callback);
                } else {
                    // Transport failures are reported with the request and result code, then
                    // passed to the callback unchanged.
                    new ErrorReporter().action("pay.order").request(httpClient.getRequest())
                            .message(String.valueOf(result))
                            .code(result.getCode()).report();

                    callback.onResult(result);
                }
            }
        });
    }

    private void showCaptcha(final FragmentActivity activity, final PayOrder order,
                             final Callback<JsonResponse> callback) {
        new OrderCaptcha(activity) {
            @Override
            protected void onFinished(int code) {
                // Code 1 means the user cancelled the captcha, and the callback gets failure code
                // 1. Any other code sends the stored request again, and its reply goes through
                // handleResponse, so another unusual reply shows another captcha.
                if (code == 1) {
                    // Refuse to do validating.
                    callback.onResult(
                            new CallbackResult<>(
                                    1, false,
                                    ResourceHelper.getStringId("m4399_pay_captcha_msg_evaded")));
                } else {
                    requestOrder(activity, order, callback);
                }
            }
        }.show();
    }

    public static Map<String, String> buildParams(PayOrder order) {
        String stringMoney = order.getCommodity().getText();
        String payType = order.getPayType();
        // Starts from a copy of the order's own params, so the keys set below override any with
        // the same name.
        Map<String, String> params = new HashMap<>(order.params);

        // Pay type 55 uses ac chinaums and every other type uses ac api, which submit may still
        // replace with department.
        if ("55".equals(payType)) {
            params.put("ac", "chinaums");
        } else {
            params.put("ac", "api");
        }
        params.put("device", OperateSession.getInstance().getDevice());// 手机系统信息
        String mark = order.getMark();                 // 计费点
        params.put("mark", mark);
        params.put("pay_money", String.valueOf(order.amount()));// 金额
        params.put("jelock", "1");
        // 充值商品
        if ("39".equals(payType)) {
            // For pay type 39 the subject is the commodity text with every '+' removed and left
            // unencoded; other types send it encoded by StringUtil.encode.
            params.put("subject", stringMoney.replaceAll("\\+", ""));
        } else {
            params.put("subject", StringUtil.encode(stringMoney));
        }
        params.put("pay_type", payType);
        // 用户信息
        UserInfo user = OperateSession.getInstance().getUser();
        params.put("uid", user.uid);
        params.put("uname", user.name);
        params.put("token", user.token);
        params.put("server", user.server);
        // 游戏信息
        ConfigModel model = OperateSession.getInstance().getConfig();
        String gameUnion = RechargeManager.getInstance().getPayConfig().gameUnion;
        params.put("game_union", gameUnion);
        params.put("game_name", model.switched.gameName);
        // The signature joins game union, pay type, amount, mark, uid, the encoded user name and
        // token, hashes them with MD5 and keeps the 16 characters from index 8 to 23. The name is
        // encoded here but sent unencoded as uname.
        params.put("sdk_sign", Md5Utils.stringMd5(
                StringUtil.join(new Object[]{gameUnion, payType, order.amount(), mark, user.uid,
                        StringUtil.encode(user.name), user.token})).substring(8, 24));
        // Only pay type 77 gets a body, set to the game name.
        if ("77".equals(payType)) {
            params.put("body", model.switched.gameName);
        }

        return params;
    }

    public void submit(final FragmentActivity activity, final PayOrder order,
                       final Callback<JsonResponse> callback) {
        String url = "https://pay.example/sdk_pay_notify.php";
        RechargeManager recharge = RechargeManager.getInstance();

        Map<String, String> params = buildParams(order);
        // Virtual recharge replaces both the action and the URL and keeps every other parameter.
        if (recharge.needsVirtualRecharge()) {
            params.put("ac", "department");
            url = recharge.getPayConfig().virtualRechargeUrl;
        }

        httpClient = RequestBuilder.create()
                .url(url).params(params);
        requestOrder(activity, order, callback);
    }

    private void handleResponse(final FragmentActivity activity, final PayOrder order,
                                final CallbackResult<JsonResponse> result,
                                final Callback<JsonResponse> callback) {
        JSONObject response = result.getData().getJson();
        String status = response.optString("stat", "error");
        // msg and error_msg are joined; when both are empty, a generic network error string is
        // used. Example: msg "limit" with no error_msg gives "limit".
        String message = response.optString("msg", "") + response.optString("error_msg", "");
        if (TextUtils.isEmpty(message)) {
            message = ResourceHelper.getString(ResourceHelper.getStringId("m4399_login_volley_network_error"));
        }

        switch (status) {
            case "success":
                // The transport result is passed through as it is.
                callback.onResult(result);
                break;

            // All four identity-check stats share one path. The dialog is shown and the callback
            // gets CODE_ANTI_ADDICTION with the raw reply at once, without waiting for the dialog.
            case IDCARD_NONE:
            case IDCARD_LESS_8:
            case IDCARD_LESS_16:
            case IDCARD_LESS_18:
                // Anti-addiction dialog.
                showAntiAddictionDialog(activity, order, response, message);
                // 防沉迷充值失败，进入下一个Dialog
                callback.onResult(new CallbackResult<>(CODE_ANTI_ADDICTION, false,
                        ResourceHelper.getStringId("m4399_pay_status_failed_details_aga"), result.getData()));
                break;

            // The callback is not called here; it waits until the captcha dialog finishes.
            case REQUEST_UNUSUAL:
                // 请求行为异常，上行图形验证码
                showCaptcha(activity, order, callback);
                break;

            case BZ_SUCCESS:
                // Returned as failure code 41 with a success-subject message; no error report is
                // sent.
                callback.onResult(new CallbackResult<>(
                        41, false,
                        ResourceHelper.getStringId("m4399_pay_status_success_subject")));
                break;

            // A repeated mark is handled like any unknown stat: it is reported with code 3, then
            // returned as failure code 3 carrying the server message and reply.
            case MARK_REPEAT:
            default:
                // Report error
                new ErrorReporter().action("pay.order").request(httpClient.getRequest())
                        .message(String.valueOf(response))
                        .code(3).report();

                callback.onResult(new CallbackResult<>(
                        3, false, message, result.getData()));
                break;
        }
    }

    private void showAntiAddictionDialog(Activity activity, PayOrder order,
                                         JSONObject response, String message) {
        // 弹出防沉迷弹窗
        AntiAddictionModel model = new AntiAddictionModel();
        // The model is parsed from the whole reply, since parse reads both the data object and
        // top-level keys.
        model.parse(response);
        // The detail view opens the forum page named in the reply; the confirm button starts age
        // verification.
        AgaDialog dialog = new AgaDialog(activity, model, message, v -> {
            openRouter(activity, model.detailUrl, model.forumsId);
        }, (di, which) -> confirmAntiAddiction(activity, (AgaDialog) di, order));
        dialog.show();
    }

    private void confirmAntiAddiction(final Activity activity, final AgaDialog dialog,
                                      final PayOrder order) {
        AgaVerifier.verify(activity, dialog, new Callback<Void>() {
            @Override
            public void onResult(CallbackResult<Void> result) {
                // Nothing happens when verification fails or the activity is gone. On success the
                // finish listener, if any, gets mark, amount and extra before the activity is
                // closed.
                if (result.isSuccess() && ActivityHelper.isAlive(activity)) {
                    if (order.hasFinishListener()) {
                        order.getFinishListener().onFinish(order.order.mark(), order.amount(), order.getExtra());
                    }
                    activity.finish();
                }
            }
        });
    }

    private void openRouter(Activity activity, String url, int tid) {
        if (!TextUtils.isEmpty(url)) {
            // Checks whether an app handling the given router action is installed; if so, the
            // forum post opens through it.
            if (CouponActionHandler.isGameBoxInstalled("com.m4399.gamecenter.action.ROUTER")) {
                // If the game box is installed, use its activity to open the forum page.
                int defaultTid = 0;
                // The number after the last '-' in the URL becomes the default thread id. Example:
                // a URL ending in "-123" gives 123, while a suffix that does not parse, such as
                // "123.html", leaves it at 0.
                if (url.contains("-")) {
                    String suffix = url.substring(url.lastIndexOf("-") + 1);
                    try {
                        defaultTid = Integer.parseInt(suffix);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                new CouponActionHandler().toForumPost(defaultTid, tid, "extra_pay_anti")
                        .show(activity);
            } else {
                // Otherwise open the forum page in a full screen html page.
                HtmlFullScreenFragment54.builder()
                        .fragment(BBSFragment.class)
                        .url(url).setNavigation(1).start(activity, OperateActivity.class);
            }
        } else {
            // An empty detail URL only logs a warning and opens nothing.
            Logger.errorObject("WARNING:  error for url isEmpty");
        }
    }
}
