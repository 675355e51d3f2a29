package cn.m4399.operate;

import org.json.JSONObject;

/** A link of an anti-addiction popup: a game-box forum post (route: forum id, param: post id) or a web page. */
public class LinkInfo {
    public int routeId;
    public int routeParam;
    public String title = "";
    public String url = "";

    static LinkInfo from(JSONObject json) {
        LinkInfo link = new LinkInfo();
        // A null json yields zero ids and an empty title and url.
        if (json != null) {
            link.routeId = json.optInt("route_id");
            link.routeParam = json.optInt("route_param");
            link.title = json.optString("title");
            link.url = json.optString("url");
        }
        return link;
    }
}
