package cn.m4399.operate;

import java.lang.reflect.Method;

/**
 * Carries out a call made on a gateway interface's proxy.
 */
public interface InvocationDispatcher {
    /**
     * Receives the method called on the proxy and its arguments; the return value goes back to the
     * caller.
     */
    Object dispatch(Method method, Object[] args);
}
