/*
 * Static shortcuts over one fixed preferences file. Every call opens the store again, and each
 * write is applied straight away; apply writes to disk in the background.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * The SDK's own preferences, read and written at once.
 */
public class PrefsHelper {
    private static final String NAME = "m4399_operate_prefs";

    private static PreferenceStore store() {
        return PreferenceStore.of(NAME);
    }

    public static String getString(String key, String def) {
        return store().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return store().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return store().getInt(key, def);
    }

    public static void save(String key, Object value) {
        store().put(key, value).apply();
    }

    public static void putString(String key, String value) {
        save(key, value);
    }

    /**
     * The context is ignored; the application context from AppContext is used.
     */
    public static String getString(Context context, String key, String def) {
        return getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        save(key, value);
    }

    public static void remove(Context context, String key) {
        // Removes the key by saving null, which PreferenceStore turns into putString(key, null).
        save(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        save(key, value);
    }

    public static void putInt(String key, int value) {
        save(key, value);
    }
}
