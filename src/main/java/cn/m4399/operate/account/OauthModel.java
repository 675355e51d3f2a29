/*
 * Holds one answer from the oauth endpoint. isSuccess(int, JSONObject) stores the code and message
 * and accepts the full set of codes the flow handles. parse reads that stored code to decide which
 * of the user, verify model, sync config or login URLs to fill. The helper methods then let the
 * login flow branch on the same code.
 */
package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.verify.VerifyModel;
import cn.m4399.operate.support.network.ResponseHandler;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * OauthModel 是接收 oauth 接口返回的数据
 */

public class OauthModel implements ResponseHandler, Serializable {

    /**
     * 101, 103 and 104 mean verification, and 102 and 10219 mean sync UI, as needsVerify and
     * needsSyncConfig test.
     */
    private static final int CODE_VERIFY = 101;
    private static final int CODE_SYNC_UI = 102;
    private static final int CODE_VERIFY_PHONE = 103;
    public static final int CODE_VERIFY_NEED = 104;
    private static final int CODE_SYNC_CONFIG = 10219;

    int code;
    String message;
    UserInfo user;
    String webMainUrl;
    String webBackupUrl;
    String smsMainUrl;
    String smsBackupUrl;

    VerifyModel verifyModel;
    SyncUiConfig syncUiModel;

    @Override
    public boolean isSuccess(int statusCode, JSONObject content) {
        code = content.optInt("code");
        message = content.optString("message");
        switch (code) {
            case 200:
            case 100:
            case CODE_VERIFY:
            case CODE_SYNC_UI:
            case CODE_VERIFY_PHONE:
            case CODE_VERIFY_NEED:
            case CODE_SYNC_CONFIG:
            case 607:
            case 608: return true;
            default: return false;
        }
    }

    public boolean needsVerify() {
        return code == CODE_VERIFY || code == CODE_VERIFY_PHONE || code == CODE_VERIFY_NEED;
    }

    /**
     * Unlike the response check, this is true only for 100 and 200. For example, a 607 answer is
     * accepted but not successful, which sends login to the game box or web fallbacks.
     */
    public boolean isSuccess() {
        return code == 100 || code == 200;
    }

    /** The answer names a logged-in user, authorized or still to verify or sync. */
    public boolean isLoggedIn() {
        return user != null && user.isValid();
    }

    @Override
    public String toString() {
        return "OauthModel{" +
                // code
                ", code=" + code +
                // user
                ", user=" + user +
                // verification model
                ", verifyModel=" + verifyModel +
                // sync ui model
                ", syncUiModel=" + syncUiModel +
                ", webMainUrl='" + webMainUrl + '\'' +
                ", webBackupUrl='" + webBackupUrl + '\'' +
                ", smsMainUrl='" + smsMainUrl + '\'' +
                ", smsBackupUrl='" + smsBackupUrl + '\'' +
                '}';
    }

    @Override
    public void parse(JSONObject content) {
        // The user object is created for every code, so user is never null after parse. For codes
        // that carry no user, such as 607, it stays an empty UserInfo.
        user = new UserInfo();
        // Relies on code having been set by isSuccess(int, JSONObject). With code still 0, no
        // branch matches and only the empty user is left.
        switch (code) {
            case 200:
            case 100:
                // For 100 and 200 the user fields sit at the top level of the content. Verify and
                // sync answers nest them under "user".
                user.parse(content);
                break;
            case CODE_VERIFY:
                JSONObject userData = content.optJSONObject("user");
                if (userData != null) user.parse(userData);
                verifyModel = new VerifyModel();
                verifyModel.parse(content,
                        message);
                break;
            case CODE_VERIFY_PHONE:
            case CODE_VERIFY_NEED:
                verifyModel = new VerifyModel();
                verifyModel.parse(content,
                        message);

                break;
            case 607:
            case 608:
                // Only 607 and 608 carry the web and SMS login URLs. For other codes they stay
                // null.
                webMainUrl = content.optString("login_url");
                webBackupUrl = content.optString("login_url_backup");
                smsMainUrl = content.optString("login_url_phone");
                smsBackupUrl = content.optString("login_url_backup_phone");
                break;
            case CODE_SYNC_UI:
            case CODE_SYNC_CONFIG:
                JSONObject userContent = content.optJSONObject("user");
                if (userContent != null) user.parse(userContent);
                syncUiModel = new SyncUiConfig();
                JSONObject configContent = content.optJSONObject("config");
                if (configContent != null) syncUiModel.parseConfig(configContent);
                break;
        }
    }

    public boolean needsSyncConfig() {
        return code == CODE_SYNC_UI || code == CODE_SYNC_CONFIG;
    }

    static class SyncUiConfig {
        String title;
        String content;
        String account;
        String nickname;
        String confirmText;

        /**
         * Missing strings become empty. The confirm text falls back to the localized confirm label
         * when "btn_ok" is absent or its name is empty.
         */
        void parseConfig(JSONObject config) {
            title = config.optString("title", "");
            content = config.optString("content", "");
            account = config.optString("account", "");
            nickname = config.optString("nickname", "");
            JSONObject btnOk = config.optJSONObject("btn_ok");
            if (btnOk != null) confirmText = btnOk.optString("name", "");
            if (TextUtils.isEmpty(confirmText)) {
                confirmText = ResourceHelper.getString(
                        ResourceHelper.stringId("m4399_action_confirm"));
            }
        }
    }
}
