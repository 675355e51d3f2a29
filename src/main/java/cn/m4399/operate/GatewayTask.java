package cn.m4399.operate;

/**
 * Runs a gateway request through the config service off the caller's thread and leaves its
 * result in {@link RemoteGateway#lastResult}.
 */
final class GatewayTask implements Runnable {
    private final RemoteGateway gateway;
    private final GatewayRequest request;

    GatewayTask(RemoteGateway gateway, GatewayRequest request) {
        this.gateway = gateway;
        this.request = request;
    }

    @Override
    public void run() {
        ActionResult result;
        try {
            // Code 0 marks success, and the loaded section becomes the result's data.
            result = new ActionResult(0, gateway.configApi.load(request.section));
        } catch (ApiException e) {
            // A failed load keeps the service's code and message instead of throwing.
            result = new ActionResult(e.getCode(), e.getMessage());
        }
        // Written on either outcome, so every run replaces lastResult.
        RemoteGateway.lastResult = result;
    }
}
