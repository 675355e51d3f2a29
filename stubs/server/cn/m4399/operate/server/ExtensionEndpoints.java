package cn.m4399.operate.server;

import org.json.JSONObject;

import java.util.Map;

/**
 * The user center's endpoints: complaint and feedback page addresses, the customer-service config,
 * the personal settings and the user profile, all for the user of the login state sent (users as
 * AccountEndpoints keeps them). A user's "idcard" is the real name once verified; "phone" a bound
 * phone.
 */
public class ExtensionEndpoints implements PlatformServer.Endpoints {
    static final String PAGES = "https://m.sdkapi.example/openapiv2/";

    @Override
    public void register(PlatformServer server) {
        server.route("/openapiv2/game-geturl.html", r -> {
            Map<String, String> user = byState(server, r.param("state"));
            String type = String.valueOf(r.param("type"));
            if (user == null) {
                return PlatformServer.Answer.json(606, "login expired, please log in again", null);
            }
            if (!type.equals("complaint") && !type.equals("complaintAdd")) {
                return PlatformServer.Answer.json(400, "unknown type " + type, null);
            }
            return PlatformServer.Answer.json(new JSONObject().put("code", 200).put("message", "")
                    .put("title", type.equals("complaint") ? "Report" : "Feedback")
                    .put("url", PAGES + type + ".html?uid=" + user.get("uid")));
        });
        server.route("/openapiv2/conf.html", r -> {
            Map<String, String> user = byState(server, r.param("state"));
            if (user == null || !"customer".equals(r.param("func"))) {
                return PlatformServer.Answer.json(400, "no such config", null);
            }
            return PlatformServer.Answer.json(new JSONObject().put("code", 200).put("message", "")
                    .put("customer", new JSONObject().put("enter_url", PAGES + "kf.html?uid=" + user.get("uid"))
                            .put("config", new JSONObject().put("title", "Service").put("navigation", 1)
                                    .put("orientation", "port").put("alternate_link", ""))));
        });
        server.route("/openapiv2/oauth-userSetting.html", r -> {
            Map<String, String> user = byState(server, r.param("state"));
            if (user == null) {
                return PlatformServer.Answer.json(606, "login expired, please log in again", null);
            }
            String idCard = user.get("idcard"), phone = user.get("phone");
            return PlatformServer.Answer.json(200, "", new JSONObject()
                    .put("idcard", idCard != null ? item("Real name", "Verified: " + idCard, "disable", "", "")
                            : item("Real name", "<font color='red'>Not verified</font>", "url", PAGES + "idcard.html", "Real name"))
                    .put("phone", phone != null ? item("Phone", phone, "toast", "", "").put("toast", "Bound to " + phone)
                            : item("Phone", "Not bound", "url", PAGES + "bind-phone.html", "Phone"))
                    .put("protocol", item("Terms", "", "url", PAGES + "terms.html", "Terms"))
                    .put("cancel", item("Cancel account", "", "url", PAGES + "cancel.html", "Cancel account")));
        });
        server.route("/openapiv2/oauth-userProfile.html", r -> {
            Map<String, String> user = byState(server, r.param("state"));
            return user == null ? PlatformServer.Answer.json(606, "login expired, please log in again", null)
                    : PlatformServer.Answer.json(200, "", new JSONObject().put("id", user.get("uid")).put("nick", user.get("nick")));
        });
    }

    private static JSONObject item(String label, String status, String action, String url, String title) throws Exception {
        return new JSONObject().put("label", label).put("status_label", status).put("action", action)
                .put("url", url).put("url_title", title);
    }

    private static Map<String, String> byState(PlatformServer server, String state) {
        return AccountEndpoints.byState(server, state);
    }
}
