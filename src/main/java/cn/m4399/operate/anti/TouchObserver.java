package cn.m4399.operate.anti;

import android.view.MotionEvent;

/** Told of each touch-down on an anti-addiction popup. */
interface TouchObserver {
    /**
     * Gets the touch-down before the dialog handles it.
     */
    void onTouch(MotionEvent event);
}
