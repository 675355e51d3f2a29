package cn.m4399.operate;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A gateway request as {@link FormRequest} fills it: url, body and its content type, whether to
 * start without cookies, tags and headers. {@link Transport} sends it.
 */
public class RequestBuilder {
    final String url;
    /**
     * Null until set; Transport sends it with contentType as the body.
     */
    byte[] data;
    String contentType;
    boolean resetCookie;
    /**
     * Keeps insertion order; a repeated tag name replaces the earlier value.
     */
    final Map<String, String> tags = new LinkedHashMap<>();
    /**
     * Keeps order and duplicates; Transport sends these before the tags.
     */
    final List<Header> headers = new ArrayList<>();

    public RequestBuilder(String url) {
        this.url = url;
    }

    public void setRequestData(byte[] data) {
        this.data = data;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setResetCookie(boolean resetCookie) {
        this.resetCookie = resetCookie;
    }

    public void addTag(String name, String value) {
        tags.put(name, value);
    }

    public void addHeader(Header header) {
        headers.add(header);
    }
}
