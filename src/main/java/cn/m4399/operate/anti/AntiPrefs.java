/*
 * Keeps an integer count per uid key in the private "sdk_anti_module" SharedPreferences file.
 * getCount returns 0 and the writers do nothing while AppContext has no Context. Writes go through
 * apply(), so they reach disk asynchronously.
 */
package cn.m4399.operate.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.AppContext;

final class AntiPrefs {

    static int getCount(String uid) {
        SharedPreferences sp = getPrefs();
        if (sp == null) {
            return 0;
        }
        return sp.getInt(uid, 0);
    }

    private static SharedPreferences getPrefs() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    static void addCount(String uid, int delta) {
        SharedPreferences sp = getPrefs();
        if (sp == null) {
            return;
        }
        // A uid with no entry starts from 0, so adding 5 to it stores 5.
        int seconds = sp.getInt(uid, 0);
        seconds += delta;
        sp.edit().putInt(uid, seconds).apply();
    }

    static void setCount(String uid, int value) {
        SharedPreferences sp = getPrefs();
        if (sp == null) {
            return;
        }
        sp.edit().putInt(uid, value).apply();
    }

    static void clearAll() {
        SharedPreferences sp = getPrefs();
        if (sp == null) {
            return;
        }
        sp.edit().clear().apply();
    }
}
