package cn.m4399.operate;

import android.app.Activity;
import android.os.Process;

public class ProcessHelper {
    /** Ends the game: its activities, then its process. */
    public static void killProcess(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }
}
