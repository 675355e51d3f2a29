/*
 * Wraps android.util.Log under one upper-cased tag and prefixes each message with the current
 * thread id and the calling class and method taken from the stack. init must run first to set the
 * tag and the debuggable flag. setForceLogging then sets the level read by the verbose-style
 * methods. Debug output goes through printLong, which splits long messages into chunks.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * <code>Logger</code> writes messages prefixed with the thread id and the caller.
 */
public class Logger {
    private static final int MAX_LENGTH = 4000;

    private static String tag;
    private static boolean debuggable;
    /**
     * Stays 0 until setForceLogging runs, so the Log.DEBUG >= level checks pass until then.
     */
    private static int level;

    static void init(String tag, String sdkBuildType) {
        Logger.tag = tag.toUpperCase();
        // Debug output is on when the tag is loggable at VERBOSE or the build type is "debug" in
        // any letter case.
        Logger.debuggable = Log.isLoggable(Logger.tag, Log.VERBOSE) || "debug".equalsIgnoreCase(sdkBuildType);
    }

    /**
     * Returns true in debugging mode.
     */
    public static boolean isDebug() {
        return debuggable;
    }

    public static void verbose(Object obj) {
        if (Log.DEBUG >= level) {
            Log.e(tag, format("%s", String.valueOf(obj)));
        }
    }

    public static void verbose(String msg, Object... values) {
        if (Log.DEBUG >= level) {
            Log.e(tag, format(msg, values));
        }
    }

    public static void info(String msg, Object... values) {
        Log.i(tag, format(msg, values));
    }

    public static void warn(String msg, Object... values) {
        Log.w(tag, format(msg, values));
    }

    public static void error(String msg, Object... values) {
        Log.e(tag, format(msg, values));
    }

    public static void errorObject(Object obj) {
        Log.e(tag, format("%s", String.valueOf(obj)));
    }

    public static void debugObject(Object obj) {
        if (isDebug()) {
            printLong(format("%s", String.valueOf(obj)));
        }
    }

    public static void fatal(String msg, Object... values) {
        Log.wtf(tag, format(msg, values));
    }

    public static void debug(String msg, Object... values) {
        if (isDebug()) {
            printLong(format(msg, values));
        }
    }

    public static void logFormatted(String msg, Object... values) {
        Log.e(tag, format(msg, values));
    }

    public static void errorWithThrowable(Throwable throwable, String msg, Object... values) {
        Log.e(tag, format(msg, values), throwable);
    }

    public static void wtfWithThrowable(Throwable throwable, String msg, Object... values) {
        Log.wtf(tag, format(msg, values), throwable);
    }

    public static void logErrorIfEnabled(String msg, Object... values) {
        if (Log.DEBUG >= level) {
            Log.e(tag, format(msg, values));
        }
    }

    static void setForceLogging(boolean set) {
        // Forcing sets the level to DEBUG. Otherwise it is VERBOSE for a debuggable build and INFO
        // for other builds, and only DEBUG or lower lets the verbose-style methods write.
        level = set ? Log.DEBUG : (debuggable ? Log.VERBOSE : Log.INFO);
    }

    public static void printLong(String msg) {
        int length = msg.length();
        if (length < MAX_LENGTH) {
            Log.e(tag, msg);
            return;
        }

        // Messages of MAX_LENGTH or more are written in pieces: 9000 characters give entries for
        // 0-4000, 4000-8000 and 8000-9000. Adding length on the last piece ends the loop.
        for (int i = 0; i < length; ) {
            int next = i + MAX_LENGTH;
            if (length <= next) {
                Log.e(tag, msg.substring(i));
                i += length;
            } else {
                Log.e(tag, msg.substring(i, next));
                i = next;
            }
        }
    }

    private static String format(String msg, Object... values) {
        // With no arguments, values is an empty array rather than null, so the message still goes
        // through String.format and a literal % must be doubled.
        if (values != null) {
            msg = String.format(Locale.US, msg, values);
        }
        StackTraceElement[] stacks = new Throwable().fillInStackTrace().getStackTrace();
        // Index 0 is format itself and index 1 is the Logger method that called it, so index 2 is
        // the code that called Logger.
        int fromIndex = 2;
        String className = "<unknown>";
        for (int i = fromIndex, L = stacks.length; i < L; ++i) {
            if (!stacks[i].getClass().equals(Logger.class)) {
                String fullName = stacks[i].getClassName();
                String outerName = fullName.substring(fullName.lastIndexOf('.') + 1);
                String callerName = outerName.substring(outerName.lastIndexOf('$') + 1);
                // Anonymous classes are named by number, so keep the enclosing name then.
                callerName = TextUtils.isDigitsOnly(callerName) ? outerName + "." + stacks[i].getMethodName() : callerName + "." + stacks[i].getMethodName();
                className = callerName;
                break;
            }
        }

        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), className, msg);
    }
}
