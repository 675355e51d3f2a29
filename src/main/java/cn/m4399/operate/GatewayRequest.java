package cn.m4399.operate;

/**
 * A config request for the gateway: the name of the config section asked for.
 */
public class GatewayRequest {
    /**
     * Package-private because GatewayTask reads it as the name of the section to load.
     */
    final String section;

    public GatewayRequest(String section) {
        this.section = section;
    }
}
