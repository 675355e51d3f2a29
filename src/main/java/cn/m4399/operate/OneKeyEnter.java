/*
 * Asks the server for one-key entry buttons and stores up to two of them in OperateSession.
 * queryOneKey sends the device id and the current user state. ButtonsResponse then decides whether
 * the reply succeeded and copies button names and links into the session's shared Buttons object.
 */
package cn.m4399.operate;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

public class OneKeyEnter {

    private static final String ONE_KEY_URL = "https://gamebox.example/openapiv2/oauth-oneKeyEnter.html";

    public static void queryOneKey(Callback<ButtonsResponse> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("device", OperateSession.getInstance().getDeviceId());
        // Reads the user from OperateSession, so a session user must exist before this is called.
        args.put("state", OperateSession.getInstance().getUser().state);

        RequestBuilder.create()
                .url(ONE_KEY_URL)
                .params(args)
                .execute(ButtonsResponse.class, callback);
    }

    public static class ButtonsResponse implements ResponseHandler {
        @Override
        public boolean isSuccess(int statusCode, JSONObject response) {
            return new ResponseChecker().expect(200, "code")
                    .payloadKey("result")
                    .check(response);
        }

        @Override
        public void parse(JSONObject payload) {
            // 读取前两个按钮的名称和链接
            JSONArray buttons = payload.optJSONArray("buttons");
            // Reset before reading, so a reply without "buttons" still clears the previous names
            // and links.
            OperateSession.getInstance().resetButtons();
            if (buttons != null) {
                OperateSession.Buttons ops = OperateSession.getInstance().buttons;

                // Only indexes 0 and 1 are read and any further buttons are ignored; optString
                // yields an empty string when a key is missing.
                if (buttons.length() > 0) {
                    ops.firstName = buttons.optJSONObject(0).optString("name");
                    ops.firstUrl = buttons.optJSONObject(0).optString("url");
                }
                if (buttons.length() > 1) {
                    ops.secondName = buttons.optJSONObject(1).optString("name");
                    ops.secondUrl = buttons.optJSONObject(1).optString("url");
                }
            }
        }
    }
}
