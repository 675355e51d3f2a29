/*
 * Posts a repeating tick on the main looper. Each tick adds the interval to the elapsed seconds
 * and tells every observer how much of its own limit remains, with finished set once that reaches
 * zero. All observers share one elapsed count but each has its own limit. start() resets the count
 * and does nothing while the timer is running; stop() cancels the pending tick.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ticks every interval seconds on the main thread and tells its observers the seconds escaped
 * since start.
 */
public class CountdownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list, so an observer may add or remove observers from inside onTick without
     * disturbing the loop over them.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final int interval;
    private long escaped;
    private boolean running;

    public CountdownTimer(int intervalSeconds) {
        this.interval = intervalSeconds;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            escaped += interval;
            for (Observer observer : observers) {
                // Clamped at zero. For example, with limit 60 and interval 10, the sixth tick
                // gives left 0 and finished true; later ticks keep reporting 0 until the observer
                // is removed or the timer stops.
                long left = Math.max(0, observer.limit - escaped);
                observer.onTick(left == 0, observer.limit, escaped, left);
            }
            // Checked again because an observer may call stop() inside onTick; without this check,
            // the post would re-arm the tick that stop just removed.
            if (running) {
                handler.postDelayed(this, interval * 1000L);
            }
        }
    };

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void start() {
        if (!running) {
            running = true;
            escaped = 0;
            handler.postDelayed(tick, interval * 1000L);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Told on every tick; limit is the seconds it waits for.
     */
    public abstract static class Observer {
        protected final int limit;

        public Observer(int limit) {
            this.limit = limit;
        }

        public abstract void onTick(boolean finished, long total, long escaped, long left);
    }
}
