/*
 * Registers as lifecycle callbacks on the Application in its constructor. The visible set of
 * started activities drives the state callbacks: foreground when the set goes from empty to
 * non-empty, background when it empties. Resume and destroy keep OperateSession's activity up to
 * date. After start(), a ticker on the main looper reposts itself every second and hands each tick
 * callback the visibility, the time since start, the wall clock and the gap since the previous
 * tick.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the game's activities: keeps the session's current Activity, reports the app going to
 * the foreground or background, and ticks once a second while started.
 */
class AppStateTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * In milliseconds.
     */
    static final long TICK = 1000L;

    enum State {
        APP_FOREGROUND, APP_BACKGROUND
    }

    interface StateCallback {
        void onStateChanged(State state);
    }

    abstract static class TickCallback {
        /**
         * Not updated by this class.
         */
        protected long elapsed;
        /**
         * In seconds.
         */
        protected long period;

        TickCallback(int interval) {
            this.period = interval;
        }

        /**
         * resumed is true whenever any activity is started (visible is non-empty), not only when
         * one is resumed.
         */
        abstract void onTick(boolean resumed, long sessionTime, long timeInMillis, long milliseconds);
    }

    private final List<StateCallback> stateCallbacks = new ArrayList<>();
    private final List<TickCallback> tickCallbacks = new ArrayList<>();
    /**
     * Ticks run on the main looper, the same thread that lifecycle callbacks arrive on, so the
     * lists and the set are touched from one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The started activities: the app is in the background when none is.
    private final Set<Activity> visible = new HashSet<>();
    private long startTime;
    private long lastTick;
    private boolean started;

    AppStateTracker(Activity activity) {
        // Seeded with the creating activity so it counts as visible from the start; if its start
        // event arrives later, add returns false and no foreground event fires.
        visible.add(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    void addStateCallback(StateCallback callback) {
        stateCallbacks.add(callback);
    }

    void addTickCallback(TickCallback callback) {
        tickCallbacks.add(callback);
    }

    void start() {
        // A second start() adds no second ticker.
        if (started) {
            return;
        }
        started = true;
        // Both marks begin at the same instant, so the first tick's gap is about 1000 ms.
        startTime = lastTick = SystemClock.elapsedRealtime();
        handler.postDelayed(ticker, TICK);
    }

    boolean isInBackground() {
        return visible.isEmpty();
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            // Iterates over a copy, so a callback may register callbacks during a tick without a
            // ConcurrentModificationException.
            for (TickCallback callback : new ArrayList<>(tickCallbacks)) {
                // Example: started at 5000 and ticking at 7003 with the previous tick at 6000
                // gives a sessionTime of 2003 and a gap of 1003 ms.
                callback.onTick(!visible.isEmpty(), now - startTime, System.currentTimeMillis(), now - lastTick);
            }
            lastTick = now;
            // The next tick is posted after the callbacks have run, so the delays add up and the
            // gaps can exceed 1000.
            handler.postDelayed(this, TICK);
        }
    };

    private void notifyState(State state) {
        for (StateCallback callback : new ArrayList<>(stateCallbacks)) {
            callback.onStateChanged(state);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        OperateSession.getInstance().setActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Emptiness is read before the add, so only the first started activity fires foreground,
        // not a second one.
        boolean background = visible.isEmpty();
        if (visible.add(activity) && background) {
            notifyState(State.APP_FOREGROUND);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // remove returns false for an activity not in the set, so a stray stop fires nothing.
        if (visible.remove(activity) && visible.isEmpty()) {
            notifyState(State.APP_BACKGROUND);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Routing through the stop handler covers a destroy with no stop; if the stop was already
        // seen, the remove returns false and nothing fires twice.
        onActivityStopped(activity);
        // Cleared only when it is the session's current activity, so another resumed activity
        // stays set.
        if (activity == OperateSession.getInstance().getActivity()) {
            OperateSession.getInstance().setActivity(null);
        }
    }
}
