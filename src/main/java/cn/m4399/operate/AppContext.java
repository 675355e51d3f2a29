/*
 * Holds the SDK's process-wide state in statics: one current Builder carrying the context, names
 * and Options, and one thread pool. getContext prefers the running Application, found by
 * reflection, and falls back to the Builder's context; inflate and getOptions read through these
 * statics. A Builder only stores values; nothing takes effect until setup(builder) makes it
 * current, and a later call replaces it.
 */
package cn.m4399.operate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's application-wide settings: the application context, names, theme and animations, and
 * the executor background work runs on.
 */
public class AppContext {
    /**
     * A cached pool creates threads on demand and reuses idle ones; they are daemons, so
     * background work never keeps the process alive on its own.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "m4399-operate-worker");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Null until setup(Builder) runs; getContext and getOptions both fall back when it is null.
     */
    private static Builder current;

    /**
     * Minimal setup before any init call: only the logger learns the SDK name and build type.
     */
    public static void setup(String sdkName, String environment) {
        // This overload leaves current unset, so getContext and getOptions still see no Builder.
        Logger.init(sdkName, environment);
    }

    public static void setup(Builder builder) {
        current = builder;
    }

    /**
     * The running application, else the context set up (null if neither).
     */
    public static Context getContext() {
        try {
            // Reflection on a framework class: any exception, or a null application, falls back to
            // the Builder's context.
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (Exception ignored) {
        }
        return current != null ? current.context : null;
    }

    public static View inflate(int layoutId) {
        // With a null parent, the layout root's own layout params are not applied.
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /**
     * The activity transition animations.
     */
    public static Options getOptions() {
        // Without a Builder, every call gets a fresh all-zero Options, so changes made to it are
        // lost.
        return current != null ? current.options : new Options();
    }

    public static class Options {
        public int enterAnim;
        public int exitAnim;
        public int popEnter;
        public int popExit;
        public int animStyle;
        public int theme;
    }

    public static class Builder {
        final Context context;
        final Options options = new Options();
        String gameKey, sdkName, title, version, environment, module, tag;
        boolean notchCompat, statusBar;

        public Builder(Context context) {
            // The application context is kept when there is one, so passing an Activity stores its
            // Application instead.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder gameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public Builder sdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder environment(String environment) {
            this.environment = environment;
            return this;
        }

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder theme(int theme) {
            // The animation and theme setters write into the one options object that getOptions
            // hands out once this Builder is current.
            options.theme = theme;
            return this;
        }

        public Builder enterAnim(int anim) {
            options.enterAnim = anim;
            return this;
        }

        public Builder exitAnim(int anim) {
            options.exitAnim = anim;
            return this;
        }

        public Builder popEnter(int anim) {
            options.popEnter = anim;
            return this;
        }

        public Builder popExit(int anim) {
            options.popExit = anim;
            return this;
        }

        public Builder animStyle(int style) {
            options.animStyle = style;
            return this;
        }

        public Builder notchCompat(boolean notchCompat) {
            this.notchCompat = notchCompat;
            return this;
        }

        public Builder statusBar(boolean statusBar) {
            this.statusBar = statusBar;
            return this;
        }
    }
}
