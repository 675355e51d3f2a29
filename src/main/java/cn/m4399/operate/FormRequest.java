/*
 * Sends one form-encoded request through the transport of its request config and blocks until the
 * response arrives. call copies the request data, content type and cookie flag into a
 * RequestBuilder and tags it with the id, operation type and gzip setting. It then adds the
 * headers and waits on the transport's future, and every failure leaves as an ApiException with a
 * mapped code.
 */
package cn.m4399.operate;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class FormRequest extends BaseRequest {
    private RequestConfig requestConfig;

    public FormRequest(RequestConfig requestConfig, Method method, int id, String operationType, byte[] requestData,
                       boolean resetCookie) {
        super(method, id, operationType, requestData, "application/x-www-form-urlencoded", resetCookie);
        this.requestConfig = requestConfig;
    }

    @Override
    public final Object call() {
        String url = this.requestConfig.getUrl();
        RequestBuilder requestBuilder = new RequestBuilder(url);
        requestBuilder.setRequestData(this.requestData);
        requestBuilder.setContentType(this.contentType);
        requestBuilder.setResetCookie(this.resetCookie);

        requestBuilder.addTag("id", String.valueOf(this.requestId));
        requestBuilder.addTag("operationType", this.operationType);
        requestBuilder.addTag("gzip", String.valueOf(this.requestConfig.isGzip()));
        // A new random uuid is made on each call, so a repeated call sends a different value.
        requestBuilder.addHeader(new BasicHeader("uuid", UUID.randomUUID().toString()));
        // Config headers are added after the uuid header; a null or empty list adds nothing.
        List<Header> headers = this.requestConfig.getParams().getHeaders();
        if (headers != null && !headers.isEmpty()) {
            for (Header header : headers) {
                requestBuilder.addHeader(header);
            }
        }

        new StringBuilder().append("threadid = ").append(Thread.currentThread().getId()).append("; ").append(
                requestBuilder.toString());
        try {
            // get blocks the calling thread until the transport finishes or fails.
            HttpResponse httpResponse = (HttpResponse) this.requestConfig.getTransport().execute(
                    requestBuilder)
                    .get();
            if (httpResponse != null) {
                return httpResponse.getData();
            }
            // A null response is reported with code 9, the same code used for failures that are
            // not server errors.
            throw new ApiException(Integer.valueOf(9), "response is null");
        } catch (InterruptedException e) {
            throw new ApiException(Integer.valueOf(13), "", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Only a ServerException cause keeps its own code; any other cause becomes code 9 with
            // the ExecutionException attached.
            if (cause == null || !(cause instanceof ServerException)) {
                throw new ApiException(Integer.valueOf(9), "", e);
            }
            ServerException serverException = (ServerException) cause;
            Integer num;
            // Server codes 1 to 7 shift up by one, 8 becomes 15 and 9 becomes 16, and any other
            // code passes through unchanged. For example, 3 becomes 4 while 12 stays 12.
            switch (serverException.getCode()) {
                case 1:
                    num = Integer.valueOf(2);
                    break;
                case 2:
                    num = Integer.valueOf(3);
                    break;
                case 3:
                    num = Integer.valueOf(4);
                    break;
                case 4:
                    num = Integer.valueOf(5);
                    break;
                case 5:
                    num = Integer.valueOf(6);
                    break;
                case 6:
                    num = Integer.valueOf(7);
                    break;
                case 7:
                    num = Integer.valueOf(8);
                    break;
                case 8:
                    num = Integer.valueOf(15);
                    break;
                default:
                    if (serverException.getCode() != 9) {
                        num = Integer.valueOf(serverException.getCode());
                        break;
                    } else {
                        num = Integer.valueOf(16);
                        break;
                    }
            }
            throw new ApiException(num, serverException.getErrorMessage());
        } catch (CancellationException e) {
            throw new ApiException(Integer.valueOf(13), "", e);
        }
    }
}
