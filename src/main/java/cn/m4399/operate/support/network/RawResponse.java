package cn.m4399.operate.support.network;

/**
 * The answer of {@link RequestBuilder#executeRaw}, for callers that only need the request made.
 */
public class RawResponse extends HttpResponse {
    RawResponse(HttpResponse response) {
        super(response.code, response.getBody(), response.getHeaders());
    }
}
