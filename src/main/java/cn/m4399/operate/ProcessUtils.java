package cn.m4399.operate;

import android.app.Activity;
import android.os.Process;

/**
 * Ends the game: finishes its activities, then its process.
 */
public class ProcessUtils {
    public static void killProcess(Activity activity) {
        if (activity != null) {
            // Finishes this task's activities first, so none stays on screen when the process
            // ends.
            activity.finishAffinity();
        }
        // Runs even with a null activity, so the process always ends here.
        Process.killProcess(Process.myPid());
    }
}
