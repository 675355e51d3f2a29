package cn.m4399.operate.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The platform's init endpoints: game config, upgrade check and package, app heartbeat and
 * abnormal-session check, launch report, exclusive-code redemption. Games are records of kind
 * "games" keyed by game key: "config" (the config's JSON); when a version is published
 * "version_code", "version_name", "description", "compel"; "upgrade" = "closed" or "denied" to
 * refuse upgrade checks. Codes ("codes", by code) have a "type" (gift, activity) and, once used,
 * "used_by"; the abnormal-session notices ("abnormal", by login state) a "content".
 */
public class InitEndpoints implements PlatformServer.Endpoints {
    static final String APK_PATH = "/openapiv2/sdk-apk.html";

    /** A game with the default config: upgrade check on, maintenance off. */
    public static JSONObject addGame(PlatformServer server, String gameKey) {
        try {
            JSONObject config = new JSONObject()
                    .put("maintain", new JSONObject().put("enabled", false))
                    .put("update", new JSONObject().put("enabled", true))
                    .put("pay", new JSONObject().put("enabled", true))
                    .put("statistics", new JSONObject().put("url", "https://m.4399api.com/openapiv2/sdk-statistics.html").put("interval", 60))
                    .put("protect", new JSONObject().put("kick_check_enabled", true).put("every_time", 60))
                    .put("app", new JSONObject().put("client_id", "client-" + gameKey).put("name", "Game " + gameKey))
                    .put("game_info", new JSONObject().put("game_id", Math.abs(gameKey.hashCode() % 100000)))
                    .put("anti", new JSONObject().put("sign_key", AntiEndpoints.SIGN_KEY).put("sign_required", true).put("heartbeat_interval", 60))
                    .put("exclusive", new JSONObject().put("state", 1).put("message", "activated"));
            setConfig(server, gameKey, config);
            return config;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setConfig(PlatformServer server, String gameKey, JSONObject config) {
        Map<String, String> game = server.records("games").computeIfAbsent(gameKey, k -> new HashMap<>());
        game.put("config", config.toString());
    }

    /** Publishes a new version of the game: the upgrade check offers it to older versions. */
    public static void publish(PlatformServer server, String gameKey, int versionCode, String versionName, boolean compel) {
        Map<String, String> game = server.records("games").computeIfAbsent(gameKey, k -> new HashMap<>());
        game.put("version_code", String.valueOf(versionCode));
        game.put("version_name", versionName);
        game.put("description", "What's new in " + versionName);
        game.put("compel", String.valueOf(compel));
    }

    /** The package's bytes, made from the game and version. */
    public static byte[] apk(String gameKey, String versionCode) {
        // These bytes are lines of plain text, and the package route serves them as
        // application/vnd.android.package-archive, although a real Android package is a ZIP
        // archive.
        StringBuilder body = new StringBuilder();
        for (int i = 0; body.length() < 20000; i++) {
            body.append("APK ").append(gameKey).append(' ').append(versionCode).append(' ').append(i).append('\n');
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void register(PlatformServer server) {
        server.route("/openapiv2/sdk-config.html", r -> {
            Map<String, String> game = server.records("games").get(String.valueOf(r.param("game_key")));
            if (game == null || game.get("config") == null) {
                return PlatformServer.Answer.json(404, "unknown game: " + r.param("game_key"), null);
            }
            return PlatformServer.Answer.json(200, "ok", new JSONObject(game.get("config")));
        });
        server.route("/openapiv2/sdk-upgrade.html", r -> {
            String gameKey = String.valueOf(r.param("game_key"));
            Map<String, String> game = server.records("games").get(gameKey);
            if (game == null) {
                return PlatformServer.Answer.json(610, "unknown game: " + gameKey, null);
            }
            if ("closed".equals(game.get("upgrade"))) {
                return PlatformServer.Answer.json(610, "upgrades are closed for this game", null);
            }
            if ("denied".equals(game.get("upgrade"))) {
                return PlatformServer.Answer.json(403, "upgrade check denied", null);
            }
            if (game.get("version_code") == null) {
                return PlatformServer.Answer.json(10501, "no version published", null);
            }
            int latest = Integer.parseInt(game.get("version_code"));
            int current = Integer.parseInt(r.param("version_code"));
            JSONObject result = new JSONObject().put("update", latest > current);
            if (latest > current) {
                result.put("version_code", latest)
                        .put("version_name", game.get("version_name"))
                        .put("description", game.get("description"))
                        .put("compel", Boolean.parseBoolean(game.get("compel")))
                        .put("apk_url", "https://m.4399api.com" + APK_PATH + "?game_key=" + gameKey + "&version=" + latest)
                        .put("apk_size", apk(gameKey, String.valueOf(latest)).length);
            }
            return PlatformServer.Answer.json(200, "ok", result);
        });
        server.route(APK_PATH, r -> {
            if (!server.records("games").containsKey(String.valueOf(r.param("game_key")))) {
                return PlatformServer.Answer.text(404, "no such package");
            }
            return new PlatformServer.Answer(200, "application/vnd.android.package-archive", apk(r.param("game_key"), r.param("version")));
        });
        server.route("/openapiv2/sdk-statistics.html", r -> {
            count(server, "app_states", r.param("action"));
            return PlatformServer.Answer.json(200, "ok", null);
        });
        server.route("/openapiv2/oauth-abnormalCheck.html", r -> {
            Map<String, String> abnormal = server.records("abnormal").get(String.valueOf(r.param("state")));
            if (abnormal == null) {
                return PlatformServer.Answer.json(200, "ok", null);
            }
            JSONObject json = new JSONObject().put("code", 105).put("message", "abnormal")
                    .put("content", abnormal.get("content")).put("time", 5);
            return PlatformServer.Answer.json(json);
        });
        server.route("/openapiv2/sdk-launch.html", r -> {
            count(server, "launches", "launch");
            return PlatformServer.Answer.json(200, "ok", null);
        });
        server.route("/openapiv2/exclusive-useCode.html", r -> {
            Map<String, String> code = server.records("codes").get(String.valueOf(r.param("code")));
            if (code == null || !code.get("type").equals(r.param("type"))) {
                return PlatformServer.Answer.json(404, "no such code", null);
            }
            if (code.containsKey("used_by")) {
                return PlatformServer.Answer.json(409, "code already used", null);
            }
            code.put("used_by", r.param("uid"));
            return PlatformServer.Answer.json(200, "ok", null);
        });
    }

    private static void count(PlatformServer server, String kind, String key) {
        Map<String, String> counts = server.records(kind).computeIfAbsent(key, k -> new HashMap<>());
        counts.merge("count", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
    }
}
