package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A response whose caller reads the JSON body itself (empty when the body is not JSON).
 */
public class JsonResponse extends BasicResponse {
    private JSONObject json;

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }

    /**
     * getJson and json return the same object, which is null until parse runs.
     */
    public JSONObject getJson() {
        return json;
    }

    public JSONObject json() {
        return json;
    }
}
