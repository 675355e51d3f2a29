/*
 * Clears a JVM system property by key, swallowing any error, and returns the same fixed string
 * whether or not the clearing worked.
 */
package cn.m4399.operate;

public final class SystemPropertyUtils {

    /**
     * 清除指定 key 的属性
     */
    public static String clearSystemProperty(String key) {
        try {
            System.clearProperty(key);
        } catch (Throwable ignored) {
        }
        return "";
    }
}
