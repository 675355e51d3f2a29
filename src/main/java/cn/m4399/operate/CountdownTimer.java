package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Ticks every interval seconds on the main thread and tells each observer how much of its limit is gone. */
public class CountdownTimer {
    private final long periodMs;
    private final List<Observer> observers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long escaped;

    public CountdownTimer(int intervalSeconds) {
        this.periodMs = intervalSeconds * 1000L;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void start() {
        stop();
        escaped = 0;
        handler.postDelayed(tick, periodMs);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            escaped += periodMs;
            for (Observer observer : new ArrayList<>(observers)) {
                observer.onTick(escaped >= observer.limit, observer.limit, escaped, Math.max(0, observer.limit - escaped));
            }
            if (!observers.isEmpty()) {
                handler.postDelayed(this, periodMs);
            }
        }
    };

    public abstract static class Observer {
        protected final long limit;

        public Observer(long limit) {
            this.limit = limit;
        }

        public abstract void onTick(boolean finished, long total, long escaped, long left);
    }
}
