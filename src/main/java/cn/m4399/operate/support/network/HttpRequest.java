package cn.m4399.operate.support.network;

/**
 * The name some callers use for {@link RequestBuilder}.
 */
public class HttpRequest extends RequestBuilder {
}
