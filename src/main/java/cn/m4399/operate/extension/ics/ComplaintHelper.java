/*
 * Fetches a titled complaint or feedback page URL from the server and hands it to a caller.
 * fetchComplaintUrl shows a loading dialog and sends the type with the device, the user state and
 * top_bar=1. When the answer arrives it dismisses the dialog, then calls the callback only on
 * success and otherwise toasts the message. showReportDialog requests the "complaint" type and
 * opens ReportViolationDialog with the page URL plus an sdk_version query.
 */
package cn.m4399.operate.extension.ics;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.extension.index.ReportViolationDialog;
import cn.m4399.operate.extension.index.UrlHelper;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComplaintHelper {
    /**
     * Sent as the "type" parameter. The "complaintAdd" value is used by CustomerServiceJs to open
     * the feedback page.
     */
    public static final String COMPLAINT_TYPE = "complaint";
    public static final String COMPLAINT_ADD_TYPE = "complaintAdd";

    private static final String GAME_URL_API = "https://m.sdkapi.example/openapiv2/game-geturl.html";

    public static void showReportDialog(final Activity activity, final Map<String, String> params) {
        fetchComplaintUrl(activity, COMPLAINT_TYPE, new Callback<ComplaintUrl>() {
            @Override
            public void onResult(CallbackResult<ComplaintUrl> result) {
                // Only called on success, so the parsed title and URL are present.
                ComplaintUrl data = result.getData();
                new ReportViolationDialog(activity, params, data.title, UrlHelper.appendQuery(data.url,
                        "sdk_version=" + OperateSession.getSdkVersion())).show();
            }
        });
    }

    public static void fetchComplaintUrl(Activity activity, String type, final Callback<ComplaintUrl> callback) {
        final ProgressDialog dialog = new ProgressDialog(activity, ResourceHelper.getString("m4399_ope_loading"));
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("device", OperateSession.getInstance().getDevice());
        params.put("state", OperateSession.getInstance().getUser().state);
        params.put("top_bar", "1");
        RequestBuilder.create().url(GAME_URL_API).params(params)
                .execute(ComplaintUrl.class, new Callback<ComplaintUrl>() {
                    @Override
                    public void onResult(CallbackResult<ComplaintUrl> result) {
                        // Dismissed before either branch, so the loading dialog closes on both
                        // success and failure.
                        dialog.dismiss();
                        if (result.isSuccess()) {
                            callback.onResult(result);
                        } else {
                            ToastHelper.show(result.getMessage());
                        }
                    }
                });
    }

    public static class ComplaintUrl implements ResponseHandler {
        public String title;
        public String url;

        @Override
        public boolean isSuccess(int httpStatus, JSONObject json) {
            // Success is judged only by a JSON code of 200; the HTTP status is ignored.
            return json.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject data) {
            // Missing fields become empty strings rather than null.
            title = data.optString("title", "");
            url = data.optString("url", "");
        }
    }
}
