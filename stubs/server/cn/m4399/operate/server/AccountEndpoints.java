package cn.m4399.operate.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The account endpoints: login (oauth with a login state or a live login's token, the web login
 * page and its oauth callback, the game box's refresh token), logout, the login labels, the terms
 * notice, the notices after login, the login check, bind phone and its state. Users are records("users") by uid:
 * username, password, nick, phone, idcard (the login answer gives both), state (the login state
 * handed out last), "states" (earlier ones still live, till their logout), "refused" (the login
 * check refuses with this message), and "check" = "verify" (a web or game-box login
 * asks for the code in "captcha") or "sync" (it answers with the synced account to confirm). Labels
 * (records("labels") by key) hold their "result" and the fields answered beside it (the VIP
 * notice's "cycle"); notices (records("notices") by id) a title, content and "closed_by" (uids);
 * a game (records("games"), InitEndpoints) "login" = "closed".
 */
public class AccountEndpoints implements PlatformServer.Endpoints {
    public static final String LOGIN_PAGE = "https://m.sdk-api.example/openapi/login.html";
    static final String CALLBACK = "https://api.sdk.example/openapi/oauth-callback.html";

    public static Map<String, String> addUser(PlatformServer server, String uid, String username, String password) {
        Map<String, String> user = server.records("users").computeIfAbsent(uid, k -> new HashMap<>());
        user.put("uid", uid);
        user.put("username", username);
        user.put("password", password);
        user.put("nick", "Nick " + username);
        return user;
    }

    /** A login the game box app made for uid: the refresh token it hands to the game. */
    public static String gameBoxToken(PlatformServer server, String uid) {
        String token = UUID.randomUUID().toString();
        server.records("refresh_tokens").computeIfAbsent(token, k -> new HashMap<>()).put("uid", uid);
        return token;
    }

    public static void setLabel(PlatformServer server, String key, JSONObject result) {
        server.records("labels").computeIfAbsent(key, k -> new HashMap<>()).put("result", result.toString());
    }

    @Override
    public void register(PlatformServer server) {
        server.route("/openapiv2/label-index.html", r -> {
            Map<String, String> label = server.records("labels").get(String.valueOf(r.param("key")));
            if (label == null) {
                return answer(json(404, "no label", null));
            }
            JSONObject body = json(200, "", label.containsKey("result") ? new JSONObject(label.get("result")) : null);
            for (Map.Entry<String, String> field : label.entrySet()) {
                if (!field.getKey().equals("result")) {
                    body.put(field.getKey(), field.getValue());
                }
            }
            return answer(body);
        });
        server.route("/openapiv2/oauth.html", r -> {
            Map<String, String> game = server.records("games").get(gameKey(r));
            if (game != null && "closed".equals(game.get("login"))) {
                return answer(json(403, "login is closed for this game", null));
            }
            String token = r.param("token");
            Map<String, String> user = byState(server, token != null ? token : r.param("state"));
            if (user == null) {
                return answer(json(607, "please log in", null).put("login_url", LOGIN_PAGE).put("login_url_backup", LOGIN_PAGE + "?backup=1")
                        .put("login_url_phone", LOGIN_PAGE + "?phone=1").put("login_url_backup_phone", LOGIN_PAGE + "?phone=1&backup=1"));
            }
            if (token != null && user.get("state") != null) {
                // A login with a live login's token is a new login: a fresh state; the other stays live till its logout.
                user.put("states", user.getOrDefault("states", "") + " " + user.remove("state"));
            }
            return login(user, json(100, "ok", null));
        });
        server.route("/openapi/login.html", r -> {
            Map<String, String> user = byName(server, r.param("username"));
            if (user == null || !user.get("password").equals(r.param("password"))) {
                String error = r.param("username") == null ? "" : "<p>wrong username or password</p>";
                return new PlatformServer.Answer(200, "text/html; charset=utf-8", ("<html><body>" + error
                        + "<form method='post'><input name='username'><input name='password'></form></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            }
            String code = UUID.randomUUID().toString();
            server.records("codes").computeIfAbsent(code, k -> new HashMap<>()).put("uid", user.get("uid"));
            return new PlatformServer.Answer(302, "text/plain", new byte[0]).header("Location", CALLBACK + "?code=" + code);
        });
        server.route("/openapi/oauth-callback.html", r -> verifiedLogin(server, r, "codes", r.param("code")));
        server.route("/openapiv2/oauth-getinfobyrefresh.html", r -> verifiedLogin(server, r, "refresh_tokens", r.param("refresh_token")));
        server.route("/openapiv2/oauth-out.html", r -> {
            String state = r.param("state");
            Map<String, String> user = byState(server, state);
            if (user != null) {
                user.remove("state", state);
                user.computeIfPresent("states", (k, v) -> (v + " ").replace(" " + state + " ", " ").trim());
            }
            return answer(json(200, "ok", null));
        });
        server.route("/openapiv2/protocol-notice.html", r -> {
            Map<String, String> game = server.records("games").get(gameKey(r));
            String current = game == null ? "" : new JSONObject(game.get("config")).optString("protocol_id");
            if (current.isEmpty() || current.equals(r.param("protocol"))) {
                return answer(json(10605, "no new terms", null));
            }
            return answer(json(200, "", new JSONObject().put("title", "Terms " + current).put("content", "The terms have changed")
                    .put("buttons", new JSONArray().put(new JSONObject().put("name", "Disagree").put("func", "cancel"))
                            .put(new JSONObject().put("name", "Agree").put("func", "ok")))));
        });
        server.route("/openapiv2/complaint-notice.html", r -> {
            Map<String, String> user = byState(server, r.param("state"));
            for (Map.Entry<String, Map<String, String>> e : server.records("notices").entrySet()) {
                if (user != null && !("," + e.getValue().get("closed_by") + ",").contains("," + user.get("uid") + ",")) {
                    return answer(json(200, "", new JSONObject().put("id", Integer.parseInt(e.getKey()))
                            .put("title", e.getValue().get("title")).put("content", e.getValue().get("content"))));
                }
            }
            return answer(json(10605, "no notice", null));
        });
        server.route("/openapiv2/complaint-closeNotice.html", r -> {
            Map<String, String> user = byState(server, r.param("state"));
            Map<String, String> notice = server.records("notices").get(String.valueOf(r.param("nid")));
            if (user == null || notice == null) {
                return answer(json(404, "no such notice", null));
            }
            notice.put("closed_by", notice.get("closed_by") + "," + user.get("uid"));
            return answer(json(200, "ok", null));
        });
        server.route("/openapiv2/oauth-geturl.html", r -> {
            Map<String, String> user = byState(server, r.param("state"));
            if (user == null) {
                return answer(json(606, "login expired, please log in again", null));
            }
            if (user.get("phone") != null && "SAFE_BIND_PHONE".equals(r.param("type"))) {
                return answer(json(201, "phone already bound", null));
            }
            return answer(json(200, "", null).put("url", "https://m.api.example/openapiv2/bind-phone.html?type=" + r.param("type")));
        });
        server.route("/openapiv2/oauth-loginCheck.html", r -> {
            Map<String, String> user = byState(server, r.param("state"));
            return answer(user != null && user.get("refused") != null ? json(403, user.get("refused"), null) : json(200, "ok", null));
        });
        server.route("/openapiv2/oauth-userInfoCheck.html", r -> {
            Map<String, String> user = byState(server, r.param("state"));
            return answer(user == null ? json(606, "login expired, please log in again", null)
                    : json(200, "", null).put("bind_phone", user.get("phone") == null ? "0" : "1"));
        });
    }

    /** A one-time login grant (web callback code or game-box refresh token): verified, then a login. */
    private static PlatformServer.Answer verifiedLogin(PlatformServer server, PlatformServer.Request r, String kind, String grant) throws Exception {
        Map<String, String> granted = grant == null ? null : server.records(kind).get(grant);
        Map<String, String> user = granted == null ? null : server.records("users").get(granted.get("uid"));
        if (user == null) {
            return answer(json(401, "invalid grant", null));
        }
        if ("verify".equals(user.get("check")) && !user.get("captcha").equals(r.param("captcha"))) {
            return answer(json(103, "Enter the code sent to your phone", null));
        }
        server.records(kind).remove(grant);
        if ("sync".equals(user.get("check"))) {
            user.put("state", UUID.randomUUID().toString().replace("-", ""));
            return answer(json(102, "synced account", null).put("user", userJson(user)).put("config", new JSONObject()
                    .put("title", "Your account").put("content", "This game now uses your account")
                    .put("account", user.get("username")).put("nickname", user.get("nick"))
                    .put("btn_ok", new JSONObject().put("name", "Continue"))));
        }
        return login(user, json(100, "ok", null));
    }

    private static PlatformServer.Answer login(Map<String, String> user, JSONObject answer) throws Exception {
        if (user.get("state") == null) {
            user.put("state", UUID.randomUUID().toString().replace("-", ""));
        }
        JSONObject u = userJson(user);
        for (java.util.Iterator<String> keys = u.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, u.get(key));
        }
        return PlatformServer.Answer.json(answer);
    }

    private static JSONObject userJson(Map<String, String> user) throws Exception {
        return new JSONObject().put("uid", user.get("uid")).put("username", user.get("username")).put("nick", user.get("nick"))
                .put("state", user.get("state")).put("access_token", "at-" + user.get("state"))
                .put("greeting", "Welcome back, " + user.get("nick")).put("phone", user.getOrDefault("phone", ""))
                .put("idcard_status", user.get("idcard") != null ? 1 : 0).put("verify_status", user.get("idcard") != null ? 1 : 0)
                .put("idcard_editable", user.get("idcard") != null ? 0 : 1);
    }

    private static PlatformServer.Answer answer(JSONObject json) {
        return PlatformServer.Answer.json(json);
    }

    private static JSONObject json(int code, String message, Object result) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("message", message);
        return result == null ? json : json.put("result", result);
    }

    /** The user with this live login state: the latest ("state") or an earlier one still live ("states"). */
    static Map<String, String> byState(PlatformServer server, String state) {
        Map<String, String> user = find(server, "state", state);
        for (Map<String, String> u : server.records("users").values()) {
            if (user == null && state != null && !state.isEmpty() && (" " + u.get("states") + " ").contains(" " + state + " ")) {
                user = u;
            }
        }
        return user;
    }

    private static Map<String, String> byName(PlatformServer server, String username) {
        return find(server, "username", username);
    }

    private static Map<String, String> find(PlatformServer server, String key, String value) {
        for (Map<String, String> user : server.records("users").values()) {
            if (value != null && !value.isEmpty() && value.equals(user.get(key))) {
                return user;
            }
        }
        return null;
    }

    private static String gameKey(PlatformServer.Request r) {
        try {
            return new JSONObject(String.valueOf(r.param("device"))).optString("GAME_KEY");
        } catch (Exception e) {
            return "";
        }
    }
}
