/*
 * Forwards every call made on a dynamic proxy to InvocationDispatcher.dispatch with the called
 * method and its arguments, and returns its result; the proxy instance itself is not passed on.
 */
package cn.m4399.operate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ProxyHandler implements InvocationHandler {

    protected RequestConfig target;

    protected Class<?> interfaceType;

    protected InvocationDispatcher methodInterceptor;

    public ProxyHandler(RequestConfig target, Class<?> interfaceType,
            InvocationDispatcher methodInterceptor) {
        this.target = target;
        this.interfaceType = interfaceType;
        this.methodInterceptor = methodInterceptor;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        // args is null for methods without parameters.
        return this.methodInterceptor.dispatch(method, args);
    }
}
