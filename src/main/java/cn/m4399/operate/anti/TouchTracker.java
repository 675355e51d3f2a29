package cn.m4399.operate.anti;

import android.util.Pair;

/**
 * The on-screen spot (the floating logo) that keeps working while an anti-addiction popup covers
 * it: a touch near it runs its action. Nothing is tracked until track() is called.
 */
public class TouchTracker {
    private int x, y;
    private Runnable action;

    public void track(int x, int y, Runnable action) {
        this.x = x;
        this.y = y;
        this.action = action;
    }

    Pair<Integer, Integer> lastPosition() {
        // Reads (0, 0) before track() is called.
        return Pair.create(x, y);
    }

    void handleNearbyTouch() {
        // Does nothing until an action is tracked.
        if (action != null) {
            action.run();
        }
    }
}
