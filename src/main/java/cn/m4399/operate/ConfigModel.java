/*
 * Holds the server config as public field groups, with one small holder class per section. As a
 * ResponseHandler, it accepts a reply only when its "code" is 200 and it has a "result" object.
 * parse then copies each section of that result into the matching holder. A missing section is
 * read as an empty object, so its fields take the opt* defaults (false, 0, empty string) or the
 * explicit defaults given for the two intervals. All holder objects are created up front, but
 * their strings stay null until a parse, and gameInfo.team stays null unless the reply has a team.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseHandler;

/**
 * The server config, filled by OperateSession.loadConfig.
 */
public class ConfigModel implements ResponseHandler {
    public MaintainConfig maintain = new MaintainConfig();
    public Switch update = new Switch();
    public Switch pay = new Switch();
    public Statistics statistics = new Statistics();
    public ProtectConfig protect = new ProtectConfig();
    public App app = new App();
    public GameInfo gameInfo = new GameInfo();
    public Id client = new Id();
    public Id game = new Id();
    public Id protocol = new Id();
    public Anti anti = new Anti();
    public HealthConfig health = new HealthConfig();
    public CustomerConfig customer = new CustomerConfig();
    public Circle circle = new Circle();
    public Coupon coupon = new Coupon();
    public GameBox gameBox = new GameBox();
    /**
     * This is a separate holder from gameBox, although both are filled from the same "game_box"
     * section; this one gets the gift route and forum id.
     */
    public GameBoxRoute gamebox = new GameBoxRoute();
    public Login login = new Login();
    public LoginOrientation loginOrientation = new LoginOrientation();
    public PopLogoStyle popLogoStyle = new PopLogoStyle();
    public Switched switched = new Switched();
    public Exclusive exclusive = new Exclusive();

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Success is judged from the body alone: its "code" field must be 200 and "result" must be
        // an object.
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        // r is assumed to be present, since isSuccess checks for it; o is reused for each section
        // in turn.
        JSONObject r = json.optJSONObject("result"), o;
        o = section(r, "maintain");
        maintain.enabled = o.optBoolean("enabled");
        maintain.state = o.optBoolean("state");
        maintain.cancelable = o.optBoolean("cancelable");
        maintain.url = o.optString("url");
        maintain.title = o.optString("title");
        update.enabled = section(r, "update").optBoolean("enabled");
        pay.enabled = section(r, "pay").optBoolean("enabled");
        o = section(r, "statistics");
        statistics.url = o.optString("url");
        // The default of 60 applies both when the key is missing and when the whole section is
        // missing, because section() then supplies an empty object.
        statistics.interval = o.optInt("interval", 60);
        o = section(r, "protect");
        protect.kickCheckEnabled = o.optBoolean("kick_check_enabled");
        protect.everyTime = o.optInt("every_time", 60);
        o = section(r, "app");
        app.clientId = o.optString("client_id");
        app.name = o.optString("name");
        o = section(r, "game_info");
        gameInfo.gameId = o.optInt("game_id");
        gameInfo.circleId = o.optInt("circle_id");
        gameInfo.forumsId = o.optInt("forums_id");
        // team is created only when the key exists, so it stays null otherwise. A team set by an
        // earlier parse is kept if a later reply leaves the key out.
        if (o.has("team")) {
            gameInfo.team = new Id();
            gameInfo.team.id = o.optString("team");
        }
        // These three ids are read from the top level of result, not from the app or game_info
        // sections.
        client.id = r.optString("client_id");
        game.id = r.optString("game_id");
        protocol.id = r.optString("protocol_id");
        o = section(r, "anti");
        anti.heartbeatInterval = o.optInt("heartbeat_interval");
        anti.ptid = o.optString("ptid");
        anti.signKey = o.optString("sign_key");
        anti.signRequired = o.optBoolean("sign_required");
        o = section(r, "health");
        health.enabled = o.optBoolean("enabled");
        health.failTimes = o.optInt("fail_times");
        health.title = o.optString("title");
        health.content = o.optString("content");
        JSONArray buttons = o.optJSONArray("buttons");
        // The array is sized from the reply; for example, two entries give two buttons. A missing
        // array gives length 0, so the loop never reads the null buttons reference.
        health.buttons = new HealthConfig.ButtonEntity[buttons == null ? 0 : buttons.length()];
        for (int i = 0; i < health.buttons.length; i++) {
            health.buttons[i] = new HealthConfig.ButtonEntity();
            health.buttons[i].name = buttons.optJSONObject(i).optString("name");
            health.buttons[i].action = buttons.optJSONObject(i).optString("action");
        }
        o = section(r, "customer");
        customer.enabled = o.optBoolean("enabled");
        customer.switched = o.optBoolean("switched");
        customer.enterUrl = o.optString("enter_url");
        customer.url = o.optString("url");
        circle.circleId = section(r, "circle").optInt("circle_id");
        coupon.listUrl = section(r, "coupon").optString("list_url");
        // One section feeds two holders: required and preferred go to gameBox, and gift_route and
        // forum_id go to gamebox.
        o = section(r, "game_box");
        gameBox.required = o.optBoolean("required");
        gameBox.preferred = o.optBoolean("preferred");
        gamebox.giftRoute = o.optString("gift_route");
        gamebox.forumId = o.optInt("forum_id");
        login.restrictSwitch = section(r, "login").optBoolean("restrict_switch");
        loginOrientation.gameBoxUrl = section(r, "login_orientation").optString("game_box_url");
        o = section(r, "pop_logo_style");
        popLogoStyle.enabled = o.optBoolean("enabled");
        popLogoStyle.dismissOnLogin = o.optBoolean("dismiss_on_login");
        popLogoStyle.protocolUrl = o.optString("protocol_url");
        switched.gameName = section(r, "switched").optString("game_name");
        o = section(r, "exclusive");
        exclusive.state = o.optInt("state");
        exclusive.message = o.optString("message");
        exclusive.activityUrl = o.optString("activity_url");
        exclusive.activityEnabled = o.optBoolean("activity_enabled");
        exclusive.hasActivity = o.optBoolean("has_activity");
        exclusive.gameHubEnabled = o.optBoolean("game_hub_enabled");
        exclusive.giftEnabled = o.optBoolean("gift_enabled");
        exclusive.hasGift = o.optBoolean("has_gift");
    }

    /**
     * Returns an empty JSONObject for a missing or non-object key, so the chained opt* calls in
     * parse never run on null.
     */
    private static JSONObject section(JSONObject json, String key) {
        JSONObject o = json.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    /**
     * Shared by update and pay, each of which holds only an enabled flag.
     */
    public static class Switch {
        public boolean enabled;
    }

    public static class MaintainConfig {
        public boolean enabled, state, cancelable;
        public String url, title;
    }

    public static class Statistics {
        public String url;
        public int interval;
    }

    public static class ProtectConfig {
        public boolean kickCheckEnabled;
        public int everyTime;
    }

    public static class App {
        public String clientId, name;
    }

    public static class GameInfo {
        public int gameId, circleId, forumsId;
        public Id team;
    }

    /**
     * Used for the top-level client, game and protocol ids, and for the optional team in
     * game_info.
     */
    public static class Id {
        public String id;
    }

    public static class Anti {
        public int heartbeatInterval;
        public String ptid, signKey;
        public boolean signRequired;
    }

    public static class HealthConfig {
        public boolean enabled;
        public int failTimes;
        public String title, content;
        /**
         * Starts as an empty array, so a model that has not been parsed still gives a zero-length
         * array instead of null.
         */
        public ButtonEntity[] buttons = new ButtonEntity[0];

        public static class ButtonEntity {
            public String name, action;
        }
    }

    public static class CustomerConfig {
        public boolean enabled, switched;
        public String enterUrl, url;
    }

    public static class Circle {
        public int circleId;
    }

    public static class Coupon {
        public String listUrl;
    }

    public static class GameBox {
        public boolean required, preferred;
    }

    public static class GameBoxRoute {
        public String giftRoute;
        public int forumId;
    }

    public static class Login {
        public boolean restrictSwitch;
    }

    public static class LoginOrientation {
        public String gameBoxUrl;
    }

    public static class PopLogoStyle {
        public boolean enabled, dismissOnLogin;
        public String protocolUrl;
    }

    public static class Switched {
        public String gameName;
    }

    public static class Exclusive {
        public int state;
        public String message, activityUrl;
        public boolean activityEnabled, hasActivity, gameHubEnabled, giftEnabled, hasGift;
    }
}
