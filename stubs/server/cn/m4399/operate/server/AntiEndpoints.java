package cn.m4399.operate.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The anti helper's endpoints: the one-key login (carrier token exchange and its page's buttons),
 * the anti-addiction heartbeat (answers signed as HeartbeatManager checks them), the guest
 * real-name submit. Anti-addiction state is kept per uid in records("anti"): kind (adult, minor,
 * guest), remaining (a minor's seconds left today), token (the last one handed out).
 */
public class AntiEndpoints implements PlatformServer.Endpoints {
    /** The config's anti.sign_key: heartbeat answers are signed with it. */
    public static final String SIGN_KEY = "anti-sign-key";
    static final int INTERVAL = 60;

    @Override
    public void register(PlatformServer server) {
        server.route("/openapiv2/oauth-oneKeyEnter.html", r -> isEmpty(r.param("device"))
                ? PlatformServer.Answer.json(201, "no device", null)
                : PlatformServer.Answer.json(200, "", new JSONObject().put("buttons", new JSONArray()
                .put(new JSONObject().put("name", "短信验证码登录").put("url", "sms"))
                .put(new JSONObject().put("name", "账号密码登录").put("url", "account")))));
        server.route("/openapiv2/oauth-oneKeyLogin.html", r -> oneKeyLogin(server, r));
        server.route("/online/heartbeat", r -> heartbeat(server, r));
        server.route("/openapiv2/anti-realname.html", r -> realName(server, r));
    }

    /**
     * The carrier access code is base64url("mobile|appId|expiresAt") + "." + md5(that + appId); appId is
     * the client id (China Unicom) or the package name (China Telecom, its SDK has no init).
     */
    private static PlatformServer.Answer oneKeyLogin(PlatformServer server, PlatformServer.Request r) throws Exception {
        String token = String.valueOf(r.param("accessToken"));
        String clientId = r.param("clientId");
        String appId = "Telecom".equals(r.param("operator")) ? r.param("packageName") : clientId;
        if (!md5(token + clientId + r.param("packageName") + r.param("username")).equals(r.param("sign"))) {
            return PlatformServer.Answer.json(403, "sign error", null);
        }
        int dot = token.indexOf('.');
        String payload = dot < 0 ? "" : token.substring(0, dot);
        String[] parts = new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8).split("\\|");
        if (dot < 0 || parts.length != 3 || !md5(payload + appId).equals(token.substring(dot + 1))
                || !parts[1].equals(appId) || Long.parseLong(parts[2]) < System.currentTimeMillis()) {
            return PlatformServer.Answer.json(401, "invalid carrier token", null);
        }
        String mobile = parts[0];
        String uid = String.valueOf(100000000L + Long.parseLong(mobile.substring(3)));
        Map<String, String> user = server.records("users").computeIfAbsent(uid, k -> new HashMap<>());
        user.put("uid", uid);
        user.put("username", mobile);
        user.put("nick", mobile.substring(0, 3) + "****" + mobile.substring(7));
        user.put("state", md5(uid + System.nanoTime()));
        return PlatformServer.Answer.json(new JSONObject().put("code", 200).put("message", "ok")
                .put("uid", uid).put("username", mobile).put("nick", user.get("nick")).put("state", user.get("state"))
                .put("access_token", "at-" + user.get("state")).put("greeting", "Welcome, " + user.get("nick")));
    }

    private static PlatformServer.Answer heartbeat(PlatformServer server, PlatformServer.Request r) throws Exception {
        String uid = r.param("uid");
        Map<String, String> state = server.records("anti").computeIfAbsent(String.valueOf(uid), k -> new HashMap<>());
        String kind = state.getOrDefault("kind", "adult");
        String sent = r.param("token");
        JSONObject answer = new JSONObject();
        if (!isEmpty(sent) && !sent.equals(state.get("token"))) {
            return signed(answer.put("code", 402).put("message", "token expired"));
        }
        state.put("token", md5(uid + System.nanoTime()));
        JSONObject result = new JSONObject().put("token", state.get("token")).put("interval", INTERVAL);
        answer.put("message", "ok").put("result", result);
        if ("guest".equals(kind)) {
            return signed(answer.put("code", 201).put("result", result.put("auth_dialog", guestDialog())));
        }
        if (!"minor".equals(kind)) {
            return signed(answer.put("code", 100));
        }
        long remaining = Long.parseLong(state.getOrDefault("remaining", "3600")) - parseLong(r.param("duration"));
        state.put("remaining", String.valueOf(remaining));
        JSONObject limit = new JSONObject().put("title", "防沉迷提示")
                .put("content", "您今日的游戏时间已用完，请注意休息")
                .put("positive", button("退出游戏", "exit_game", ""))
                .put("negative", button("关闭游戏", "kill_process", ""));
        if (remaining <= 0) {
            return signed(answer.put("code", 201).put("result", result.put("dialog", limit)));
        }
        if (remaining <= 60) {
            return signed(answer.put("code", 201).put("result", result
                    .put("tip", new JSONObject().put("message", "游戏时间即将用完").put("timeout", remaining).put("next_key", "limit"))
                    .put("extras", new JSONObject().put("limit", limit.put("type", "aga")))));
        }
        if (remaining <= 600) {
            return signed(answer.put("code", 201).put("result", result.put("bubble", new JSONObject()
                    .put("content", "今日游戏时间还剩" + (remaining / 60) + "分钟")
                    .put("button", button("知道了", "close", "")))));
        }
        return signed(answer.put("code", 200));
    }

    private static JSONObject guestDialog() throws Exception {
        return new JSONObject().put("title", "实名认证").put("warn_tip", "根据国家规定，游客需完成实名认证")
                .put("warn_icon", 1).put("name_label", "姓名").put("identify_label", "身份证号")
                .put("name_hint", "请输入真实姓名").put("identify_hint", "请输入身份证号")
                .put("tip", "信息仅用于实名认证").put("commit_button", button("提交", "", ""))
                .put("close_button", button("", "", "")).put("destroy_tip", button("", "", ""))
                .put("account_button", button("切换账号", "switch_account", "").put("visible", true))
                .put("foreign_link", new JSONObject()).put("uc_link", new JSONObject());
    }

    private static JSONObject button(String text, String action, String nextKey) throws Exception {
        return new JSONObject().put("text", text).put("action", action).put("next_key", nextKey);
    }

    /** The body with "sign":md5(body without sign + SIGN_KEY) as its last member. */
    static PlatformServer.Answer signed(JSONObject answer) {
        String body = answer.toString();
        String sign = md5(body + SIGN_KEY);
        body = body.substring(0, body.length() - 1) + ",\"sign\":\"" + sign + "\"}";
        return new PlatformServer.Answer(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** GB 11643 id number: 17 digits, a check character, a birth date; 18 or older is an adult. */
    private static PlatformServer.Answer realName(PlatformServer server, PlatformServer.Request r) {
        String id = String.valueOf(r.param("id_card")).toUpperCase();
        String name = r.param("name");
        if (isEmpty(name) || name.length() < 2 || !id.matches("\\d{17}[\\dX]")) {
            return PlatformServer.Answer.json(201, "请填写正确的姓名和身份证号", null);
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return PlatformServer.Answer.json(201, "身份证号码有误", null);
        }
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        String adultDay = String.format("%tY%<tm%<td", adult);
        server.records("anti").computeIfAbsent(String.valueOf(r.param("uid")), k -> new HashMap<>())
                .put("kind", id.substring(6, 14).compareTo(adultDay) <= 0 ? "adult" : "minor");
        return PlatformServer.Answer.json(200, "实名认证成功", null);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
