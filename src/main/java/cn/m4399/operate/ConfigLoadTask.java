/*
 * Callable wrapper that, when an executor runs it, reads the configuration through the static
 * ConfigLoader.read with the stored context and params and returns the string it yields; any
 * exception propagates to whoever calls call.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Callable;

final class ConfigLoadTask implements Callable {
    final HashMap params;
    final ConfigLoader loader;
    final Context context;

    ConfigLoadTask(ConfigLoader loader, Context context, HashMap params) {
        this.loader = loader;
        this.context = context;
        this.params = params;
    }

    private String loadConfig() throws Exception {
        return ConfigLoader.read(context, params);
    }

    @Override
    public final Object call() throws Exception {
        return loadConfig();
    }
}
