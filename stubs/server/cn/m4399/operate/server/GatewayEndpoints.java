package cn.m4399.operate.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The platform's gateway: form posts to one path, told apart by their "operationType" header and
 * carrying the game key in their "key" header. "query" answers whether the key is a registered
 * game's (records "games"); "load" answers the section of that game's config named by arg0.
 */
public class GatewayEndpoints implements PlatformServer.Endpoints {
    /**
     * The private half of the SDK's CryptoConstants.publicKey (PKCS#8, Base64): the stand-in
     * platform's key pair, since the platform's own can't be had.
     */
    public static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC/Cw49hts3i8+jVhjtAbo5SUgvdWDK7mDbTASeNrGl2jUoIx5i2lmnboPwrjHK/hSC2txkwWG5eL8W1fzdXSeakTk5Ld1xPswRBSpsY97GRYKUSwMS/RxMobizco5dmsfNKdnc+6TgllelxYk5QZCcIx5avEs7/230AodwyZrRjJ77bUbGTy2l8m4IIFEiBIzuRpP4jmCHE6m1ozNmUcw4Nbsahr4DeZT25v6J6a5Y3SMCsu0HECJujEuFm1W2y/TcXSAoohlLjIn2I4r9ofQFjUEtEFzbfx1QcCbAy+kG/6a68poCi+/ReLxuu7NlHq+Jv2t2ZO6OmxWYuDj3ZfGbAgMBAAECggEAEBxH5dBgNDL0yPq9vLQ57BLN+j0/yF00ix8XVJrwKDhakI6a8A3RzwN22kPBAd6jWYBIuFvGeJ7syRQ1RXBRoqs/KXSWCV1uVWZwyWsyoi3CcUGnegvLkyV1hKHTIk78gm9WZq2h8yk6gvRBj4kulLwxbHLB4BwOPaw+QmNTTFBrLT0J4q/eNV4TzQoxzQ0F7ym2frLotspZsDZbTsc+HXwb+LoujgyJQ+yVMfg8iDuutVv+Upk0khecwZMdqxBGBQyArE52rwY95LSNOKnv5Q7f+5QrLwxKjsw6Yi8zbaHMxyHr160LVRn4Z1SCAIKPEF9AbDo0ErhytutbcCPpQQKBgQD9ZptFNCwF/z3nBvGgzlaoy9ldiLso+fCrOru5y/oGc7PpYkESYfcCKRYZ5K1/b+M+8kk4rbyi9uo/AwZ+gQM0XOGQcLtziyK1U9ZkpZ45X6KE99q2FNJwTpSm9JV/7N96q9GDyTo2pmSyh35SGt85zFxN7Cbl70mqGMHaCpWSuQKBgQDBALUE213ZKERQoklcjUuNeZaEDTBxGINhjMBHZngIQCxl2JjVjlgs4HGq16CtIMxcM/xXF9HGteE43IL3CicSpA1Mu1Z7YFT5fg7OJ4JgF04+91FgtqQUESstmvouNICnqWg4rKXjUEKJcQxnS6R1itIv2G8O4RHNHJ3CA2MM8wKBgD3HiE+E+r6zjfoHXV2hMMuSd3owXcENvrlgZmhT7K8qAlECHW9H5xrlvXeuowYQ10x/cY6Z/QWWQWH/cNPizE813eCDO5Bd+aZPvFNpdXvzbwIQE4iU5wFuhxt1QgWgUJPt0/TXWJP+WUqVchy+ZHII+vAchRdGEaWgx5JLRlAxAoGAFG3Xu1jg+TB68rIK4+IM4j/Bf97Jht8aYQP+AlDFWdI5INqpaslzaeSkA3pphonXN9dE2Y8q5EayPUuSDUYk1qNIyRt3Tv3mYLZIKOgjs7ojzSRul7cdbQZYNK6X1rY1/AlBf+Y+dO407Mlrj6+BC/QSxX+6Wa/XK4fg5v1myaMCgYEA6mqgPpnzHp9bRg84SEMwzNx1y2l00/wvW0iE0AyLaUtx7KuSFP454BL2sLHBoi0dcpEmX8i4wXrhSt6GLJav/nzhEwq//lbzIWR2liODFSvq89ZYiPftoRs9t2TvGpgG0jz5oW6i36S1BEQ2XtRs6xFzZPsjK8hJqt+oejMvW5Y=";

    @Override
    public void register(PlatformServer server) {
        server.route("/openapiv2/sdk-gateway.html", r -> {
            Map<String, String> game = server.records("games").get(String.valueOf(r.headers.get("key")));
            String operation = String.valueOf(r.headers.get("operationtype"));
            if ("query".equals(operation)) {
                return PlatformServer.Answer.json(new JSONObject().put("success", game != null));
            }
            if (!"load".equals(operation)) {
                return error(400, 1, "no such operation: " + operation);
            }
            if (game == null) {
                return error(403, 3, "unknown key");
            }
            Object section = new JSONObject(game.get("config")).opt(String.valueOf(r.param("arg0")));
            if (section == null) {
                return error(404, 4, "no such section: " + r.param("arg0"));
            }
            return PlatformServer.Answer.json(200, "ok", section);
        });
    }

    /** An error answer: HTTP status, with the platform's code and message in the body. */
    private static PlatformServer.Answer error(int status, int code, String message) throws Exception {
        return new PlatformServer.Answer(status, "application/json; charset=utf-8",
                new JSONObject().put("code", code).put("message", message).toString().getBytes(StandardCharsets.UTF_8));
    }
}
