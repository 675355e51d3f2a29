package cn.m4399.operate;

/**
 * Where and how a gateway interface's calls are sent: the gateway's url, the params each call
 * carries as headers, and the transport.
 */
public class RequestConfig {
    private final String url;
    private final RequestParams params;
    private final Transport transport;

    /**
     * All three are stored as given, with no null checks.
     */
    RequestConfig(String url, RequestParams params, Transport transport) {
        this.url = url;
        this.params = params;
        this.transport = transport;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The gateway takes its form posts plain.
     */
    public boolean isGzip() {
        // Constant, so no call through this config is ever compressed.
        return false;
    }

    public RequestParams getParams() {
        return params;
    }

    public Transport getTransport() {
        return transport;
    }
}
