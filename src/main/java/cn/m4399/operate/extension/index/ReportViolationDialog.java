/*
 * Shows a report-violation page in a close-on-broadcast HTML dialog, with a navigation bar holding
 * back, customer-service and back-to-game tools. The page reads launch arguments through `arg` and
 * reports a finished commit through `onCommitSuccess`, which closes the dialog by broadcast.
 * initViews starts an asynchronous config request and hides the service icon. Only a successful
 * response with a `customer` object shows the icon and fills the entry url and config that the
 * icon's click passes on.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.support.app.NavigationBar;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ReportViolationDialog extends BaseHtmlCloseDialog {
    private final String title;
    private final Map<String, String> extraParams;
    /**
     * Both stay null until the config request succeeds with a `customer` object.
     */
    private JSONObject customerConfig;
    private static final String CONF_URL = "https://api.example/openapiv2/conf.html";
    private String enterUrl;

    public ReportViolationDialog(Activity activity, Map<String, String> params, String title, String url) {
        // Never full screen, and navigation 0, so the navigation bar is not hidden; the styling is
        // left to the dialog options set by the base class.
        super(activity, false, url, 0);
        // extraParams may be null; arg then skips it.
        extraParams = params;
        this.title = title;
    }

    /**
     * Sends device id, func=customer and the user's state. If the request fails, the code is not
     * 200 or `customer` is absent, the icon stays hidden and both fields stay null.
     */
    private void loadCustomerConfig() {
        // 获取客服信息
        Map<String, String> parameter = new HashMap<>();
        parameter.put("device", OperateSession.getInstance().getDeviceId());
        parameter.put("func", "customer");
        parameter.put("state", OperateSession.getInstance().getUser().state);
        RequestBuilder.create().url(CONF_URL).params(parameter)
                .execute(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(CallbackResult<JsonResponse> result) {
                        if (!result.isSuccess() || result.getCode() != 200) return;

                        // 根据客服设置 开启客服服务
                        JSONObject customer = result.getData().getJson().optJSONObject("customer");
                        if (customer != null) {
                            ReportViolationDialog.this.setViewVisible(ResourceHelper.id("m4399_ope_id_iv_service"), true);
                            enterUrl = customer.optString("enter_url");
                            customerConfig = customer.optJSONObject("config");
                        }
                    }
                });
    }

    @JavascriptInterface
    public String arg() {
        try {
            JSONStringer stringer = new JSONStringer().object();
            stringer.key("game_key").value(OperateCenter.getInstance().getConfig().getGameKey());
            stringer.key("state").value(OperateSession.getInstance().getUser().state);
            if (extraParams != null)
                for (String key : extraParams.keySet())
                    stringer.key(key).value(extraParams.get(key));
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ignore) {
        }

        return "";
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The same object is registered under two names, so the page can reach arg and
        // onCommitSuccess through either one.
        webView.addJsInterface(this, "reportViolationNatives");
        webView.addJsInterface(this, "CommitComplaintsSuccess");

        // Started before the icon is hidden below; the response callback is the only place that
        // shows it again.
        loadCustomerConfig();

        // Back arrow and title.
        new NavigationBar(findViewById(ResourceHelper.id("m4399_ope_id_ll_container")))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).setTitle(title)
                .addTools(ResourceHelper.layoutId("m4399_ope_extension_nav_tools_iv_text"),
                        new NavigationBar.Tool(ResourceHelper.id("m4399_ope_id_iv_service"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Acts only when the session config enables customer service;
                                // enterUrl and customerConfig are null if the request has not
                                // succeeded.
                                if (OperateSession.getInstance().getConfig().customer.enabled)
                                    new HtmlFullScreenFragment54().openCustomerService(getOwnerActivity(), enterUrl, customerConfig);
                            }
                        }), new NavigationBar.Tool(ResourceHelper.id("m4399_ope_id_tv_to_game"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitToGame();
                            }
                        }));
        // Customer service hidden by default.
        setViewVisible(ResourceHelper.id("m4399_ope_id_iv_service"), false);
    }

    @JavascriptInterface
    public void onCommitSuccess() {
        // The close broadcast dismisses this dialog and anything else registered with the same
        // filter.
        exitToGame();
    }
}
