package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server config, filled by OperateSession.loadConfig.
 */
public class ConfigModel {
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
    public GameBoxRoute gamebox = new GameBoxRoute();
    public Login login = new Login();
    public LoginOrientation loginOrientation = new LoginOrientation();
    public PopLogoStyle popLogoStyle = new PopLogoStyle();
    public Switched switched = new Switched();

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
}
