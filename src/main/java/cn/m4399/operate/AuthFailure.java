package cn.m4399.operate;

import android.content.Context;

/**
 * A refused agreement that asks to quit the game (code 5): the SDK's cache goes with it.
 */
public class AuthFailure {
    /**
     * Only the session's cache path is deleted; the context is not read.
     */
    public static void handle(Context context) {
        FileUtil.deleteFile(OperateSession.getInstance().getCachePath());
    }
}
