/*
 * Dialog that fetches an image captcha from the pay server, shows it and checks the user's answer.
 * It reports the outcome through onFinished: 1 when the user cancels, 0 when the server accepts
 * the code. Showing the dialog runs initView, which requests the first captcha, and tapping the
 * image requests a new one. Each fetch stores the cookie from the response header, and
 * verification sends it back with the typed code, so a code is checked against the most recently
 * fetched image. A rejected code fetches a fresh captcha and shows the server's message.
 */
package cn.m4399.operate.recharge.order.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.component.progress.LoadingAnimator;
import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Dialog asking the user for an image captcha.
 */
public abstract class OrderCaptcha extends ActionDialog {
    // The captcha cookie returned by the server.
    private String cookie;
    /**
     * statusText is the line under the message that tells what the dialog is doing.
     */
    private TextView statusText;
    /**
     * Cached in initView; requestCaptcha clears it for every new image.
     */
    private EditText captchaInput;

    public OrderCaptcha(Activity activity) {
        super(activity, new AbsDialog.Options().layout(ResourceHelper.layoutId("m4399_pay_order_catpcha_dialog"))
                .width(ResourceHelper.dimenId("m4399_dialog_width_normal")));
        // Cancel reports 1 before dismissing; when no network is available, confirm only shows a
        // toast.
        actionBar.negative(ResourceHelper.getStringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFinished(1);
                dismiss();
            }
        }).positive(ResourceHelper.getStringId("m4399_action_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ActivityHelper.isNetworkAvailable()) {
                    verifyCaptcha();
                } else {
                    ToastHelper.show(ResourceHelper.getStringId("m4399_pay_captcha_error_network"));
                }
            }
        });
    }

    private void showMessageRes(int res) {
        showMessage(ResourceHelper.getString(res));
    }

    private void showMessage(String message) {
        // Makes the message line visible and clears the typed code, so after any error the user
        // must type again.
        TextView status = findViewById(ResourceHelper.id("m4399_pay_captcha_message"));
        status.setVisibility(View.VISIBLE);
        status.setText(message);
        TextView captchaInput = findViewById(ResourceHelper.id("m4399_pay_captcha_edt"));
        captchaInput.setText("");
    }

    private void requestCaptcha() {
        captchaInput.setText("");
        // Hides the previous message; verifyCaptcha calls showMessage after this, so its error
        // stays visible.
        findViewById(ResourceHelper.id("m4399_pay_captcha_message")).setVisibility(View.INVISIBLE);
        setLoading(true);
        statusText.setText(ResourceHelper.getStringId("m4399_pay_captcha_msg_requesting"));
        Map<String, String> params = new HashMap<>();
        // Only ac and the current time are sent; the response body is the image itself, not JSON.
        params.put("ac", "captcha");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        RequestBuilder.create().url("https://pay.example/sdk_pay_notify.php").params(params).execute(new Callback<HttpResponse>() {
            @Override
            public void onResult(CallbackResult<HttpResponse> result) {
                if (result.isSuccess()) {
                    CaptchaResult captcha = new CaptchaResult(result.getData());
                    // Both the decoded image and the cookie must be present; otherwise the old
                    // image and cookie stay in place and a failure message is shown.
                    if (captcha.isValid()) {
                        ((ImageView) findViewById(ResourceHelper.id("m4399_pay_captcha_iv")))
                                .setImageBitmap(captcha.image);
                        cookie = captcha.cookie;
                    } else {
                        showMessageRes(ResourceHelper.getStringId("m4399_pay_captcha_msg_request_failed"));
                    }
                } else {
                    showMessageRes(ResourceHelper.getStringId("m4399_pay_captcha_msg_request_failed"));
                }
                setLoading(false);
            }
        });
    }

    private void verifyCaptcha() {
        TextView captchaInput = findViewById(ResourceHelper.id("m4399_pay_captcha_edt"));
        CharSequence code = captchaInput.getText();
        // Codes shorter than 4 characters are rejected locally without a request.
        if (TextUtils.isEmpty(code) || code.length() < 4) {
            showMessageRes(ResourceHelper.getStringId("m4399_pay_captcha_error_length"));
            return;
        }

        statusText.setText(ResourceHelper.getStringId("m4399_pay_captcha_msg_validating"));
        setLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("ac", "checkcap");
        params.put("captcha", String.valueOf(code));
        UserInfo user = OperateSession.getInstance().getUser();
        params.put("uid", user.uid);
        params.put("token", user.token);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        // The cookie from the last fetch ties the typed code to the captcha being answered.
        RequestBuilder.create().url("https://pay.example/sdk_pay_notify.php").params(params)
                .header("Cookie", cookie)
                .execute(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(CallbackResult<JsonResponse> result) {
                        // A failed request is treated like an empty reply, so stat falls back to
                        // error and the message falls back to the network error string.
                        JSONObject response = result.isSuccess() ? result.getData().getJson() : new JSONObject();
                        String status = response.optString("stat", "error");
                        if ("success".equals(status)) {
                            // Dismiss the dialog immediately
                            onFinished(0);
                            dismiss();
                        } else {
                            // Any stat other than success fetches a new image before the message
                            // is shown.
                            requestCaptcha();
                            String message = response.optString("msg",
                                    ResourceHelper.getString(ResourceHelper.getStringId("m4399_pay_captcha_error_network")));
                            showMessage(message);
                        }

                        setLoading(false);
                    }
                });
    }

    @Override
    protected void initView() {
        statusText = findViewById(ResourceHelper.id("m4399_pay_captcha_status"));
        captchaInput = findViewById(ResourceHelper.id("m4399_pay_captcha_edt"));
        captchaInput.clearFocus();
        // The first captcha is requested as soon as the views are set up.
        requestCaptcha();
        setOnClickListener(ResourceHelper.id("m4399_pay_captcha_iv"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });
    }

    private void setLoading(boolean loading) {
        int refreshId = ResourceHelper.id("m4399_pay_refresh_refresh");
        // The confirm button is hidden while loading, so it cannot be pressed until the request
        // returns.
        setViewVisible(ResourceHelper.id("m4399_id_tv_positive"), !loading);
        ImageView refresh = findViewById(refreshId);
        if (loading) {
            LoadingAnimator.start(refresh);
            setViewVisible(refreshId, true);
        } else {
            setViewVisible(refreshId, false);
            // The spinner image is cleared as well as hidden.
            refresh.setImageDrawable(null);
        }
    }

    /**
     * Called with 1 on cancel and 0 after the server accepts the code; the dialog dismisses itself
     * right after.
     */
    protected abstract void onFinished(int code);

    /**
     * Parses a captcha fetch: the body is decoded as a bitmap and the Set-Cookie header is kept as
     * the cookie.
     */
    static class CaptchaResult {
        Bitmap image;
        String cookie;

        public CaptchaResult(HttpResponse resp) {
            byte[] imageBytes = resp.getBody();
            // decodeByteArray returns null for bytes that are not an image, which makes isValid
            // false.
            image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // Retrieve cookie from response header.
            cookie = (String) resp.getHeaders().get("Set-Cookie");
        }

        boolean isValid() {
            return image != null && !TextUtils.isEmpty(this.cookie);
        }
    }
}
