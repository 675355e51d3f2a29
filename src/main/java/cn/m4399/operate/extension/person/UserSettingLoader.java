/*
 * Loads the person-center settings from the server and opens the settings dialog. fetchUserSetting
 * shows a loading dialog and posts device, state and top_bar=1. It parses the reply into
 * UserSetting. The callback receives only successful results; failures go to
 * AccountHelper.handleCodeError. UserSetting accepts a reply when ResponseChecker finds code 200.
 * Its parse always creates four items and marks a section hidden when that section's JSON object
 * is missing.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserSettingLoader {
    private static final String USER_SETTING_URL = "https://m.gameapi.example/openapiv2/oauth-userSetting.html";

    public static void showSettings(final Activity activity) {
        // 先加载，再显示 Dialog
        fetchUserSetting(activity, new Callback<UserSetting>() {
            @Override
            public void onResult(CallbackResult<UserSetting> ret) {
                // Called only on success, so the dialog is never built from a failed fetch.
                new PersonalSettingDialog(activity, ret.getData()).show();
            }
        });
    }

    public static void fetchUserSetting(final Activity activity,
                                        final Callback<UserSetting> callback) {
        // The loading dialog is dismissed in the response callback before the result is checked,
        // so it closes on success and on failure alike.
        final Dialog dialog = ProgressDialog.show(activity, ResourceHelper.stringId("m4399_ope_loading"));

        // 获取 user setting 数据，包括实名认证、协议、绑定手机、注销账号

        Map<String, String> params = new HashMap<>();
        params.put("device", OperateSession.getInstance().getDevice());
        params.put("state", OperateSession.getInstance().getUser().state);
        params.put("top_bar", "1");

        RequestBuilder.create()
                .url(USER_SETTING_URL)
                .params(params)
                .execute(UserSetting.class, new Callback<UserSetting>() {
                    @Override
                    public void onResult(CallbackResult<UserSetting> result) {
                        dialog.dismiss();
                        if (result.isSuccess()) {
                            // On failure the callback is never called, so a caller's refresh does
                            // nothing and the old rows stay shown.
                            callback.onResult(result);
                        } else {
                            AccountHelper.handleCodeError(activity, result.getCode(), result.getMessage());
                        }
                    }
                });
    }

    static class UserSettingItem {
        /**
         * Fields come from optString, which returns "" for missing keys. They stay null only when
         * parse is never called.
         */
        String label, statusLabel, action, url, toast, urlTitle;

        void parse(JSONObject obj) {
            // 解析 json 数据
            label = obj.optString("label");
            statusLabel = obj.optString("status_label");
            action = obj.optString("action");
            url = obj.optString("url");
            toast = obj.optString("toast");
            urlTitle = obj.optString("url_title");
        }
    }

    static class UserSetting implements ResponseHandler {
        /**
         * Hidden flags start false and are set true only by parse, one flag per missing section.
         */
        boolean idCardHidden, protocolHidden, phoneHidden, cancelHidden;
        UserSettingItem idCard;
        UserSettingItem protocol;
        UserSettingItem phone;
        UserSettingItem cancel;

        @Override
        public boolean isSuccess(int code, JSONObject content) {
            // The HTTP code argument is not used. Success depends only on ResponseChecker
            // expecting 200 in "code", with "result" as the payload key.
            return new ResponseChecker().payloadKey("result")
                    .expect(200, "code")
                    .check(content);
        }

        @Override
        public void parse(JSONObject data) {
            JSONObject obj = data.optJSONObject("idcard");
            // The item is always created, even for a missing section. Example: a reply with only
            // "idcard" and "phone" leaves protocolHidden and cancelHidden true, and their items
            // keep null fields.
            idCard = new UserSettingItem();
            if (null == obj) {
                idCardHidden = true;
            } else {
                idCard.parse(obj);
            }
            obj = data.optJSONObject("protocol");
            protocol = new UserSettingItem();
            if (null == obj) {
                protocolHidden = true;
            } else {
                protocol.parse(obj);
            }
            obj = data.optJSONObject("phone");
            phone = new UserSettingItem();
            if (null == obj) {
                phoneHidden = true;
            } else {
                phone.parse(obj);
            }
            obj = data.optJSONObject("cancel");
            cancel = new UserSettingItem();
            if (obj == null) {
                cancelHidden = true;
            } else {
                cancel.parse(obj);
            }
        }
    }
}
