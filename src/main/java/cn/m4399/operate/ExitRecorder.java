package cn.m4399.operate;

import android.content.Context;

/** Remembers who left the game through an anti-addiction popup, and when. */
public class ExitRecorder {
    public static void record(String account, String nickname) {
        // A single slot: each call overwrites the last record. time is in epoch milliseconds.
        AppContext.getContext().getSharedPreferences("m4399_anti_exit", Context.MODE_PRIVATE).edit()
                .putString("account", account)
                .putString("nickname", nickname)
                .putLong("time", System.currentTimeMillis())
                .apply();
    }
}
