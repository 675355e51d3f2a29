package cn.m4399.operate;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import cn.m4399.operate.support.network.NetResponse;

/**
 * Sends gateway requests through {@code support.network} on the SDK's worker threads, the tags as
 * headers beside the request's own. A server that answers with an error fails the future with a
 * {@link ServerException} of its code and message.
 */
public class Transport {
    public Future<HttpResponse> execute(final RequestBuilder request) {
        // Runs on the SDK executor; get() on the returned future blocks until the answer.
        FutureTask<HttpResponse> task = new FutureTask<>(() -> {
            cn.m4399.operate.support.network.RequestBuilder http = cn.m4399.operate.support.network.RequestBuilder
                    .create().url(request.url).body(request.data, request.contentType);
            for (Header header : request.headers) {
                http.header(header.getName(), header.getValue());
            }
            // Tags go out as ordinary headers, after the request's own.
            for (Map.Entry<String, String> tag : request.tags.entrySet()) {
                http.header(tag.getKey(), tag.getValue());
            }
            NetResponse response = http.execute();
            // A network error becomes an IOException rather than a ServerException, so callers can
            // tell them apart.
            if (response.getCode() == CallbackResult.CODE_NETWORK_ERROR) {
                throw new IOException("no answer from " + request.url);
            }
            if (response.getCode() != 0) {
                JSONObject json = response.getJsonObject();
                // The body's code wins over the response code; without a JSON body, the raw body
                // is the message.
                throw json == null ? new ServerException(response.getCode(), response.getBody())
                        : new ServerException(json.optInt("code", response.getCode()), json.optString("message"));
            }
            return new HttpResponse(response.getBody());
        });
        AppContext.getExecutor().execute(task);
        return task;
    }
}
