/*
 * Reposts a task on the main looper's handler every period until cancel or a new schedule replaces
 * it.
 */
package cn.m4399.operate.anti;

import android.os.Handler;
import android.os.Looper;

/** Runs a task on the main thread every period until cancelled. */
class PeriodicTimer {
    private Handler handler;
    private Runnable tick;

    void schedule(final Runnable task, final long periodMs) {
        // Scheduling again drops the previous task first.
        cancel();
        handler = new Handler(Looper.getMainLooper());
        tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                // After cancel or a new schedule, tick no longer points to this runnable, so a run
                // already under way does not repost.
                if (tick == this) {
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        // The first run comes one full period after scheduling, not at once.
        handler.postDelayed(tick, periodMs);
    }

    void cancel() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
