/*
 * Wraps one private SharedPreferences file. The typed getters read it directly. put picks the
 * editor call from the value's runtime type and returns the editor without saving it, so the
 * caller must apply or commit it.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file of the application.
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferenceStore of(String name) {
        return new PreferenceStore(AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    /**
     * Puts value (String, Boolean or Integer) into an editor; it is stored once the editor is applied.
     */
    public SharedPreferences.Editor put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any other type is stored as its String.valueOf text; null passes a null string,
            // which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        return editor;
    }
}
