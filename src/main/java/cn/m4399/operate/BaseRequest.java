/*
 * Abstract base holding what one gateway call carries (its id, operation type, body bytes, content
 * type and cookie flag), each set once in the constructor. Subclasses implement call to send it;
 * AndroidServiceLocator's dispatcher returns call()'s value for each proxied method.
 */
package cn.m4399.operate;

import java.lang.reflect.Method;

/**
 * One call of a gateway interface, sent by {@link #call()}.
 */
public abstract class BaseRequest {
    protected final int requestId;
    protected final String operationType;
    protected final byte[] requestData;
    protected final String contentType;
    protected final boolean resetCookie;

    /**
     * requestId comes from the locator's counter, so ids rise across every proxy it created.
     */
    protected BaseRequest(Method method, int id, String operationType, byte[] requestData, String contentType,
                          boolean resetCookie) {
        this.requestId = id;
        this.operationType = operationType;
        this.requestData = requestData;
        this.contentType = contentType;
        this.resetCookie = resetCookie;
    }

    public abstract Object call();
}
