package cn.m4399.operate;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gateway interfaces as proxies: each call is a {@link FormRequest} to the platform's gateway, the
 * operation type the method's name and the arguments the form (arg0, arg1 ...).
 */
public class AndroidServiceLocator implements ServiceLocator {
    static final String GATEWAY_URL = "https://m.4399api.com/openapiv2/sdk-gateway.html";
    private final Transport transport = new Transport();
    /**
     * Shared by every proxy this locator makes. The first call gets 1, and each later call gets
     * the next number.
     */
    private final AtomicInteger ids = new AtomicInteger();

    /**
     * The context the gateway is used in; the transport needs none of it.
     */
    public AndroidServiceLocator(Context context) {
    }

    @Override
    public <T> T create(Class<T> type, RequestParams params) {
        final RequestConfig config = new RequestConfig(GATEWAY_URL, params, transport);
        // Every method call builds a new request with the next id, the method's name as operation
        // type, and the form of its arguments.
        InvocationDispatcher dispatcher = (method, args) -> new FormRequest(config, method, ids.incrementAndGet(),
                method.getName(), form(args), false).call();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new ProxyHandler(config, type, dispatcher)));
    }

    private static byte[] form(Object[] args) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; args != null && i < args.length; i++) {
            // Two arguments give "arg0=…&arg1=…". A null argument is sent as the text "null". No
            // arguments give an empty body.
            form.append(i == 0 ? "" : "&").append("arg").append(i).append('=')
                    .append(StringUtil.encode(String.valueOf(args[i])));
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }
}
