/*
 * Wraps the two notice endpoints, each sent with the device id and the current user's state token.
 * fetchNotice runs through RequestBuilder.execute, with NoticeInfo supplying the success check and
 * the field parsing behind the callback's result. reportNoticeClosed sends the closure on a fresh
 * background thread and ignores the response.
 */
package cn.m4399.operate.account.notice;

import cn.m4399.operate.Callback;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class NoticeRequests {
    private static final String CLOSE_NOTICE_URL =
            "https://sdk-api.example/openapiv2/complaint-closeNotice.html";
    private static final String NOTICE_URL =
            "https://sdk-api.example/openapiv2/complaint-notice.html";

    /**
     * Each call starts its own raw thread and uses send() rather than execute(), so no result or
     * error is delivered back.
     */
    static void reportNoticeClosed(final int noticeId) {
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> params = new HashMap<String, String>();

                                params.put(
                                        "device", OperateSession.getInstance().getDeviceId());
                                params.put(
                                        "state",
                                        OperateSession.getInstance().getUser().state);
                                // The notice id is sent as its decimal string, e.g. 42 becomes
                                // "42".
                                params.put("nid", String.valueOf(noticeId));

                                RequestBuilder.create()
                                        .url(CLOSE_NOTICE_URL)
                                        .params(params)
                                        .send();
                            }
                        })
                .start();
    }

    static void fetchNotice(Callback<NoticeInfo> callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("device", OperateSession.getInstance().getDeviceId());
        // The user state is read at call time, so the request reflects whichever user is current
        // when the fetch starts.
        params.put("state", OperateSession.getInstance().getUser().state);

        RequestBuilder.create().url(NOTICE_URL).params(params).execute(NoticeInfo.class, callback);
    }

    static class NoticeInfo implements ResponseHandler {
        /**
         * Filled only by parse; until then id is 0 and the strings are null.
         */
        int id;
        String title;
        String content;

        @Override
        public boolean isSuccess(int code, JSONObject data) {
            // Acceptance depends on the body's own "code" field, not the transport code. A null
            // "result" is rejected even when that code is 200; the "result" object is parsed.
            return new ResponseChecker().expect(200, "code").payloadKey("result").check(data);
        }

        @Override
        public void parse(JSONObject data) {
            // optInt and optString give 0 and "" for missing keys, so a sparse payload yields an
            // empty notice rather than an exception.
            id = data.optInt("id");
            title = data.optString("title");
            content = data.optString("content");
        }
    }
}
