package cn.m4399.operate;

/**
 * Whether a user has read the messages behind the user center's red dot.
 */
public class RedDotRecord {
    private static final String KEY_READ = "key_red_dot_read_";

    public boolean isRead(String uid) {
        // One key per user, e.g. uid 42 reads key_red_dot_read_42; an unset key reads as unread.
        return PrefsHelper.getBoolean(KEY_READ + uid, false);
    }
}
