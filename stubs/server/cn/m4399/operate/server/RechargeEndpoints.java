package cn.m4399.operate.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stands in for the platform's billing API: pay config with its channels, order creation, balance,
 * coupons, order submission and the two status queries. Orders are records("orders") by pay id
 * and stay unpaid until a test calls {@link #pay(PlatformServer, String)}; a user's coupons are
 * records("coupons") (uid, id, value, cost, expire_time, channels), used from the order's submission
 * until it is returned. Users are AccountEndpoints' (a "balance" field, else 0); one with three unpaid
 * orders answers a captcha (records("captchas"), its id in the cookie) first. A game's record may turn
 * virtual recharge on ("virtual_recharge_switch" 1, "virtual_recharge_url"); it is for the uids of
 * records("white_list").
 */
public class RechargeEndpoints implements PlatformServer.Endpoints {
    private final AtomicInteger serial = new AtomicInteger(1000);

    @Override
    public void register(final PlatformServer server) {
        server.route("/openapiv2/pay-config.html", r -> {
            Map<String, String> game = server.records("games").getOrDefault(String.valueOf(r.param("game_key")), Collections.emptyMap());
            return PlatformServer.Answer.json(new JSONObject()
                    .put("code", 200).put("message", "ok").put("result", new JSONObject())
                    .put("pay", new JSONObject()
                            .put("pay_order_lifetime", 48)
                            .put("game_union", "union-" + r.param("game_key"))
                            .put("customer_tel", "4000000000,1")
                            .put("virtual_recharge_switch", Integer.parseInt(game.getOrDefault("virtual_recharge_switch", "0")))
                            .put("virtual_recharge_url", game.get("virtual_recharge_url"))
                            .put("currency_name", "coins")
                            .put("currency_rate", 10)
                            .put("channels", new JSONArray()
                                    .put(channel("web", "web", "Bank card", "77"))
                                    .put(channel("wechat", "wechat", "WeChat", "55")))));
        });
        server.route("/openapiv2/pay-order.html", r -> {
            if (uid(server, r) == null) {
                return PlatformServer.Answer.json(606, "login expired", null);
            }
            return PlatformServer.Answer.json(200, "ok", new JSONObject().put("order_no", "N" + serial.incrementAndGet()));
        });
        server.route("/openapiv2/pay-balance.html", r -> PlatformServer.Answer.json(200, "ok", new JSONObject().put("balance", Double.valueOf(
                server.records("users").getOrDefault(String.valueOf(uid(server, r)), Collections.emptyMap()).getOrDefault("balance", "0")))));
        server.route("/openapiv2/pay-coupons.html", r -> {
            JSONArray coupons = new JSONArray();
            String uid = uid(server, r);
            for (Map<String, String> c : server.records("coupons").values()) {
                if (c.get("uid").equals(uid) && !"1".equals(c.get("used"))) {
                    coupons.put(new JSONObject(c));
                }
            }
            return PlatformServer.Answer.json(200, "ok", coupons);
        });
        // The coupon offered (records("coupon_offers") by uid: a coupon's fields, type, headline,
        // quota, condition, period) after the user's paid order pid; received, it becomes the user's.
        server.route("/openapiv2/pay-couponOffer.html", r -> {
            Map<String, String> order = server.records("orders").get(String.valueOf(r.param("pid")));
            Map<String, String> offer = server.records("coupon_offers").get(String.valueOf(uid(server, r)));
            boolean paid = order != null && order.get("uid").equals(uid(server, r)) && "1".equals(order.get("paid"));
            return PlatformServer.Answer.json(200, "ok", paid && offer != null ? new JSONObject(offer) : null);
        });
        server.route("/openapiv2/pay-couponReceive.html", r -> {
            String uid = uid(server, r);
            Map<String, String> offer = server.records("coupon_offers").get(String.valueOf(uid));
            if (offer == null || !offer.get("id").equals(r.param("id"))) {
                return PlatformServer.Answer.json(404, "no such coupon", null);
            }
            server.records("coupon_offers").remove(uid);
            offer.put("uid", uid);
            server.records("coupons").put(offer.get("id"), offer);
            return PlatformServer.Answer.json(200, "received", null);
        });
        server.route("/openapiv2/pay-couponReturn.html", r -> {
            Map<String, String> coupon = server.records("coupons").get(String.valueOf(r.param("coupon_id")));
            if (coupon != null && coupon.get("uid").equals(uid(server, r))) {
                coupon.remove("used");
            }
            return PlatformServer.Answer.json(200, "ok", null);
        });
        server.route("/openapiv2/pay-virtualRecharge.html", r -> PlatformServer.Answer.json(new JSONObject().put("code", 200)
                .put("result", new JSONObject()).put("is_white", server.records("white_list").containsKey(String.valueOf(uid(server, r))) ? 1 : 0)));
        server.route("/sdk_pay_notify.php", r -> notify(server, r));
        // A member's notice (records("vip_notices") by uid: title, content, button) until it is read.
        server.route("/openapiv2/boxVip-notice.html", r -> {
            Map<String, String> notice = server.records("vip_notices").get(String.valueOf(uid(server, r)));
            return notice == null || "1".equals(notice.get("read")) ? PlatformServer.Answer.json(404, "no notice", null)
                    : PlatformServer.Answer.json(200, "ok", new JSONObject().put("title", notice.get("title"))
                    .put("content", notice.get("content")).put("button", new JSONObject().put("name", notice.get("button"))));
        });
        // A member's VIP coupons (records("vip_coupons") by uid: name, quota, desc, icon_type, icon_title).
        server.route("/openapiv2/boxVip-coupon.html", r -> {
            Map<String, String> coupon = server.records("vip_coupons").get(String.valueOf(uid(server, r)));
            return PlatformServer.Answer.json(200, "ok", coupon == null ? new JSONArray() : new JSONArray().put(new JSONObject(coupon)));
        });
        server.route("/openapiv2/boxVip-read.html", r -> {
            Map<String, String> notice = server.records("vip_notices").get(String.valueOf(uid(server, r)));
            if (notice != null) {
                notice.put("read", "1");
            }
            return PlatformServer.Answer.json(200, "ok", null);
        });
        server.route("/v3/netpay/ministat", r -> {
            Map<String, String> order = server.records("orders").get(String.valueOf(r.param("porder")));
            return PlatformServer.Answer.text(200, order != null && "1".equals(order.get("paid")) ? "1" : "0");
        });
    }

    /** Marks the order with that pay id paid. */
    public static void pay(PlatformServer server, String pid) {
        // In this stub an order becomes paid only through this call, and no payment is taken,
        // unlike the platform, where paying the order is what marks it paid.
        server.records("orders").get(pid).put("paid", "1");
    }

    private static JSONObject channel(String id, String type, String name, String code) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("name", name)
                .put("desc", name + " payment").put("code", code).put("timeout", 3);
    }

    private static String uid(PlatformServer server, PlatformServer.Request r) {
        for (Map.Entry<String, Map<String, String>> user : server.records("users").entrySet()) {
            if (r.param("state") != null && r.param("state").equals(user.getValue().get("state"))) {
                return user.getKey();
            }
        }
        return null;
    }

    private PlatformServer.Answer notify(PlatformServer server, PlatformServer.Request r) throws Exception {
        String ac = String.valueOf(r.param("ac"));
        if (ac.equals("display")) {
            Map<String, String> order = server.records("orders").get(String.valueOf(r.param("porder")));
            if (order == null) {
                return PlatformServer.Answer.json(new JSONObject().put("stat", "error").put("msg", "no such order"));
            }
            boolean paid = "1".equals(order.get("paid"));
            return PlatformServer.Answer.json(new JSONObject().put("stat", "success")
                    .put("upstat", paid ? 1 : 0).put("order_stat", paid ? "1" : "0"));
        }
        if (ac.equals("captcha")) {
            String id = "c" + serial.incrementAndGet();
            String code = String.valueOf(1000 + serial.get() % 9000);
            server.records("captchas").put(id, new ConcurrentHashMap<>(Collections.singletonMap("code", code)));
            return new PlatformServer.Answer(200, "image/png", picture(code)).header("Set-Cookie", "captcha=" + id);
        }
        if (ac.equals("checkcap")) {
            Map<String, String> captcha = server.records("captchas").get(String.valueOf(r.headers.get("cookie")).replace("captcha=", ""));
            Map<String, String> user = server.records("users").get(String.valueOf(r.param("uid")));
            if (captcha == null || user == null || !captcha.get("code").equals(r.param("captcha"))) {
                return PlatformServer.Answer.json(new JSONObject().put("stat", "error").put("msg", "wrong code"));
            }
            user.put("captcha_passed", "1");
            return PlatformServer.Answer.json(new JSONObject().put("stat", "success"));
        }
        Map<String, String> user = server.records("users").get(String.valueOf(r.param("uid")));
        if (user == null || user.get("state") == null) {
            return PlatformServer.Answer.json(new JSONObject().put("stat", "error").put("msg", "login expired"));
        }
        // A virtual recharge (the game's virtual_recharge_url) is done at once for white-listed uids.
        if (ac.equals("department")) {
            return PlatformServer.Answer.json(server.records("white_list").containsKey(String.valueOf(r.param("uid")))
                    ? new JSONObject().put("stat", "bz_success") : new JSONObject().put("stat", "error").put("msg", "not white-listed"));
        }
        // Minors and guests (AntiEndpoints' records("anti") kind) get the anti-addiction answer.
        Map<String, String> anti = server.records("anti").get(String.valueOf(r.param("uid")));
        String kind = anti == null ? "" : String.valueOf(anti.get("kind"));
        if (kind.equals("minor") || kind.equals("guest")) {
            return PlatformServer.Answer.json(new JSONObject().put("stat", kind.equals("minor") ? "idcard_less_18" : "idcard_none")
                    .put("msg", "payments are limited").put("data", new JSONObject().put("tips", "at most 50 yuan a time")
                            .put("one_limit_money", "50").put("month_limit_money", "200").put("button_num", 1)));
        }
        for (Map<String, String> order : server.records("orders").values()) {
            if (order.get("uid").equals(r.param("uid")) && order.get("mark").equals(r.param("mark")) && "1".equals(order.get("paid"))) {
                return PlatformServer.Answer.json(new JSONObject().put("stat", "mark_repeat").put("msg", "this mark is paid already"));
            }
        }
        // Three unpaid orders or more: the user proves to be a person before the next one.
        int unpaid = 0;
        for (Map<String, String> order : server.records("orders").values()) {
            unpaid += order.get("uid").equals(r.param("uid")) && !"1".equals(order.get("paid")) ? 1 : 0;
        }
        if (unpaid >= 3 && user.remove("captcha_passed") == null) {
            return PlatformServer.Answer.json(new JSONObject().put("stat", "request_unusual"));
        }
        String pid = "P" + serial.incrementAndGet();
        Map<String, String> order = new ConcurrentHashMap<>(r.params);
        order.put("paid", "0");
        server.records("orders").put(pid, order);
        // The order's coupon is used until the order is paid or the coupon returned.
        Map<String, String> coupon = server.records("coupons").get(String.valueOf(order.get("coupon_id")));
        if (coupon != null) {
            coupon.put("used", "1");
        }
        String url = "55".equals(r.param("pay_type")) ? "weixin://wxpay/bizpayurl?pr=" + pid
                : server.url() + "/pay/page?pid=" + pid;
        return PlatformServer.Answer.json(new JSONObject().put("stat", "success").put("pid", pid)
                .put("url", url).put("base_url", server.url() + "/pay/"));
    }

    /** The code as a picture: each digit a column of four cells, dark for its set bits. */
    private static byte[] picture(String code) throws Exception {
        BufferedImage image = new BufferedImage(8 * code.length(), 32, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < code.length(); i++) {
            for (int y = 0; y < 32; y++) {
                int bit = ((code.charAt(i) - '0') >> (y / 8)) & 1;
                for (int x = 0; x < 8; x++) {
                    image.setRGB(8 * i + x, y, bit == 1 ? 0x202020 : 0xF0F0F0);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
