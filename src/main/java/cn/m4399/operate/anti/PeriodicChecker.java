/*
 * Hands checkTask to a PeriodicTimer with a 5000 ms argument so that AntiListener.onTick runs with
 * a foreground flag; stop cancels the timer.
 */
package cn.m4399.operate.anti;

import cn.m4399.operate.OperateSession;

import java.util.concurrent.TimeUnit;

class PeriodicChecker {
    private static final int CHECK_INTERVAL = 5;
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // The flag is the inverse of isInBackground, so it is true in the foreground.
            monitor.onTick(!OperateSession.getInstance().isInBackground());
        }
    };
    private final PeriodicTimer timer = new PeriodicTimer();
    private final AntiListener monitor;

    PeriodicChecker(AntiListener monitor) {
        this.monitor = monitor;
    }

    void start() {
        timer.schedule(checkTask, TimeUnit.SECONDS.toMillis(CHECK_INTERVAL));
    }

    void stop() {
        timer.cancel();
    }
}
