package cn.m4399.operate;

/**
 * The gateway's answer to a request: its body.
 */
public class HttpResponse {
    private final Object data;

    /**
     * Only this package builds responses; data is kept as given.
     */
    HttpResponse(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
