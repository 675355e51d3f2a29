package cn.m4399.operate;

import org.json.JSONException;

/**
 * What a game asks the platform's gateway: a config request, and whether its key is accepted.
 */
public interface GatewayApi {
    ActionResult execute(GatewayRequest request) throws InterruptedException;

    /**
     * True when the gateway accepts token; JSON errors in the answer propagate to the caller.
     */
    boolean verifyRemote(String token) throws JSONException;
}
