/*
 * Holds the agreement prompt read from a server response: isSuccess accepts a response whose code
 * field is 200 and which has a result payload, and parse copies the body text, tips and each
 * button's label and func name for AgreementDialog.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.support.network.ResponseHandler;

import org.json.JSONObject;

class AgreementConfig implements ResponseHandler {
    String content;
    String tips;

    String okName;
    String cancelName;

    String okFunc;
    String cancelFunc;

    @Override
    public boolean isSuccess(int status, JSONObject response) {
        return new ResponseChecker().expect(200, "code").payloadKey("result").check(response);
    }

    @Override
    public void parse(JSONObject response) {
        this.content = response.optString("content");
        this.tips = response.optString("tips");

        JSONObject ok = response.optJSONObject("btn_ok");
        // A missing button object leaves both its name and func null.
        this.okName = null == ok ? null : ok.optString("name");
        this.okFunc = null == ok ? null : ok.optString("func");

        JSONObject cancel = response.optJSONObject("btn_cancel");
        this.cancelName = null == cancel ? null : cancel.optString("name");
        this.cancelFunc = null == cancel ? null : cancel.optString("func");
    }
}
